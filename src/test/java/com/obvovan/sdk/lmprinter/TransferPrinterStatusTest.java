package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver's error codes become the newer API's print and status errors. */
@RunWith(RobolectricTestRunner.class)
public class TransferPrinterStatusTest {
    @Test
    public void printErrorsFoldCassetteAndBatteryAndUnlistedCodes() {
        assertEquals(PrintError.ErrorCode.NoError, TransferPrinterStatus.parsePrintErrorCode(ErrorCode.ERROR_NONE));
        assertEquals(PrintError.ErrorCode.PrinterStatusErrorPaperEmpty, TransferPrinterStatus.parsePrintErrorCode(ErrorCode.ERROR_NO_CASSETTE));
        assertEquals(PrintError.ErrorCode.PrinterStatusErrorBatteryWeak, TransferPrinterStatus.parsePrintErrorCode(ErrorCode.ERROR_BATTERY_EMPTY));
        assertEquals(PrintError.ErrorCode.FilepathURLError, TransferPrinterStatus.parsePrintErrorCode(ErrorCode.ERROR_FILE_NOT_FOUND));
        assertEquals(PrintError.ErrorCode.UnknownError, TransferPrinterStatus.parsePrintErrorCode(ErrorCode.ERROR_INTERNAL_ERROR));
    }

    @Test
    public void statusErrorsTakeAModelMismatchAsSuccessAndAnyOtherFailureAsTimeout() {
        assertEquals(GetStatusError.ErrorCode.NoError, TransferPrinterStatus.parseGetStatusErrorCode(ErrorCode.ERROR_NOT_SAME_MODEL));
        assertEquals(GetStatusError.ErrorCode.Timeout, TransferPrinterStatus.parseGetStatusErrorCode(ErrorCode.ERROR_COVER_OPEN));
    }
}
