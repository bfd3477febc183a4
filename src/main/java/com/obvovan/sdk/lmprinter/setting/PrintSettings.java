package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of one printer series, for the model they were made for.
 */
public interface PrintSettings {
    /**
     * The shown implementations have no setter, so this stays the model given at construction.
     */
    PrinterModel getPrinterModel();
}
