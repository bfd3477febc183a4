package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

/** Firmware, template, database and binary transfers through PrinterDriver, and a cancel. */
public class DriverTransferTest extends DriverTest {
    @Test
    public void eachFileArrivesWithItsProgressAndAMissingFileFailsAlone() throws Exception {
        Map<Object, Integer> progress = new ConcurrentHashMap<>();
        String firmware = write("f.bin", "firmware".getBytes(StandardCharsets.US_ASCII)).getPath();
        String gone = new File("gone.bin").getAbsolutePath();
        Transfer.Result<String> result = driver.transferFirmwareFiles(Arrays.asList(firmware, gone), progress::put);
        assertEquals(Transfer.SummaryErrorCode.PartialSuccess, result.getErrorCode());
        assertEquals(Transfer.ErrorCode.NoError, result.getErrorCodeDetails().get(firmware));
        assertEquals(Transfer.ErrorCode.FileNotFound, result.getErrorCodeDetails().get(gone));
        assertEquals(PrintError.ErrorCode.FilepathURLError.getID(), result.getAllLogs().get(0).getErrorCode());
        assertFalse(progress.containsKey(gone));
        String template = write("t.pd3", pd3("47", 1, 7, "t", "template")).getPath();
        String database = write("d.pd3", pd3("47", 2, 8, "d", "database")).getPath();
        List<String> binary = Collections.singletonList(write("b.bin", "binary".getBytes(StandardCharsets.US_ASCII)).getPath());
        assertEquals(Transfer.SummaryErrorCode.AllSuccess, driver.transferTemplateFiles(Collections.singletonList(template), progress::put).getErrorCode());
        assertEquals(Transfer.SummaryErrorCode.AllSuccess, driver.transferDatabaseFiles(Collections.singletonList(database), progress::put).getErrorCode());
        assertEquals(Transfer.SummaryErrorCode.AllSuccess, driver.transferBinaryFiles(binary, progress::put).getErrorCode());
        List<ByteBuffer> data = Collections.singletonList(ByteBuffer.wrap("data".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(Transfer.ErrorCode.NoError, driver.transferBinaryData(data, progress::put).getErrorCodeDetails().get(0));
        for (Object item : new Object[]{firmware, template, database, binary.get(0), 0}) assertEquals(Integer.valueOf(100), progress.get(item));
        driver.closeChannel();
        String received = new String(stand.print.received(), StandardCharsets.ISO_8859_1);
        assertTrue(received, received.matches("(?s)firmware.*template.*database.*binary.*data"));
        assertEquals(Arrays.asList(7, 8), stand.print.templateKeys());
    }

    @Test
    public void cancelPrintingAbortsTheFilesNotYetSent() throws Exception {
        String first = write("1.bin", new byte[]{1}).getPath(), second = write("2.bin", new byte[]{2}).getPath();
        Transfer.Result<String> result = driver.transferBinaryFiles(Arrays.asList(first, second), (file, progress) -> driver.cancelPrinting());
        assertEquals(Transfer.ErrorCode.NoError, result.getErrorCodeDetails().get(first));
        assertEquals(Transfer.ErrorCode.Aborted, result.getErrorCodeDetails().get(second));
        assertEquals(Transfer.SummaryErrorCode.PartialSuccess, result.getErrorCode());
    }
}
