package com.obvovan.sdk.lmprinter;

import java.util.List;

/**
 * The code of a request for printer information, with the logs it collected and the description
 * of the main one.
 */
public class RequestPrinterInfoError {
    private final RequestPrinterInfoErrorCode code;
    private final List<Log> allLogs;
    private final String description;

    /**
     * Only this package builds these errors. The description is passed in alongside the logs, not
     * derived from them here.
     */
    RequestPrinterInfoError(RequestPrinterInfoErrorCode code, List<Log> allLogs, String description) {
        this.code = code;
        this.allLogs = allLogs;
        this.description = description;
    }

    public RequestPrinterInfoErrorCode getCode() {
        return code;
    }

    public List<Log> getAllLogs() {
        return allLogs;
    }

    public String getDescription() {
        return description;
    }
}
