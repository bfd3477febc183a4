package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.sdk.lmprinter.setting.PJPrintSettings;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BluetoothLinks;
import standin.PrinterStandIn;
import standin.UsbShadows;

/** The newer API's start opens the Bluetooth and Bluetooth LE channels and the USB channel. */
@RunWith(RobolectricTestRunner.class)
public class OpenChannelOtherPortsTest {
    @Test
    public void eachChannelOpensADriver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrinterStandIn stand = new PrinterStandIn();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(stand.macAddress);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        BluetoothLinks.socket(stand.print, device);
        BluetoothLinks.gatt(stand.print, device);
        opensAndCloses(PrinterDriverGenerator.openBluetoothChannel(adapter, stand.macAddress));
        opensAndCloses(PrinterDriverGenerator.openBluetoothLowEnergyChannel(app, adapter, 5000, stand.macAddress));
    }

    @Test
    @Config(shadows = {UsbShadows.Connection.class, UsbShadows.Manager.class})
    public void theUsbChannelOpensOnAPJAndPrints() {
        PrinterStandIn stand = new PrinterStandIn();
        stand.model = "PJ-663";
        stand.print.mediaWidth = 210;
        UsbShadows.port = stand.print;
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        shadowOf(usb).addOrUpdateUsbDevice(UsbShadows.printer(0x2040), true);
        Printer.mPrinterInfo = null; // as in a fresh process: the driver starts from a new PrinterInfo
        PrinterDriverGenerator.Result opened = PrinterDriverGenerator.openUsbChannel(usb);
        assertEquals(PrintError.ErrorCode.NoError, opened.getError());
        PJPrintSettings pj = new PJPrintSettings(PrinterModel.PJ_663);
        assertEquals(PrintError.ErrorCode.NoError, opened.getDriver().printImage(DriverTest.image(200, 100), pj).getCode());
        opened.getDriver().closeChannel();
        assertEquals(1, stand.print.pages());
    }

    static void opensAndCloses(PrinterDriverGenerator.Result opened) {
        assertEquals(PrintError.ErrorCode.NoError, opened.getError());
        assertNotNull(opened.getDriver());
        opened.getDriver().closeChannel();
    }
}
