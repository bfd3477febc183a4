package com.obvovan.ptouch.sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PrinterStandIn;

/** Jobs through Printer over Wi-Fi (127.0.0.1) against the printer stand-in the test starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class WifiPrinterTest {
    PrinterStandIn stand;
    Printer printer;
    PrinterInfo info;

    @Before
    public void startStandIn() throws Exception {
        // A new stand per test, so raster lines, pages and templates start empty.
        stand = new PrinterStandIn();
        stand.model = "QL-720NW";
        stand.start(9100, 161);
        printer = new Printer();
        info = new PrinterInfo();
        info.printerModel = PrinterInfo.Model.QL_720NW;
        info.port = PrinterInfo.Port.NET;
        info.ipAddress = "127.0.0.1";
        info.labelNameIndex = LabelInfo.QL700.W62.ordinal();
        info.halftone = PrinterInfo.Halftone.THRESHOLD;
        // info stays in a field; tests change its fields and pass it to setPrinterInfo again, as
        // model() does.
        printer.setPrinterInfo(info);
    }

    @After
    public void stopStandIn() {
        stand.close();
    }

    /** Sets the model on both sides. */
    void model(PrinterInfo.Model model, String name, int labelIndex) {
        // stand.model is the name stand reports, and info.printerModel is the model Printer uses.
        // A labelIndex of -1 is passed for models where no label is chosen.
        stand.model = name;
        info.printerModel = model;
        info.labelNameIndex = labelIndex;
        printer.setPrinterInfo(info);
    }
}
