package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Port;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BluetoothLinks;
import standin.BytePipe;
import standin.PrinterStandIn;
import standin.UsbShadows;

/** The same print and status over Bluetooth, Bluetooth LE and USB, answered by the printer
 * stand-in's print port through Robolectric's shadows; cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbShadows.Connection.class, UsbShadows.Manager.class})
public class OtherPortsTest {
    static final String MAC = "00:80:92:AB:CD:EF";
    final Application app = RuntimeEnvironment.getApplication();
    // JUnit creates a new instance per test, so coverOpen or received lines never carry over.
    PrinterStandIn stand = new PrinterStandIn();
    Printer printer = new Printer();
    PrinterInfo info = new PrinterInfo();
    BluetoothAdapter adapter;
    BluetoothDevice device;

    @Before
    public void setUp() {
        stand.model = "QL-720NW";
        info.printerModel = PrinterInfo.Model.QL_720NW;
        info.labelNameIndex = LabelInfo.QL700.W62.ordinal();
        info.halftone = PrinterInfo.Halftone.THRESHOLD;
        info.macAddress = MAC;
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(MAC);
    }

    void port(Port port) {
        info.port = port;
        printer.setPrinterInfo(info);
    }

    /** Prints a 100 x 50 image (fitted to 696 x 348 on 62 mm) and reads the status. */
    void printAndStatus(Runnable beforeEachJob) {
        // Bluetooth passes bluetoothLink so a link is prepared before each of the two jobs. BLE
        // and USB pass a no-op because their link is set up once in the test.
        beforeEachJob.run();
        assertEquals(ErrorCode.ERROR_NONE, printer.printImage(PrinterPrintTest.halfBlack(100, 50)).errorCode);
        // There is one raster line per image row after scaling by 696/100: 50 × 6.96 = 348.
        assertEquals(348, stand.print.rasterLines().size());
        // The cover is opened only after the print, so the first job succeeds and only the status
        // query sees it.
        stand.print.coverOpen = true;
        beforeEachJob.run();
        assertEquals(ErrorCode.ERROR_COVER_OPEN, printer.getPrinterStatus().errorCode);
    }

    @Test
    public void printsOverAPairedBluetoothPrinterFoundByMac() {
        port(Port.BLUETOOTH);
        printer.setBluetooth(adapter);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        printAndStatus(() -> bluetoothLink());
    }

    // Wraps the checked exception in AssertionError so the call fits a Runnable. The returned pipe
    // lets cancelStopsAPrint count the bytes sent.
    BytePipe bluetoothLink() {
        try {
            return BluetoothLinks.socket(stand.print, device);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void transfersAZipOfTemplatesOverBluetooth() throws Exception {
        port(Port.BLUETOOTH);
        printer.setBluetooth(adapter);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        File pdz = new File(PrinterTemplateTest.blf(5).getParentFile(), "t.pdz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pdz))) {
            for (int key : new int[]{5, 6}) {
                zip.putNextEntry(new ZipEntry("t" + key + ".blf"));
                zip.write(Files.readAllBytes(PrinterTemplateTest.blf(key).toPath()));
            }
        }
        bluetoothLink();
        assertEquals(ErrorCode.ERROR_NONE, printer.transfer(pdz.getPath()).errorCode);
        assertEquals(Arrays.asList(5, 6), stand.print.templateKeys());
    }

    @Test
    public void bluetoothFindsOnlyAPairedPrinter() {
        port(Port.BLUETOOTH);
        printer.setBluetooth(adapter);
        // First with no paired device, then with one whose MAC differs: both fail, so pairing
        // alone is not enough and the MAC must match.
        assertEquals(ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND, printer.getPrinterStatus().errorCode);
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:80:92:00:00:01")));
        assertEquals(ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND, printer.getPrinterStatus().errorCode);
    }

    @Test
    public void cancelStopsAPrint() {
        port(Port.BLUETOOTH);
        printer.setBluetooth(adapter);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        BytePipe sent = bluetoothLink();
        // Spins until 100,000 bytes have crossed the pipe, well short of the 6960 × 93 = 647,280
        // raster bytes, then cancels from another thread.
        new Thread(() -> {
            while (sent.total() < 100_000) Thread.onSpinWait();
            printer.cancel();
        }).start();
        // 100 x 1000 fits to 696 x 6960: 6960 raster lines of 93 bytes
        assertEquals(ErrorCode.ERROR_CANCEL, printer.printImage(PrinterPrintTest.halfBlack(100, 1000)).errorCode);
        int lines = stand.print.rasterLines().size();
        // Some lines but not all must arrive, which shows that printing had started and that
        // cancel cut it short.
        assertTrue(lines + " lines", lines > 0 && lines < 6960);
    }

    @Test
    public void printsOverBluetoothLowEnergy() {
        BluetoothLinks.gatt(stand.print, device);
        info.setLocalName(MAC);
        port(Port.BLE);
        printer.setBluetoothLowEnergy(app, adapter, 5000);
        printAndStatus(() -> { });
    }

    @Test
    public void printsOverUsbOnceFoundAndPermitted() {
        UsbShadows.port = stand.print;
        UsbManager usb = app.getSystemService(UsbManager.class);
        port(Port.USB);
        // With no USB device attached, nothing is found and the status call fails to open a
        // connection.
        assertNull(printer.getUsbDevice(usb));
        assertEquals(ErrorCode.ERROR_CREATE_SOCKET_FAILED, printer.getPrinterStatus().errorCode);
        UsbDevice printerDevice = UsbShadows.printer(0x2044);
        shadowOf(usb).addOrUpdateUsbDevice(printerDevice, false);
        assertSame(printerDevice, printer.getUsbDevice(usb));
        // Found but not yet permitted: getUsbDevice returns the device, yet the status call still
        // fails. Only after permission is granted does the shared check pass.
        assertEquals(ErrorCode.ERROR_CREATE_SOCKET_FAILED, printer.getPrinterStatus().errorCode);
        shadowOf(usb).addOrUpdateUsbDevice(printerDevice, true);
        printAndStatus(() -> { });
    }
}
