package com.obvovan.sdk.lmprinter;

import androidx.annotation.Nullable;

/**
 * A status request's outcome together with the status read; the status is null when none could
 * be read.
 */
public class GetStatusResult {
    private final GetStatusError error;
    @Nullable private final PrinterStatus printerStatus;

    /**
     * Package-private, so results come only from this package. Both values are stored as given,
     * with no null check.
     */
    GetStatusResult(GetStatusError error, @Nullable PrinterStatus printerStatus) {
        this.error = error;
        this.printerStatus = printerStatus;
    }

    public GetStatusError getError() {
        return error;
    }

    @Nullable
    public PrinterStatus getPrinterStatus() {
        return printerStatus;
    }
}
