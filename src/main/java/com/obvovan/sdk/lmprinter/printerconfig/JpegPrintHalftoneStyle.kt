package com.obvovan.sdk.lmprinter.printerconfig

/**
 * The halftone mode setting when printing JPEG data.
 *
 * @property id The value used for internal processing
 */
enum class JpegPrintHalftoneStyle(val id: Int) {
    /**
     * Prints with half-tones using a simple threshold.
     */
    SimpleThreshold(0),
    /**
     * Prints with half-tones using the error diffusion method.
     */
    ErrorDiffusion(1)
}
