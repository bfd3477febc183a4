package com.obvovan.sdk.lmprinter;

import androidx.annotation.Nullable;

/**
 * The value a request for printer information read, null unless the error code is NoError.
 */
public class RequestPrinterInfoResult<T> {
    @Nullable private final T value;
    private final RequestPrinterInfoError error;

    /**
     * Nothing here enforces the null rule; runRequestPrinterInfo passes a null value whenever the
     * mapped code is not NoError.
     */
    RequestPrinterInfoResult(@Nullable T value, RequestPrinterInfoError error) {
        this.value = value;
        this.error = error;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    public RequestPrinterInfoError getError() {
        return error;
    }
}
