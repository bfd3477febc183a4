package jp.co.obvovan.adev.devicefinder.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PrinterStandIn;

/** Discovery and MIB reads through DeviceFinder, against the printer stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFinderTest {
    private static PrinterStandIn printer;

    @BeforeClass
    public static void startPrinter() throws Exception {
        System.setProperty("devicefinder.broadcast", "127.0.0.1");
        printer = new PrinterStandIn().start(9100, 161);
    }

    @AfterClass
    public static void stopPrinter() {
        printer.close();
    }

    @Test
    public void discoversThePrinterAndFindsItByItsMacOnly() {
        DeviceFinder finder = new DeviceFinder();
        Vector<DevSet> found = finder.discoverDevice();
        assertEquals(1, found.size());
        for (DevSet dev : found) {
            assertEquals("127.0.0.1", dev.getIp());
        }
        found = finder.discoverDeviceMacAddress(printer.macAddress.toLowerCase());
        assertEquals(1, found.size());
        assertEquals("127.0.0.1", found.get(0).getIp());
        assertEquals(0, finder.discoverDeviceMacAddress("00:80:92:00:00:01").size());
    }

    @Test
    public void readsMibValuesAndTheModelName() throws Exception {
        DeviceFinder finder = new DeviceFinder();
        assertEquals(printer.macAddress, finder.getMibValue("127.0.0.1", MyOID.MAC));
        assertEquals(printer.location, finder.getMibValue("127.0.0.1", MyOID.LOCATION));
        assertEquals(printer.serialNumber, finder.getMibValue("127.0.0.1", MyOID.SERIAL_NO));
        // the printer answers an OID it lacks with noSuchName, which ends the wait at once
        long start = System.nanoTime();
        assertEquals("", finder.getMibValue("127.0.0.1", MyOID.SCANNER));
        assertTrue(System.nanoTime() - start < 2_000_000_000L);

        DevSet dev = new DevSet();
        dev.setVarbind(MyOID.IP, new AsnOctets(InetAddress.getByName("127.0.0.1")));
        assertTrue(finder.getModelName(dev));
        assertEquals(printer.model, dev.getModel());
    }
}
