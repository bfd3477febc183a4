package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FileAnalyzer reads a PD3 file's header and rejects a file that is not one. */
@RunWith(RobolectricTestRunner.class)
public class FileAnalyzerTest {
    @Test
    public void readsTheHeaderOfAPd3FileAndRejectsATruncatedOne() throws Exception {
        byte[] file = DriverTest.pd3("47", 1, 12, "price", "data");
        FileAnalyzer.Result<PtouchDeviceDependedDataHeader> result = FileAnalyzer.analyzePD3(DriverTest.write("p.pd3", file).getPath());
        assertEquals(FileAnalyzer.Error.Code.NoError, result.getError().getCode());
        assertEquals(12, result.getReport().getTemplateKey());
        assertEquals("price", result.getReport().getFileName());
        assertEquals('7', result.getReport().getModelCode());
        result = FileAnalyzer.analyzePD3(DriverTest.write("q.pd3", Arrays.copyOf(file, file.length - 1)).getPath());
        assertEquals(FileAnalyzer.Error.Code.FileFormatIncorrectly, result.getError().getCode());
        assertEquals("The file is not a PD3 file.", result.getError().getDescription());
        assertNull(result.getReport());
    }
}
