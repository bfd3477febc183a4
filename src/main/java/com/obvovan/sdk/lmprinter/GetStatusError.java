/*
 * Wraps a single status-request code, fixed once built.
 */
package com.obvovan.sdk.lmprinter;

/**
 * Outcome of a status request.
 */
public class GetStatusError {
    public enum ErrorCode {
        NoError,
        PrinterNotFound,
        Timeout
    }

    private final ErrorCode code;

    /**
     * Package-private, so only this package creates these errors.
     */
    GetStatusError(ErrorCode code) {
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
