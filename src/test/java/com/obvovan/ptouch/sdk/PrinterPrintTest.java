/*
 * Tests drive the inherited printer, configured through info and model, against the stand, which
 * records raster lines, pages, raw bytes and status flags. Helpers build half-black bitmaps, write
 * temp files, encode PNG, JPEG and BMP, and count black dots. Each test sets stand flags or the
 * model, then calls printImage, printFile, sendBinaryFile or getPrinterStatus. It then checks the
 * error code and what the stand received, which accumulates across calls within a test.
 */
package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Printing an image, a print file and reading the status. */
public class PrinterPrintTest extends WifiPrinterTest {

    /** w x h image, left half black, right half white. */
    static Bitmap halfBlack(int w, int h) {
        // Columns with x < w / 2 are black, so an odd width has one more white column than black,
        // e.g. w = 5 gives 2 black and 3 white.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) bmp.setPixel(x, y, x < w / 2 ? 0xFF000000 : 0xFFFFFFFF);
        }
        return bmp;
    }

    static File write(String name, byte[] data) throws Exception {
        // Any earlier file of the same name in the temp directory is overwritten.
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] compress(Bitmap bmp, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss small and is ignored by lossless PNG.
        bmp.compress(format, 100, out);
        return out.toByteArray();
    }

    /** An uncompressed 24-bit BMP of the bitmap. */
    static byte[] bmp(Bitmap b) {
        // Each BMP row is padded to a multiple of 4 bytes: w = 58 gives 174 bytes, rounded to 176.
        int w = b.getWidth(), h = b.getHeight(), row = (w * 3 + 3) & ~3;
        ByteBuffer d = ByteBuffer.allocate(54 + row * h).order(ByteOrder.LITTLE_ENDIAN);
        // 54 bytes are the 14-byte file header plus the 40-byte info header; the final putLong
        // zeroes the colours-used and important-colours fields.
        d.put((byte) 'B').put((byte) 'M').putInt(54 + row * h).putInt(0).putInt(54).putInt(40).putInt(w).putInt(h)
                .putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h).putInt(2835).putInt(2835).putLong(0);
        // A positive height in the header means rows are stored bottom-up, so the last row is
        // written first.
        for (int y = h - 1; y >= 0; y--) {
            // Pixels are written blue, green, red, low byte of the ARGB value first.
            for (int x = 0; x < w; x++) d.put((byte) b.getPixel(x, y)).put((byte) (b.getPixel(x, y) >> 8)).put((byte) (b.getPixel(x, y) >> 16));
            // Skips the row padding, which stays zero from allocate.
            d.position(d.position() + row - w * 3);
        }
        return d.array();
    }

    /**
     * Each set bit is one dot, so a byte 0xF0 adds 4.
     */
    static int dots(List<byte[]> lines) {
        int n = 0;
        for (byte[] line : lines) for (byte b : line) n += Integer.bitCount(b & 0xFF);
        return n;
    }

    @Test
    public void printsOneRasterLinePerRowAsScaledForThePaper() throws Exception {
        // 62 mm continuous media has a 696-dot area: 100 x 50 fits to 696 x 348
        assertEquals(ErrorCode.ERROR_NONE, printer.printImage(halfBlack(100, 50)).errorCode);
        // The scale is 696 / 100 = 6.96, so 50 rows become 348 lines, each with 348 black dots
        // from the left half.
        assertEquals(348, stand.print.rasterLines().size());
        assertEquals(348 * 348, dots(stand.print.rasterLines()));
        // 58 x 29 scales by exactly 12 to 696 x 348, so every file format also yields 348 lines.
        Bitmap image = halfBlack(58, 29);
        for (File f : new File[]{write("a.png", compress(image, Bitmap.CompressFormat.PNG)),
                write("a.jpg", compress(image, Bitmap.CompressFormat.JPEG)), write("a.bmp", bmp(image))}) {
            assertEquals(f.getName(), ErrorCode.ERROR_NONE, printer.printFile(f.getPath()).errorCode);
        }
        // One image plus three files give four pages of 348 lines.
        assertEquals(348 * 4, stand.print.rasterLines().size());
        assertEquals(4, stand.print.pages());
    }

    @Test
    public void printerErrorsStopThePrint() {
        Bitmap recycled = halfBlack(10, 10);
        // A recycled bitmap cannot be read and is reported as an unsupported file.
        recycled.recycle();
        assertEquals(ErrorCode.ERROR_FILE_NOT_SUPPORTED, printer.printImage(recycled).errorCode);
        stand.print.coverOpen = true;
        assertEquals(ErrorCode.ERROR_COVER_OPEN, printer.printImage(halfBlack(10, 10)).errorCode);
        stand.print.coverOpen = false;
        stand.print.noMedia = true;
        assertEquals(ErrorCode.ERROR_PAPER_EMPTY, printer.printImage(halfBlack(10, 10)).errorCode);
        stand.print.noMedia = false;
        stand.print.mediaLength = 29;
        stand.print.mediaType = 0x0B;
        // Media length and type that do not fit the configured label give ERROR_WRONG_LABEL.
        assertEquals(ErrorCode.ERROR_WRONG_LABEL, printer.printImage(halfBlack(10, 10)).errorCode);
        // None of the failed prints reached the raster stage.
        assertEquals(0, stand.print.rasterLines().size());
    }

    @Test
    public void aPJModelPrintsOnTheCutSheetItIsSet() {
        model(PrinterInfo.Model.PJ_663, "PJ-663", -1);
        stand.print.mediaWidth = 210;
        stand.print.mediaLength = 297;
        stand.print.mediaType = 0x0B;
        // 210 x 297 mm is A4 cut-sheet media.
        assertEquals(ErrorCode.ERROR_NONE, printer.getPrinterStatus().errorCode);
        // 200 x 100 fits to the printable width: 2400 dots on A4, 2464 on Letter, of a 2464-pin head
        assertEquals(ErrorCode.ERROR_NONE, printer.printImage(halfBlack(200, 100)).errorCode);
        info.paperSize = PrinterInfo.PaperSize.LETTER;
        printer.setPrinterInfo(info);
        assertEquals(ErrorCode.ERROR_NONE, printer.printImage(halfBlack(200, 100)).errorCode);
        List<byte[]> lines = stand.print.rasterLines();
        // 200 x 100 scales to 2400 x 1200 on A4 and 2464 x 1232 on Letter, each line half black.
        assertEquals(1200 + 1232, lines.size());
        // Lines always span the 2464-pin head, 308 bytes, even when the A4 image is narrower.
        assertEquals(2464 / 8, lines.get(0).length);
        assertEquals(1200 * 1200 + 1232 * 1232, dots(lines));
    }

    @Test
    public void rasterFollowsThresholdAndOrientation() {
        info.printMode = PrinterInfo.PrintMode.ORIGINAL;
        int[] grays = {0xFF646464, 0xFFC8C8C8}; // gray 100 and gray 200
        // Gray 100 is darker than 150 and 256 but not 50, and gray 200 only darker than 256. So
        // the pairs of lines hold 0, 2 x 8 and 2 x 16 dots.
        for (int threshold : new int[]{50, 150, 256}) {
            info.thresholdingValue = threshold;
            printer.setPrinterInfo(info);
            // ORIGINAL mode prints unscaled, so each image is 2 lines of 16 dots.
            Bitmap b = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 2; y++) b.setPixel(x, y, grays[x / 8]);
            assertEquals(ErrorCode.ERROR_NONE, printer.printImage(b).errorCode);
        }
        List<byte[]> lines = stand.print.rasterLines();
        assertEquals(6, lines.size());
        assertEquals(0, dots(lines.subList(0, 2)));
        assertEquals(16, dots(lines.subList(2, 4)));
        assertEquals(32, dots(lines.subList(4, 6)));
        // landscape turns the 16 x 2 image into 16 lines of 2 dots: its black left half comes first
        info.orientation = PrinterInfo.Orientation.LANDSCAPE;
        info.thresholdingValue = 127;
        printer.setPrinterInfo(info);
        assertEquals(ErrorCode.ERROR_NONE, printer.printImage(halfBlack(16, 2)).errorCode);
        lines = stand.print.rasterLines();
        assertEquals(6 + 16, lines.size());
        // The 8 black columns become the first 8 lines, 2 dots each.
        assertEquals(16, dots(lines.subList(6, 14)));
        assertEquals(0, dots(lines.subList(14, 22)));
    }

    @Test
    public void printFileAndBinaryFileArriveUnchanged() throws Exception {
        // Any raw bytes work, since the files must arrive byte for byte.
        byte[] prn = {0x1B, 0x40, 'p', 'r', 'n', 0x1A}, bin = {9, 8, 7, 6};
        assertEquals(ErrorCode.ERROR_NONE, printer.printFile(write("a.prn", prn).getPath()).errorCode);
        assertEquals(ErrorCode.ERROR_NONE, printer.sendBinaryFile(write("a.bin", bin).getPath()).errorCode);
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(prn);
        both.write(bin);
        // Both sends arrive concatenated, in call order.
        assertArrayEquals(both.toByteArray(), stand.print.received());
        // A relative name that does not exist in the working directory.
        assertEquals(ErrorCode.ERROR_FILE_NOT_FOUND, printer.printFile(new File("gone.prn").getAbsolutePath()).errorCode);
    }

    @Test
    public void statusFollowsThePrinter() {
        PrinterStatus status = printer.getPrinterStatus();
        assertEquals(ErrorCode.ERROR_NONE, status.errorCode);
        assertArrayEquals(stand.print.status(), status.statusBytes);
        assertEquals(LabelInfo.QL700.W62.getId(), status.labelId);
        stand.print.coverOpen = true;
        assertEquals(ErrorCode.ERROR_COVER_OPEN, printer.getPrinterStatus().errorCode);
        // Every call reads the status afresh, so the changed flag shows at once.
        assertArrayEquals(stand.print.status(), printer.getPrinterStatus().statusBytes);
    }

    @Test
    public void errorBitsMapByModelFamily() {
        stand.print.noMedia = true;
        // The same no-media flag maps to paper empty on QL and RJ models but to no cassette on MW.
        assertEquals(ErrorCode.ERROR_PAPER_EMPTY, printer.getPrinterStatus().errorCode);
        model(PrinterInfo.Model.RJ_4040, "RJ-4040", -1);
        assertEquals(ErrorCode.ERROR_PAPER_EMPTY, printer.getPrinterStatus().errorCode);
        model(PrinterInfo.Model.MW_260, "MW-260", -1);
        assertEquals(ErrorCode.ERROR_NO_CASSETTE, printer.getPrinterStatus().errorCode);
        stand.print.noMedia = false;
        stand.print.coverOpen = true;
        model(PrinterInfo.Model.PT_P750W, "PT-P750W", LabelInfo.PT.W12.ordinal());
        assertEquals(ErrorCode.ERROR_COVER_OPEN, printer.getPrinterStatus().errorCode);
        stand.model = "PT-E550W";
        // The model mismatch is reported even though the cover is still open.
        assertEquals(ErrorCode.ERROR_NOT_SAME_MODEL, printer.getPrinterStatus().errorCode);
    }

    @Test
    public void noPrinterListening() {
        // With the stand closed nothing listens, so printing and status both fail to connect.
        stand.close();
        assertEquals(ErrorCode.ERROR_CONNECT_SOCKET_FAILED, printer.printImage(halfBlack(10, 10)).errorCode);
        assertEquals(ErrorCode.ERROR_CONNECT_SOCKET_FAILED, printer.getPrinterStatus().errorCode);
    }
}
