/*
 * Tests sending templates in .blf files built by blf(), then listing them, removing them and
 * printing one with replaced texts. Also checks the paper list and label parameters of each model,
 * custom paper, and the evaluation time limit stopping a PDF print. Tests start from the QL-720NW
 * setup of WifiPrinterTest and switch models with model(). Results are checked both through
 * Printer's return values and through what stand recorded.
 */
package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Template transfer, template print, template list and remove, paper and label. */
public class PrinterTemplateTest extends WifiPrinterTest {

    /** A .blf holding the download command (ESC i F D), 64-byte header and data of each key. */
    static File blf(int... keys) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int key : keys) {
            // Each template's data is the ASCII text "data of N". The header is zero apart from a
            // few fixed bytes; the key and the data length are each stored in a single byte, so
            // values above 255 are cut to their low 8 bits.
            byte[] data = ("data of " + key).getBytes(StandardCharsets.US_ASCII), header = new byte[64];
            header[2] = '2';
            header[7] = 1;
            header[12] = (byte) key;
            header[16] = (byte) data.length;
            byte[] name = ("T" + key).getBytes(StandardCharsets.US_ASCII);
            // The name "T" + key goes at header offset 32; key 4 gives "T4", which getTemplateList
            // later reports as fileName.
            System.arraycopy(name, 0, header, 32, name.length);
            out.write(new byte[]{0x1B, 0x69, 'F', 'D'});
            out.write(header);
            // The data length is written again as four bytes, low byte first, with only the low
            // byte set.
            out.write(new byte[]{(byte) data.length, 0, 0, 0});
            out.write(data);
        }
        // The fixed name t.blf means each call replaces the previous file.
        return PrinterPrintTest.write("t.blf", out.toByteArray());
    }

    @Test
    public void transferListAndRemoveTemplates() throws Exception {
        assertEquals(ErrorCode.ERROR_NONE, printer.transfer(blf(3, 4).getPath()).errorCode);
        // Both templates reached stand, in the order the file holds them.
        assertEquals(Arrays.asList(3, 4), stand.print.templateKeys());
        List<TemplateInfo> list = new ArrayList<>();
        assertEquals(ErrorCode.ERROR_NONE, printer.getTemplateList(list).errorCode);
        assertEquals(2, list.size());
        // The second entry is key 4, and its fileSize is the 9 bytes of "data of 4".
        assertEquals(4, list.get(1).key);
        assertEquals("T4", list.get(1).fileName);
        assertEquals("data of 4".length(), list.get(1).fileSize);
        // Key 9 was never sent, yet the call succeeds and removes key 3, leaving only 4.
        assertEquals(ErrorCode.ERROR_NONE, printer.removeTemplate(Arrays.asList(3, 9)).errorCode);
        assertEquals(Collections.singletonList(4), stand.print.templateKeys());
        // A missing file gives ERROR_FILE_NOT_FOUND; an existing 64-byte .pd3 file of zeros gives
        // ERROR_FILE_NOT_SUPPORTED.
        assertEquals(ErrorCode.ERROR_FILE_NOT_FOUND, printer.transfer(new File("gone.blf").getAbsolutePath()).errorCode);
        assertEquals(ErrorCode.ERROR_FILE_NOT_SUPPORTED, printer.transfer(PrinterPrintTest.write("t.pd3", new byte[64]).getPath()).errorCode);
    }

    @Test
    public void templatePrintSendsTheReplacedTexts() throws Exception {
        // The transfer result is not checked; the test only needs template 2 to be on stand.
        printer.transfer(blf(2).getPath());
        assertTrue(printer.startPTTPrint(2, "UTF-8"));
        assertTrue(printer.replaceText("first"));
        assertTrue(printer.replaceTextIndex("second", 3));
        assertTrue(printer.replaceTextName("third", "title"));
        assertEquals(ErrorCode.ERROR_NONE, printer.flushPTTPrint().errorCode);
        // stand records a job as the key, then each text: plain replaceText as "=first", by index
        // as "#3=second", by name as "title=third".
        assertEquals(Collections.singletonList("2: =first #3=second title=third"), stand.print.templatePrints());
        // Key 7 was never sent; startPTTPrint still succeeds and the error appears only at
        // flushPTTPrint. Key 0 is refused at once, and its error is read through the static
        // Printer.getResult().
        assertTrue(printer.startPTTPrint(7, null));
        assertEquals(ErrorCode.ERROR_TEMPLATE_NOT_EXIST, printer.flushPTTPrint().errorCode);
        assertFalse(printer.startPTTPrint(0, null));
        assertEquals(ErrorCode.ERROR_WRONG_TEMPLATE_KEY, Printer.getResult().errorCode);
    }

    @Test
    public void paperAndLabelFollowModelAndLoadedLabel() throws Exception {
        // The QL-720NW has no Bluetooth preference.
        assertEquals(ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED,
                printer.getBluetoothPreference(new BluetoothPreference()).errorCode);
        Paper[] papers = printer.getPaperList();
        // The paper list holds one entry fewer than the QL700 label enum.
        assertEquals(LabelInfo.QL700.values().length - 1, papers.length);
        assertEquals(720, printer.getPrinterSpec().mHeadpin);
        LabelInfo label = new LabelInfo();
        label.labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
        assertTrue(printer.setLabelInfo(label));
        // setLabelInfo alone switches the label parameters to the 29 mm die-cut label, 271 dots
        // long.
        assertEquals(271, printer.getLabelParam().imageAreaLength);
        stand.print.mediaLength = 29;
        stand.print.mediaType = 0x0B;
        // With stand's media set to a 29 mm length and type 0x0B, getLabelInfo reports W62H29 in
        // white.
        assertEquals(LabelInfo.QL700.W62H29.ordinal(), printer.getLabelInfo().labelNameIndex);
        assertEquals(LabelInfo.LabelColor.WHITE, printer.getLabelInfo().labelColor);
        stand.print.mediaWidth = 29;
        stand.print.mediaLength = 0;
        // A 29 mm width with length 0 is reported as the W29 roll.
        assertEquals(LabelInfo.QL700.W29.ordinal(), printer.checkLabelInPrinter());
        // PT tapes, and an RJ custom paper from its file and the custom size
        model(PrinterInfo.Model.PT_P750W, "PT-P750W", LabelInfo.PT.W24.ordinal());
        assertEquals(LabelInfo.PT.values().length - 1, printer.getPaperList().length);
        // A 24 mm tape gives an image area 128 dots wide.
        assertEquals(128, printer.getLabelParam().imageAreaWidth);
        model(PrinterInfo.Model.RJ_4040, "RJ-4040", -1);
        info.customPaperWidth = 102;
        info.customPaperLength = 50;
        // setCustomPaper fails for a missing file and succeeds for a one-byte file. With info's
        // custom size at 102 x 50, the image area becomes 815 dots wide.
        assertFalse(printer.setCustomPaper(PrinterInfo.Model.RJ_4040, new File("gone.bin").getAbsolutePath()));
        assertTrue(printer.setCustomPaper(PrinterInfo.Model.RJ_4040, PrinterPrintTest.write("c.bin", new byte[1]).getPath()));
        assertEquals(815, printer.getLabelParam().imageAreaWidth);
        // a model without label parameters or custom paper
        model(PrinterInfo.Model.MW_260, "MW-260", -1);
        // MW-260 has no label parameters and refuses custom paper even for an existing file.
        assertNull(printer.getLabelParam());
        assertFalse(printer.setCustomPaper(PrinterInfo.Model.MW_260, PrinterPrintTest.write("c.bin", new byte[1]).getPath()));
    }

    @Test
    public void evaluationPeriodOverStopsThePdfPrint() throws Exception {
        // timeLimit.txt goes under external storage at Printer.TEMP_FILE_PATH, the place Printer
        // reads the install time from.
        File dir = new File(Environment.getExternalStorageDirectory(), Printer.TEMP_FILE_PATH);
        dir.mkdirs();
        File installed = new File(dir, "timeLimit.txt");
        Files.write(installed.toPath(), "2000-01-01 00:00:00".getBytes());
        // The file holds a single '%' byte, yet the result is ERROR_EVALUATION_TIMEUP, so the
        // time-limit check decides here rather than the file's content.
        assertEquals(ErrorCode.ERROR_EVALUATION_TIMEUP,
                printer.printPDF(PrinterPrintTest.write("a.pdf", new byte[]{'%'}).getPath(), 1).errorCode);
        // Removed so later prints in the same storage are not stopped by the past install time.
        installed.delete();
    }
}
