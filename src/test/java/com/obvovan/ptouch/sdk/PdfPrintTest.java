/*
 * Tests printing PDF pages through Printer's embedded engine (getPDFPages, printPDF), its renderer
 * path (getPDFFilePages, printPdfFile) and PrinterDriver.printPDF. pdf() and write() build the
 * input files in the temp directory. Each test reads the raster line and page counts that stand
 * records, runs a job, and compares the change against the expected number of lines. Expected line
 * counts scale the page width to the 696 dots of the 62 mm roll.
 */
package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.obvovan.sdk.lmprinter.PrintError;
import com.obvovan.sdk.lmprinter.PrinterDriver;
import com.obvovan.sdk.lmprinter.PrinterDriverGenerator;
import com.obvovan.sdk.lmprinter.PrinterModel;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;

import org.junit.Test;

/**
 * Printing a PDF page through Printer's two paths, the embedded PDF engine
 * (getPDFPages, printPDF) and Android's renderer (getPDFFilePages, printPdfFile), and through
 * PrinterDriver.printPDF, on 62 mm roll.
 */
public class PdfPrintTest extends WifiPrinterTest {

    /** A PDF with one page per width/height pair (points), written by hand with its xref table. */
    static File pdf(String name, int... sizes) throws IOException {
        // Each page takes two values, so an odd trailing value is ignored; (174, 87, 348, 696,
        // 348, 58) gives 3 pages.
        int pages = sizes.length / 2;
        StringBuilder kids = new StringBuilder();
        // Object 1 is the catalog and 2 the page tree, so page objects start at 3; three pages
        // give "3 0 R 4 0 R 5 0 R ".
        for (int i = 0; i < pages; i++) kids.append(3 + i).append(" 0 R ");
        // objs[i] becomes object number i + 1 when written below.
        String[] objs = new String[2 + pages];
        objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objs[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        for (int i = 0; i < pages; i++)
            objs[2 + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + sizes[2 * i] + " " + sizes[2 * i + 1] + "] >>";
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        // The table has one entry per object plus entry 0, the free head with generation 65535;
        // for 3 pages that is 6 entries.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            // The offset is taken before the object is appended, so it points at its "N 0 obj"
            // line. Each entry is exactly 20 characters (10 digits, space, 5 digits, space, n,
            // space, newline), as the xref format requires. Character counts equal byte offsets
            // because all the text is ASCII and write() encodes one byte per character.
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        // startxref must give the byte offset of the "xref" keyword, which is where the table
        // begins.
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objs.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return write(name, out.toString());
    }

    static File write(String name, String content) throws IOException {
        // The name is fixed, so a later call with the same name overwrites the earlier file.
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return f;
    }

    @Test
    public void countsPagesOfOneAndThreePagePdfsAndNoneOfAnotherFileThroughBothEngines() throws Exception {
        String one = pdf("one.pdf", 612, 792).getPath();
        String three = pdf("three.pdf", 174, 87, 348, 696, 348, 58).getPath();
        String text = write("text.pdf", "not a PDF\n").getPath();
        assertEquals(1, printer.getPDFPages(one));
        assertEquals(3, printer.getPDFPages(three));
        // The file ends in .pdf but has no PDF header; both engines report 0 pages rather than
        // failing.
        assertEquals(0, printer.getPDFPages(text));
        assertEquals(1, printer.getPDFFilePages(one));
        assertEquals(3, printer.getPDFFilePages(three));
        assertEquals(0, printer.getPDFFilePages(text));
    }

    /** Page 2 (348 x 696 pt) on the 696-dot roll: one page of 696 * 696 / 348 = 1392 raster lines. */
    @Test
    public void printsPageTwoOfThreeAsOnePageScaledToThePaperWidthThroughBothEngines() throws Exception {
        String three = pdf("three.pdf", 174, 87, 348, 696, 348, 58).getPath();
        // stand's counts grow with every job in the test, so each job is checked by the difference
        // from a baseline.
        int lines = stand.print.rasterLines().size(), pages = stand.print.pages();
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.printPDF(three, 2).errorCode);
        assertEquals(1392, stand.print.rasterLines().size() - lines);
        assertEquals(1, stand.print.pages() - pages);

        // A new baseline for the renderer path, so its 1392 lines are counted apart from the first
        // job's.
        lines = stand.print.rasterLines().size();
        pages = stand.print.pages();
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.printPdfFile(three, 2).errorCode);
        assertEquals(1392, stand.print.rasterLines().size() - lines);
        assertEquals(1, stand.print.pages() - pages);
    }

    /** The engine's portrait layout ends with its job: a later image keeps the landscape set. */
    @Test
    public void anImageAfterAPdfPrintsWithThePrinterInfosOrientation() throws Exception {
        String three = pdf("three.pdf", 174, 87, 348, 696, 348, 58).getPath();
        // Landscape turns the 100 x 50 image to 50 x 100; scaled to 696 dots wide that gives 696 *
        // 100 / 50 = 1392 lines, showing the PDF job's portrait layout did not stay in effect.
        info.orientation = PrinterInfo.Orientation.LANDSCAPE;
        printer.setPrinterInfo(info);
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.printPDF(three, 1).errorCode);
        int lines = stand.print.rasterLines().size();
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.printImage(PrinterPrintTest.halfBlack(100, 50)).errorCode);
        assertEquals(1392, stand.print.rasterLines().size() - lines);
    }

    @Test
    public void pageOutOfRangeAndAFileThatIsNotAPdfGiveTheEnginesErrors() throws Exception {
        String three = pdf("three.pdf", 174, 87, 348, 696, 348, 58).getPath();
        String text = write("text.pdf", "not a PDF\n").getPath();
        int lines = stand.print.rasterLines().size();
        // The embedded engine answers pages 4 and 0, both outside 1 to 3, with
        // ERROR_OUT_OF_MEMORY, while the renderer path answers page 4 with
        // ERROR_INVALID_PARAMETER. For a non-PDF the engine gives ERROR_FILE_NOT_SUPPORTED and the
        // renderer ERROR_OUT_OF_MEMORY.
        assertEquals(PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY, printer.printPDF(three, 4).errorCode);
        assertEquals(PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY, printer.printPDF(three, 0).errorCode);
        assertEquals(PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED, printer.printPDF(text, 1).errorCode);
        assertEquals(PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY, printer.printPdfFile(text, 1).errorCode);
        // None of the failed jobs sent any raster lines.
        assertEquals(lines, stand.print.rasterLines().size());
        assertEquals(PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER, printer.printPdfFile(three, 4).errorCode);
    }

    /**
     * On a die-cut label (62 x 29 mm, 696 x 271 dots) the engine renders the page into the whole
     * label area, while the renderer path scales the page to fit inside it, keeping its aspect:
     * page 3 (348 x 58 pt) scales by min(696 / 348, 271 / 58) = 2 to 116 lines.
     */
    @Test
    public void onADieCutLabelTheEngineFillsTheAreaAndTheRendererFitsThePage() throws Exception {
        String three = pdf("three.pdf", 174, 87, 348, 696, 348, 58).getPath();
        // stand's loaded media gets a 29 mm length and type 0x0B, alongside the W62H29 label index
        // set in info.
        stand.print.mediaLength = 29;
        stand.print.mediaType = 0x0B;
        info.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
        printer.setPrinterInfo(info);
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.printPDF(three, 3).errorCode);
        // The engine fills the full 271-line label area, although page 3 scaled only to the
        // 696-dot width would be 116 lines.
        assertEquals(271, stand.print.rasterLines().size());
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.printPdfFile(three, 3).errorCode);
        // Each test starts with a new stand, so the totals begin at zero and need no baseline.
        assertEquals(271 + 116, stand.print.rasterLines().size());
    }

    /**
     * PrinterDriver.printPDF renders through Android's renderer, one job per page: the chosen
     * pages, or every page (174 x 87, 348 x 696 and 348 x 58 pt: 348 + 1392 + 116 lines).
     */
    @Test
    public void printerDriverPrintsTheChosenOrEveryPageAndReportsWrongPagesAndFiles() throws Exception {
        String three = pdf("three.pdf", 174, 87, 348, 696, 348, 58).getPath();
        String text = write("text.pdf", "not a PDF\n").getPath();
        PrinterDriverGenerator.Result open = PrinterDriverGenerator.openWifiChannel("127.0.0.1");
        assertEquals(PrintError.ErrorCode.NoError, open.getError());
        PrinterDriver driver = open.getDriver();
        QLPrintSettings settings = new QLPrintSettings(PrinterModel.QL_720NW);
        settings.setLabelSize(QLPrintSettings.LabelSize.RollW62);
        // Page 2 alone adds 1392 lines.
        assertEquals(PrintError.ErrorCode.NoError, driver.printPDF(three, new int[]{2}, settings).getCode());
        // Without a page list every page prints: 348 + 1392 + 116 lines.
        assertEquals(PrintError.ErrorCode.NoError, driver.printPDF(three, settings).getCode());
        // A non-PDF gives PDFPageError without a page list and UnknownError with one; page 4 of
        // three gives PrintSettingsError.
        assertEquals(PrintError.ErrorCode.PDFPageError, driver.printPDF(text, settings).getCode());
        assertEquals(PrintError.ErrorCode.UnknownError, driver.printPDF(text, new int[]{1}, settings).getCode());
        assertEquals(PrintError.ErrorCode.PrintSettingsError, driver.printPDF(three, new int[]{4}, settings).getCode());
        driver.closeChannel();
        // 1392 + 348 + 1392 + 116 = 3248 lines over 4 pages, so none of the three failing calls
        // printed anything.
        assertEquals(1392 + 348 + 1392 + 116, stand.print.rasterLines().size());
        assertEquals(4, stand.print.pages());
    }
}
