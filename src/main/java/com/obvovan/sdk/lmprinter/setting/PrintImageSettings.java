package com.obvovan.sdk.lmprinter.setting;

/**
 * The image settings that every series' print settings share.
 */
public interface PrintImageSettings {
    enum ScaleMode {ActualSize, FitPageAspect, ScaleValue}
    enum Orientation {Portrait, Landscape}
    enum Rotation {Rotate0, Rotate90, Rotate180, Rotate270}
    enum Halftone {Threshold, ErrorDiffusion, PatternDither}
    enum HorizontalAlignment {Left, Center, Right}
    enum VerticalAlignment {Top, Center, Bottom}
    /**
     * None sends raw lines, Tiff packs them, Mode9 is the printer's own compression.
     */
    enum CompressMode {None, Tiff, Mode9}
    enum PrintQuality {Best, Fast}

    /**
     * The PT, QL and RJ implementations fall back to a default enum when a field is null, so these
     * getters return non-null enums there.
     */
    ScaleMode getScaleMode();
    float getScaleValue();
    Orientation getPrintOrientation();
    Rotation getImageRotation();
    Halftone getHalftone();
    HorizontalAlignment getHAlignment();
    VerticalAlignment getVAlignment();
    CompressMode getCompress();
    int getHalftoneThreshold();
    /**
     * The shown implementations store any count here without a range check.
     */
    int getNumCopies();
    boolean isSkipStatusCheck();
    PrintQuality getPrintQuality();
    boolean isTrimTrailingBlankData();
}
