package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings;
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;
import com.obvovan.sdk.lmprinter.setting.RJTemplatePrintSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The print jobs hand their settings to the driver through these PrinterInfo conversions. */
@RunWith(RobolectricTestRunner.class)
public class TransferPrintSettingsTest {
    private static PrinterInfo transfer(com.obvovan.sdk.lmprinter.setting.PrintSettings settings) {
        PrinterInfo info = new PrinterInfo();
        TransferPrintSettings.transferSettings(new GeneralPrintSettings(settings), info);
        return info;
    }

    @Test
    public void qlLabelIndexFollowsTheModelsTableAndResolutionWinsOverQuality() {
        QLPrintSettings ql = new QLPrintSettings(PrinterModel.QL_1110NWB);
        ql.setLabelSize(QLPrintSettings.LabelSize.RollW62);
        ql.setResolution(QLPrintSettings.Resolution.High);
        ql.setCompress(PrintImageSettings.CompressMode.None);
        ql.setCutAtEnd(false);
        PrinterInfo info = transfer(ql);
        assertEquals(PrinterInfo.Model.QL_1110NWB, info.printerModel);
        assertEquals(LabelInfo.QL1115.W62.ordinal(), info.labelNameIndex);
        assertEquals(PrinterInfo.PrintQuality.HIGH_RESOLUTION, info.printQuality);
        assertTrue(info.rawMode);
        assertFalse(info.mode9);
        assertFalse(info.isCutAtEnd);

        ql = new QLPrintSettings(PrinterModel.QL_820NWB);
        ql.setLabelSize(QLPrintSettings.LabelSize.RollW62);
        assertEquals(LabelInfo.QL700.W62.ordinal(), transfer(ql).labelNameIndex);
    }

    @Test
    public void ptChainPrintKeepsTheEndCutOffAndCutPauseTurnsAutoCutOn() {
        PTPrintSettings pt = new PTPrintSettings(PrinterModel.PT_P750W);
        pt.setLabelSize(PTPrintSettings.LabelSize.Width12mm);
        pt.setAutoCut(false);
        pt.setCutPause(true);
        pt.setChainPrint(true);
        PrinterInfo info = transfer(pt);
        assertEquals(LabelInfo.PT.W12.ordinal(), info.labelNameIndex);
        assertTrue(info.isAutoCut);
        assertFalse(info.isCutAtEnd);
    }

    @Test(expected = IllegalArgumentException.class)
    public void settingsWithoutAModelAreRejected() {
        transfer(new QLPrintSettings(null));
    }

    @Test
    public void templateSettingsCarryModelCopiesAndPeelMode() {
        RJTemplatePrintSettings rj = new RJTemplatePrintSettings(PrinterModel.RJ_4230B);
        rj.setNumCopies(3);
        rj.setPeelLabel(true);
        PrinterInfo info = new PrinterInfo();
        TransferPrintSettings.Companion.transferTemplateSettings(rj, info);
        assertEquals(PrinterInfo.Model.RJ_4230B, info.printerModel);
        assertEquals(3, info.numberOfCopies);
        assertTrue(info.peelMode);
    }
}
