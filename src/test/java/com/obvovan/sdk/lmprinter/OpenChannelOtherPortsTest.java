package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BluetoothLinks;
import standin.PrinterStandIn;

/** The newer API's start opens the Bluetooth and Bluetooth LE channels (issue 9). */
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

    static void opensAndCloses(PrinterDriverGenerator.Result opened) {
        assertEquals(PrintError.ErrorCode.NoError, opened.getError());
        assertNotNull(opened.getDriver());
        opened.getDriver().closeChannel();
    }
}
