package com.obvovan.sdk.lmprinter.printerconfig

/**
 * Represents the print density.
 * **Note**:
 * - Please check the model specifications for the available printer settings.
 *
 * @property id The value used for internal processing
 */
enum class PrintDensity(val id: Int) {
    /**
     * Density highest
     */
    High5_Highest(0),
    /**
     * Density high
     */
    High4(1),
    /**
     * Density high
     */
    High3(2),
    /**
     * Density high
     */
    High2(3),
    /**
     * Density high
     */
    High1(4),
    /**
     * Density medium
     */
    Medium(5),
    /**
     * Density low
     */
    Low1(6),
    /**
     * Density low
     */
    Low2(7),
    /**
     * Density low
     */
    Low3(8),
    /**
     * Density low
     */
    Low4(9),
    /**
     * Density lowest
     */
    Low5_Lowest(10)
}
