package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;

import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;
import com.obvovan.ptouch.sdk.PtouchTemplateInfo;
import com.obvovan.ptouch.sdk.RemoveTemplate;
import com.obvovan.sdk.lmprinter.setting.RJTemplatePrintSettings;
import com.obvovan.sdk.lmprinter.setting.TDTemplatePrintSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Template print, the template and header lists and template removal through PrinterDriver. */
public class DriverTemplateTest extends DriverTest {
    private void transfer(String model, String code, int type, int key, String name) throws Exception {
        stand.model = model;
        String path = write(name + ".pd3", pd3(code, type, key, name, "data of " + name)).getPath();
        assertEquals(Transfer.SummaryErrorCode.AllSuccess,
                driver.transferTemplateFiles(Collections.singletonList(path), (file, progress) -> { }).getErrorCode());
        reopen();
    }

    @Test
    public void printsTemplatesWithReplacedObjectsForRJAndTD() throws Exception {
        ArrayList<TemplateObjectReplacer> replacers = new ArrayList<>(Arrays.asList(
                new TemplateObjectReplacer("title", "Hello", StandardCharsets.UTF_8),
                new TemplateObjectReplacer(2, "World", StandardCharsets.UTF_8)));
        transfer("RJ-4040", "72", 1, 5, "label");
        RJTemplatePrintSettings rj = new RJTemplatePrintSettings(PrinterModel.RJ_4040);
        assertEquals(PrintError.ErrorCode.NoError, driver.printTemplate(5, rj, replacers).getCode());
        transfer("TD-2130N", "56", 1, 6, "tag");
        TDTemplatePrintSettings td = new TDTemplatePrintSettings(PrinterModel.TD_2130N);
        assertEquals(PrintError.ErrorCode.NoError, driver.printTemplate(6, td, replacers).getCode());
        driver.closeChannel();
        assertEquals(Arrays.asList("5: title=Hello #2=World", "6: title=Hello #2=World"), stand.print.templatePrints());
    }

    @Test
    public void listsAndRemovesTemplatesKeyByKey() throws Exception {
        transfer("QL-720NW", "47", 1, 3, "price");
        transfer("QL-720NW", "47", 2, 4, "db");
        List<PtouchTemplateInfo> templates = driver.requestTemplateInfoList().getValue();
        assertEquals(1, templates.size());
        assertEquals(3, templates.get(0).getTemplateKey());
        assertEquals("price", templates.get(0).getFileName());
        assertEquals(128 + "data of price".length(), templates.get(0).getFileSize());
        List<PtouchDeviceDependedDataHeader> headers = driver.requestPtouchDeviceDependedDataHeaderList().getValue();
        assertEquals(2, headers.size());
        assertEquals("db", headers.get(1).getFileName());
        assertEquals("data of db".length(), headers.get(1).getDataSize());
        RemoveTemplate.Result removed = driver.removeTemplateWithKeys(Arrays.asList(3, 9));
        assertEquals(RemoveTemplate.SummaryErrorCode.PartialSuccess, removed.getErrorCode());
        assertEquals(RemoveTemplate.ErrorCode.NoError, removed.getErrorCodeDetails().get(3));
        assertEquals(RemoveTemplate.ErrorCode.KeyNotFound, removed.getErrorCodeDetails().get(9));
        driver.closeChannel();
        assertEquals(Collections.singletonList(4), stand.print.templateKeys());
    }
}
