/*
 * Tests opening the driver, then printing images from paths, bitmaps and closures with QL and PT
 * settings. It also covers cancelling from inside a closure and sending a PRN file and raw bytes.
 * Outcomes are checked through the error code, log and description, and through the pages, raster
 * lines and bytes that stand recorded.
 */
package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.obvovan.sdk.lmprinter.setting.PTPrintSettings;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function0;

import org.junit.Test;

/** Opening and closing the driver, printing images, print files and raw data. */
public class DriverPrintTest extends DriverTest {
    static byte[] png(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void openGivesTheDriverAndWithoutAPrinterTheOpenError() {
        driver.closeChannel();
        stand.close();
        PrinterDriverGenerator.Result none = PrinterDriverGenerator.openWifiChannel("127.0.0.1");
        assertNull(none.getDriver());
        assertEquals(PrintError.ErrorCode.UnknownError, none.getError());
    }

    @Test
    public void printsAPathPathsABitmapAndClosuresWithQLSettings() throws Exception {
        QLPrintSettings ql = new QLPrintSettings(PrinterModel.QL_720NW);
        ql.setLabelSize(QLPrintSettings.LabelSize.RollW62);
        String path = write("a.png", png(image(20, 10))).getPath();
        // The calls print 1 + 2 + 1 + 2 = 6 pages: one path, two paths, one bitmap and two
        // closures.
        assertEquals(PrintError.ErrorCode.NoError, driver.printImage(path, ql).getCode());
        assertEquals(PrintError.ErrorCode.NoError, driver.printImage(new String[]{path, path}, ql).getCode());
        assertEquals(PrintError.ErrorCode.NoError, driver.printImage(image(20, 10), ql).getCode());
        List<Function0<Bitmap>> closures = Arrays.asList(() -> image(20, 10), () -> image(20, 10));
        assertEquals(PrintError.ErrorCode.NoError, driver.printImageWithClosures(closures, ql).getCode());
        // The empty path prints nothing; the first log entry carries the same error ID as the
        // code.
        PrintError empty = driver.printImage("", ql);
        assertEquals(PrintError.ErrorCode.FilepathURLError, empty.getCode());
        assertEquals(PrintError.ErrorCode.FilepathURLError.getID(), empty.getAllLogs().get(0).getErrorCode());
        assertEquals("The argument \"path\" is null or empty.", empty.getErrorDescription());
        driver.closeChannel();
        assertEquals(6, stand.print.pages());
        // Each raster line is 90 bytes, one bit per dot: 720 head pins / 8.
        assertEquals(90, stand.print.rasterLines().get(0).length);
    }

    @Test
    public void cancelInsideAClosureEndsThePrintBeforeTheNextImage() {
        QLPrintSettings ql = new QLPrintSettings(PrinterModel.QL_720NW);
        ql.setLabelSize(QLPrintSettings.LabelSize.RollW62);
        // The cancelling closure calls cancelPrinting while its image is being produced. Only the
        // first image's page reaches stand, and the whole call returns Canceled.
        Function0<Bitmap> plain = () -> image(20, 10), cancelling = () -> {
            driver.cancelPrinting();
            return image(20, 10);
        };
        PrintError error = driver.printImageWithClosures(Arrays.asList(plain, cancelling, plain, plain), ql);
        assertEquals(PrintError.ErrorCode.Canceled, error.getCode());
        driver.closeChannel();
        assertEquals(1, stand.print.pages());
    }

    @Test
    public void printsWithPTSettings() {
        stand.model = "PT-P750W";
        // stand's 24 mm tape matches Width24mm. At 12 mm the same settings fail with
        // SetLabelSizeError and print nothing.
        stand.print.mediaWidth = 24;
        PTPrintSettings pt = new PTPrintSettings(PrinterModel.PT_P750W);
        pt.setLabelSize(PTPrintSettings.LabelSize.Width24mm);
        assertEquals(PrintError.ErrorCode.NoError, driver.printImage(image(20, 10), pt).getCode());
        stand.print.mediaWidth = 12;
        assertEquals(PrintError.ErrorCode.SetLabelSizeError, driver.printImage(image(20, 10), pt).getCode());
        driver.closeChannel();
        assertEquals(1, stand.print.pages());
        // PT-P750W raster lines are 16 bytes, that is 128 dots.
        assertEquals(16, stand.print.rasterLines().get(0).length);
    }

    @Test
    public void sendsPrintFilesAndRawDataUnchanged() throws Exception {
        // The PRN file and raw bytes reach stand unchanged and in order. A null path fails with
        // FilepathURLError and adds nothing; the cast selects the String overload.
        byte[] prn = {0x1B, 0x40, 'p', 'r', 'n', 0x1A}, raw = {9, 8, 7};
        assertEquals(PrintError.ErrorCode.NoError, driver.sendPRNFile(write("a.prn", prn).getPath()).getCode());
        assertEquals(PrintError.ErrorCode.NoError, driver.sendRawData(raw).getCode());
        assertEquals(PrintError.ErrorCode.FilepathURLError, driver.sendPRNFile((String) null).getCode());
        driver.closeChannel();
        assertArrayEquals(new byte[]{0x1B, 0x40, 'p', 'r', 'n', 0x1A, 9, 8, 7}, stand.print.received());
    }
}
