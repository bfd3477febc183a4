package com.obvovan.sdk.lmprinter;

/**
 * Outcome of a request for printer information.
 */
public enum RequestPrinterInfoErrorCode {
    /**
     * NoError is the only success value; every other code means the request failed.
     */
    NoError,
    ConnectionFailed,
    Unsupported,
    UnknownError
}
