/*
 * Tests getPrinterStatus and the printer information requests through PrinterDriver. The status
 * must give the model, error code, raw bytes and media for QL-720NW, and CoverOpen with no media
 * once stand is switched to RJ-4040. Each request must return the value set on stand, and the
 * battery request reports Unsupported when stand has no battery maximum.
 */
package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvovan.ptouch.sdk.BatteryInfo;

import org.junit.Test;

/** The printer status and the printer information requests through PrinterDriver. */
public class DriverStatusTest extends DriverTest {
    @Test
    public void statusNamesTheModelItsErrorAndMedia() {
        GetStatusResult result = driver.getPrinterStatus();
        assertEquals(GetStatusError.ErrorCode.NoError, result.getError().getCode());
        PrinterStatus status = result.getPrinterStatus();
        assertEquals(PrinterModel.QL_720NW, status.getModel());
        assertEquals(PrinterStatus.ErrorCode.NoError, status.getErrorCode());
        // The raw data is exactly the status bytes stand sends.
        assertArrayEquals(stand.print.status(), status.getRawData().getRawData());
        assertEquals(62, status.getMediaInfo().getWidth_mm());
        // The 62 mm continuous roll has no fixed height and reports type QLInfiniteLable.
        assertTrue(status.getMediaInfo().isHeightInfinite());
        assertEquals(MediaInfo.MediaType.QLInfiniteLable, status.getMediaInfo().getMediaType());
        // Both changes take effect on the next status request: RJ-4040 with an open cover gives
        // CoverOpen and no media info.
        stand.print.coverOpen = true;
        stand.model = "RJ-4040";
        status = driver.getPrinterStatus().getPrinterStatus();
        assertEquals(PrinterModel.RJ_4040, status.getModel());
        assertEquals(PrinterStatus.ErrorCode.CoverOpen, status.getErrorCode());
        assertNull(status.getMediaInfo());
    }

    @Test
    public void requestsGiveWhatThePrinterHolds() {
        stand.model = "PT-P750W";
        stand.print.firmware = "2.31";
        stand.print.bluetoothFirmware = "1.05";
        stand.print.mediaVersion = "0.07";
        stand.print.modelFlag = 3;
        stand.print.bootMode = 1;
        stand.print.battery = 3;
        stand.print.batteryMax = 4;
        assertEquals("2.31", driver.requestMainFirmVersion().getValue());
        assertEquals("1.05", driver.requestBluetoothFirmVersion().getValue());
        assertEquals("0.07", driver.requestMediaVersion().getValue());
        assertEquals(stand.serialNumber, driver.requestSerialNumber().getValue());
        // The system report text contains the serial number on its own "Serial number: " line.
        assertTrue(driver.requestSystemReport().getValue().contains("Serial number: " + stand.serialNumber + "\n"));
        assertEquals(Integer.valueOf(3), driver.requestInternalModelFlag().getValue());
        assertEquals(Integer.valueOf(1), driver.requestIsBootMode().getValue());
        BatteryInfo battery = driver.requestBatteryInfo().getValue();
        assertEquals(3, battery.getChargeLevel());
        assertEquals(4, battery.getMaxChargeLevel());
        // a printer without a battery answers its status but not the battery
        stand.print.batteryMax = 0;
        RequestPrinterInfoResult<BatteryInfo> none = driver.requestBatteryInfo();
        assertEquals(RequestPrinterInfoErrorCode.Unsupported, none.getError().getCode());
        assertNull(none.getValue());
    }
}
