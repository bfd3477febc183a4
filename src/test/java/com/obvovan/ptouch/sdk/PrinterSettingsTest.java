/*
 * Tests that settings written with updatePrinterSettings read back unchanged with
 * getPrinterSettings. A value that is not a number must make the update fail, and an item the
 * QL-720NW lacks must leave the result map empty. A Bluetooth preference must round-trip once the
 * model is switched to MW-260.
 */
package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.PrinterSettingItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Printer settings and Bluetooth preferences round-trip through the printer over Wi-Fi. */
public class PrinterSettingsTest extends WifiPrinterTest {

    @Test
    public void settingsRoundTripAndRejectedValues() {
        Map<PrinterSettingItem, String> update = new HashMap<>();
        update.put(PrinterSettingItem.PRINT_DENSITY, "6");
        update.put(PrinterSettingItem.NET_NODENAME, "LABELS");
        assertEquals(ErrorCode.ERROR_NONE, printer.updatePrinterSettings(update).errorCode);
        Map<PrinterSettingItem, String> read = new HashMap<>();
        assertEquals(ErrorCode.ERROR_NONE, printer.getPrinterSettings(
                Arrays.asList(PrinterSettingItem.PRINT_DENSITY, PrinterSettingItem.NET_NODENAME), read).errorCode);
        // Map equality compares keys and strings, so read must hold exactly these two items with
        // the same text.
        assertEquals(update, read);

        // The map still holds NET_NODENAME; only the density becomes non-numeric, and the whole
        // update fails with ERROR_INVALID_PARAMETER.
        update.put(PrinterSettingItem.PRINT_DENSITY, "dark");
        assertEquals(ErrorCode.ERROR_INVALID_PARAMETER, printer.updatePrinterSettings(update).errorCode);
        // Cleared first, so a size of 0 shows the failing request added nothing.
        read.clear();
        assertEquals(ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED, printer.getPrinterSettings(
                Arrays.asList(PrinterSettingItem.BT_DEVICENAME), read).errorCode);
        assertEquals(0, read.size());
    }

    @Test
    public void bluetoothPreferenceRoundTrip() {
        // The QL-720NW from the base setup answers Bluetooth preference requests with
        // ERROR_PRINTER_SETTING_NOT_SUPPORTED (see PrinterTemplateTest), so this test switches to
        // MW-260 with no label index.
        model(PrinterInfo.Model.MW_260, "MW-260", -1);
        BluetoothPreference preference = new BluetoothPreference();
        preference.enableSsp = BluetoothPreference.SSP.DISABLE;
        preference.powerMode = BluetoothPreference.PowerSaveMode.ECO_MODE;
        assertEquals(ErrorCode.ERROR_NONE, printer.updateBluetoothPreference(preference).errorCode);
        // A fresh object, so the asserted values can only come from the printer.
        BluetoothPreference read = new BluetoothPreference();
        assertEquals(ErrorCode.ERROR_NONE, printer.getBluetoothPreference(read).errorCode);
        assertEquals(BluetoothPreference.SSP.DISABLE, read.enableSsp);
        assertEquals(BluetoothPreference.PowerSaveMode.ECO_MODE, read.powerMode);
    }
}
