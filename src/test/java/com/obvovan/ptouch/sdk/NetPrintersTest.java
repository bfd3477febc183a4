package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PrinterStandIn;

/** Finding network printers through Printer, with discovery pointed at the stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetPrintersTest {
    private static PrinterStandIn printer;

    @BeforeClass
    public static void startPrinter() throws Exception {
        // System properties are JVM-wide, so this value stays set for any later test class in the
        // same JVM.
        System.setProperty("devicefinder.broadcast", "127.0.0.1");
        printer = new PrinterStandIn().start(9100, 161);
    }

    @AfterClass
    public static void stopPrinter() {
        printer.close();
    }

    @Test
    public void findsThePrinterByModelNameAndNoneForAnotherModel() {
        NetPrinter[] found = new Printer().getNetPrinters(new String[] {printer.model.substring(0, 6)});
        assertEquals(1, found.length);
        assertEquals("127.0.0.1", found[0].ipAddress);
        assertEquals(printer.macAddress, found[0].macAddress);
        assertEquals(printer.model, found[0].modelName);
        assertEquals(printer.serialNumber, found[0].serNo);
        assertEquals(printer.nodeName, found[0].nodeName);
        assertEquals(printer.location, found[0].location);
        assertEquals(0, new Printer().getNetPrinters("TD-4550DNWB").length);
    }
}
