package com.obvovan.ptouch.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of turning a CustomPaperInfo into printer commands: the errors found in its values.
 */
public class CustomPaperInfoCommandData {
    /**
     * Public and mutable; each map in the list holds a single parameter-to-detail pair.
     */
    public List<Map<CustomPaperInfo.ErrorParameter, CustomPaperInfo.ErrorDetail>> errorInfo = new ArrayList<>();

    CustomPaperInfoCommandData(CustomPaperInfo.ErrorParameter parameter, CustomPaperInfo.ErrorDetail detail) {
        Map<CustomPaperInfo.ErrorParameter, CustomPaperInfo.ErrorDetail> error = new HashMap<>();
        error.put(parameter, detail);
        errorInfo.add(error);
    }
}
