/*
 * Tests PrinterDriver config updates and requests against stand, first as TD-2130N and then as
 * QL-720NW, checking the result code of each item. It also tests how the AutoPowerOffTime and
 * PrintSpeed factories accept or refuse a model and a value. driver and stand come from the
 * DriverTest base.
 */
package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvovan.sdk.lmprinter.printerconfig.AutoPowerOffTime;
import com.obvovan.sdk.lmprinter.printerconfig.AutoPowerOffTime.Minutes;
import com.obvovan.sdk.lmprinter.printerconfig.PrintDensity;
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeed;

import org.junit.Test;

/** Printer config through PrinterDriver and the models' config values. */
public class DriverConfigTest extends DriverTest {
    @Test
    public void configValuesRoundTripAndAnItemTheModelLacksIsUnsupported() {
        stand.model = "TD-2130N";
        PrinterConfigUpdateOrder update = new PrinterConfigUpdateOrder();
        // The legacy factory takes two minute values; they read back later as AutoPowerOffTime(30,
        // 10).
        update.setAutoPowerOffTime(AutoPowerOffTime.createWithMinutesLegacy(PrinterModel.TD_2130N, new Minutes(30), new Minutes(10)).getTime());
        update.setPrintDensity(PrintDensity.High2);
        update.setPrintSpeed(PrintSpeed.createWithRate(PrinterModel.TD_2130N, PrintSpeed.Rate.Rate4ips).getSpeed());
        PrinterConfigUpdateResult updated = driver.updatePrinterConfig(update);
        assertEquals(PrinterConfigUpdateResult.Code.Success, updated.getAutoPowerOffTime());
        assertEquals(PrinterConfigUpdateResult.Code.Success, updated.getPrintSpeed());
        // Only items set on the order are sent; the unset Bluetooth device name reports NotSet.
        assertEquals(PrinterConfigUpdateResult.Code.NotSet, updated.getBluetoothDeviceName());
        reopen();
        // After reopening, stand holds the first minute value as the text "30" under setting 35.
        assertEquals("30", stand.print.settings.get(35));
        PrinterConfigRequestOrder request = new PrinterConfigRequestOrder();
        request.setAutoPowerOffTime(true);
        request.setPrintDensity(true);
        request.setPrintSpeed(true);
        PrinterConfigRequestResult read = driver.requestPrinterConfig(request);
        assertEquals(new AutoPowerOffTime(30, 10), read.getAutoPowerOffTime().getValue());
        assertEquals(PrintDensity.High2, read.getPrintDensity().getValue());
        assertEquals(PrintSpeed.Rate.Rate4ips, read.getPrintSpeed().getValue().getRate());
        // Only the plain print speed was requested, so the PJ speed reports NotGet.
        assertEquals(PrinterConfigRequestResult.Code.NotGet, read.getPrintSpeedPJ().getCode());
        // a QL printer has no print speed and takes auto power-off minutes from its list only
        stand.model = "QL-720NW";
        update.setAutoPowerOffTime(new AutoPowerOffTime(7, 7));
        updated = driver.updatePrinterConfig(update);
        assertEquals(PrinterConfigUpdateResult.Code.Unsupported, updated.getPrintSpeed());
        // 7 minutes is refused on the QL-720NW, while the density in the same order still
        // succeeds.
        assertEquals(PrinterConfigUpdateResult.Code.InvalidValueToSet, updated.getAutoPowerOffTime());
        assertEquals(PrinterConfigUpdateResult.Code.Success, updated.getPrintDensity());
        assertEquals(PrinterConfigRequestResult.Code.Unsupported, driver.requestPrinterConfig(request).getPrintSpeed().getCode());
    }

    @Test
    public void factoriesCheckTheModel() {
        // createWithMinutes on the QL-720NW uses the one value for both minutes, so 20 gives (20,
        // 20); 25 is refused.
        assertEquals(new AutoPowerOffTime(20, 20), AutoPowerOffTime.createWithMinutes(PrinterModel.QL_720NW, new Minutes(20)).getTime());
        assertEquals(AutoPowerOffTime.CreateResult.ErrorCode.InvalidValue,
                AutoPowerOffTime.createWithMinutes(PrinterModel.QL_720NW, new Minutes(25)).getErrorCode());
        // Each model accepts only one of the two factories, and the error code names the other:
        // the legacy factory fails for QL-720NW and createWithMinutes fails for RJ-4040.
        assertEquals(AutoPowerOffTime.CreateResult.ErrorCode.UnsupportedFunctionInsteadUseCreateWithMinutes,
                AutoPowerOffTime.createWithMinutesLegacy(PrinterModel.QL_720NW, Minutes.getKeepCurrent(), new Minutes(10)).getErrorCode());
        AutoPowerOffTime.CreateResult legacy = AutoPowerOffTime.createWithMinutes(PrinterModel.RJ_4040, new Minutes(10));
        assertEquals(AutoPowerOffTime.CreateResult.ErrorCode.UnsupportedFunctionInsteadUseCreateWithMinutesLegacy, legacy.getErrorCode());
        // A refused create gives no time, and its first log entry carries the error code's id.
        assertNull(legacy.getTime());
        assertEquals(legacy.getErrorCode().getId(), legacy.getAllLogs().get(0).getErrorCode());
        // The policies pick a model's extremes: the fastest TD-2130N rate is 5 ips and the slowest
        // RJ-4040 rate is 2 ips.
        assertEquals(PrintSpeed.Rate.Rate5ips, PrintSpeed.createWithPolicy(PrinterModel.TD_2130N, PrintSpeed.Policy.AsFastAsPossible).getSpeed().getRate());
        assertEquals(PrintSpeed.Rate.Rate2ips, PrintSpeed.createWithPolicy(PrinterModel.RJ_4040, PrintSpeed.Policy.AsSlowAsPossible).getSpeed().getRate());
        // 8 ips is outside the TD-2130N rates, and the QL-720NW has no print speed at all.
        assertEquals(PrintSpeed.CreateResult.ErrorCode.InvalidValue, PrintSpeed.createWithRate(PrinterModel.TD_2130N, PrintSpeed.Rate.Rate8ips).getErrorCode());
        assertEquals(PrintSpeed.CreateResult.ErrorCode.Unsupported, PrintSpeed.createWithRate(PrinterModel.QL_720NW, PrintSpeed.Rate.Rate2ips).getErrorCode());
    }
}
