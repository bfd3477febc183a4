package com.obvovan.sdk.lmprinter;

import androidx.annotation.Nullable;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;

/**
 * Describes the loaded media as reported by the printer. Fields are package-private and set inside
 * this package; outside callers only read them through the getters.
 */
public class MediaInfo {


    public enum MediaType {
        PTLaminate,         //PT Laminate Type Tape Cassette (Via RFID)
        PTNonLaminate,      //PT Non Laminate Type Tape Cassette (Via RFID)
        PTFabric,           //PT Fabric Type Tape Cassette (Via RFID)
        QLInfiniteLable,    //QL Continuous Length Paper Label (Via RFID)
        QLDieCutLable,      //QL Die-Cut Paper Label (Via RFID)
        PTHeatShrink,       //PT Heat Shrink Tube Cassette (Via RFID)
        PTFLe,              //PT FLe (Via RFID)
        PTFlexibleID,       //PT Flexible ID (Via RFID)
        PTSatin,            //PT Satin (Via RFID)
        PTSelfLaminate,     //PT Self-laminated type tape (Via RFID)
        PTHeatShrink3_1,    //PT Heat Shrink3:1 Type Tube Cassette

        Incompatible,       //No RFID label, Incompatible missing information

        Unknown,            // unknown error
    }

    /**
     * Incompatible and Unknown are separate outcomes: the first means the media carries no usable
     * identification, the second an error while reading it.
     */
    MediaType mediaType;

    public enum BackgroundColor{
        Standard,               // PT: Laminate, Non Laminated - Blk on Wht
        White,                  // QL⇒PT: Non Laminated - Blk on Wht
        Others,
        Clear,                  // PT: Laminate - Blk on Tsp
        Red,                    // PT: Laminate - Wht on Red
        Blue,                   // PT: Laminate - Wht on Blue
        Yellow,                 // PT: Laminate - Blk on Ylw
        Green,                  // PT: Laminate - Grn on Wht
        Black,                  // PT: Laminate - Wht on Blk
        ClearWithWhiteInk,      // PT: Laminate - Wht on Tsp (clear with white text)
        PremiumGold,            // PT
        PremiumSilver,          // PT
        PremiumOthers,          // PT
        MaskingOthers,          // PT
        MatteWhite,             // PT
        MatteClear,             // PT
        MatteSilver,            // PT
        SatinGold,              // PT: Laminate - Blk on gld
        SatinSilver,            // PT: Laminate - Blk on slv
        PastelPurple,           // PT/QL
        BlueWithWhiteInk,       // PT
        RedWithWhiteInk,        // PT

        FluorescentOrange,     // PT: F (Fluorescent) series - Blk on Orange
        FluorescentYellow,     // PT: F (Fluorescent) series -  Blk on Yellow
        BerryPink,             // PT: M (Masking) series - Blk on Berry Pink
        LightGray,             // PT: M - Blk on Light Gray
        LimeGreen,             // PT: Satin - Black on Lime Green
        SatinNavyBlue,         // PT: Satin - White on Navy Blue
        SatinWineRed,          // PT: Satin - Black on Wine Red
        FabricYellow,          // PT: FA (Fabric) series - Black on Yellow
        FabricPink,            // PT: FA (Fabric) series - Black on Pink
        FabricBlue,            // PT: FA (Fabric) series - Black on Blue
        TubeWhite,             // PT: Heat shrink tube 2:1 series - Black on White
        TubeIndeterminate,     // PT: Heat shrink tube 2:1 series - Black on Indeterminate

        SelfLaminatedWhite,    // PT:Self laminated type tape
        FlexibleWhite,         // PT:Flexible Id
        FlexibleYellow,        // PT:Flexible Id

        CleaningWhite,         // QL cleaning - Blk on Wht
        StencilWhite,          // QL stencil - Blk on Wht

        LightBlue_Satin,       // (rgb:168,207,226) PT: Satin series - Black on Light Blue
        Mint_Satin,            // (rgb:175,228,208) PT: Satin series - Black on Mint Green
        Silver_Satin,          // PT: Satin series - Black on Silver


        Incompatible,

        Unknown,
    }

    public enum InkColor{
        Standard,
        White,
        Others,
        Red,
        Blue,
        Black,
        Gold,
        RedAndBlack,

        FabricBlue,     // PT:FA (fabric) series - black (rgb:29,72,97)
        CleaningBlack,   // QL cleaning - White
        StencilBlack,    // QL stencil - Black

        Incompatible,

        Unknown,
    }

    /**
     * Background and ink colors are kept independently; a tape such as white on red is described
     * by one value of each.
     */
    BackgroundColor backgroundColor;
    InkColor inkColor;

    /**
     * Width and height are whole millimetres, so fractional tube widths are only available through
     * the LabelSize returned by getPTLabelSize.
     */
    int width_mm;   // label width mm
    int height_mm;  // label height mm

    /**
     * When true the label is continuous and height_mm does not give a label length.
     */
    boolean isHeightInfinite;
    /**
     * Raw printer IDs kept unconverted; the getters below translate them and may return null where
     * the raw value stays readable.
     */
    int QLLabelSize_raw;

    int PTLabelSize_raw;


    public MediaType getMediaType() {
        return mediaType;
    }

    public BackgroundColor getBackgroundColor() {
        return backgroundColor;
    }

    public InkColor getInkColor() {
        return inkColor;
    }

    public int getWidth_mm() {
        return width_mm;
    }

    public int getHeight_mm() {
        return height_mm;
    }

    public boolean isHeightInfinite() {
        return isHeightInfinite;
    }

    public int getQLLabelSize_raw() {
        return QLLabelSize_raw;
    }

    public int getPTLabelSize_raw() {
        return PTLabelSize_raw;
    }

    /**
     * Converted on every call from the stored raw ID.
     */
    @Nullable
    public PTPrintSettings.LabelSize getPTLabelSize() {
        return transPTLabelSize(PTLabelSize_raw);
    }

    @Nullable
    static PTPrintSettings.LabelSize transPTLabelSize(int PTLabelSize_raw) {
        LabelInfo.PT PTLabelSize = LabelInfo.PT.valueFromID(PTLabelSize_raw);
        // Any PT code not listed here, including one that valueFromID cannot place, ends in the
        // null return below, so callers must handle null.
        switch (PTLabelSize){
            case W3_5:  return PTPrintSettings.LabelSize.Width3_5mm;
            case W6:    return PTPrintSettings.LabelSize.Width6mm;
            case W9:    return PTPrintSettings.LabelSize.Width9mm;
            case W12:   return PTPrintSettings.LabelSize.Width12mm;
            case W18:   return PTPrintSettings.LabelSize.Width18mm;
            case W24:   return PTPrintSettings.LabelSize.Width24mm;
            case W36:   return PTPrintSettings.LabelSize.Width36mm;
            case HS_W6: return PTPrintSettings.LabelSize.WidthHS_5_8mm;
            case HS_W9: return PTPrintSettings.LabelSize.WidthHS_8_8mm;
            case HS_W12: return PTPrintSettings.LabelSize.WidthHS_11_7mm;
            case HS_W18: return PTPrintSettings.LabelSize.WidthHS_17_7mm;
            case HS_W24: return PTPrintSettings.LabelSize.WidthHS_23_6mm;
            case FLE_W21H45: return PTPrintSettings.LabelSize.WidthFL_21x45mm;
            case HS3_W5: return PTPrintSettings.LabelSize.WidthHS_5_2mm;
            case HS3_W9: return PTPrintSettings.LabelSize.WidthHS_9_0mm;
            case HS3_W11: return PTPrintSettings.LabelSize.WidthHS_11_2mm;
            case HS3_W21: return PTPrintSettings.LabelSize.WidthHS_21_0mm;
            case HS3_W31: return PTPrintSettings.LabelSize.WidthHS_31_0mm;
        }
        // Null means the raw code has no PTPrintSettings.LabelSize counterpart, not that no media
        // is loaded.
        return null;
    }



    /**
     * Converted on every call from the stored raw ID; may be null for media that only has a PT
     * size.
     */
    @Nullable
    public QLPrintSettings.LabelSize getQLLabelSize() {
        return transQLLabelSize(QLLabelSize_raw);
    }


    @Nullable
    static QLPrintSettings.LabelSize transQLLabelSize(int QLLabelSize_raw) {
        // The raw code is first looked up in the QL1115 table; a code that table maps to no case
        // here falls through to the QL700 lookup below.
        LabelInfo.QL1115 QLLabelSize = LabelInfo.QL1115.valueFromID(QLLabelSize_raw);
        switch (QLLabelSize){
            case W17H54:  return QLPrintSettings.LabelSize.DieCutW17H54;
            case W17H87:  return QLPrintSettings.LabelSize.DieCutW17H87;
            case W23H23:    return QLPrintSettings.LabelSize.DieCutW23H23;
            case W29H42:    return QLPrintSettings.LabelSize.DieCutW29H42;
            case W29H90:   return QLPrintSettings.LabelSize.DieCutW29H90;
            case W38H90:   return QLPrintSettings.LabelSize.DieCutW38H90;
            case W39H48:   return QLPrintSettings.LabelSize.DieCutW39H48;
            case W52H29: return QLPrintSettings.LabelSize.DieCutW52H29;
            case W62H29: return QLPrintSettings.LabelSize.DieCutW62H29;
            case W62H100: return QLPrintSettings.LabelSize.DieCutW62H100;
            case W60H86: return QLPrintSettings.LabelSize.DieCutW60H86;
            case W102H51: return QLPrintSettings.LabelSize.DieCutW102H51;
            case W102H152: return QLPrintSettings.LabelSize.DieCutW102H152;
            case W103H164: return QLPrintSettings.LabelSize.DieCutW103H164;
            case W12: return QLPrintSettings.LabelSize.RollW12;
            case W29: return QLPrintSettings.LabelSize.RollW29;
            case W38: return QLPrintSettings.LabelSize.RollW38;
            case W50: return QLPrintSettings.LabelSize.RollW50;
            case W54: return QLPrintSettings.LabelSize.RollW54;
            case W62: return QLPrintSettings.LabelSize.RollW62;
            case W102: return QLPrintSettings.LabelSize.RollW102;
            case W103: return QLPrintSettings.LabelSize.RollW103;
            case DT_W90: return QLPrintSettings.LabelSize.DTRollW90;
            case DT_W102: return QLPrintSettings.LabelSize.DTRollW102;
            case DT_W102H51: return QLPrintSettings.LabelSize.DTRollW102H51;
            case DT_W102H152: return QLPrintSettings.LabelSize.DTRollW102H152;
            case W12DIA: return QLPrintSettings.LabelSize.RoundW12DIA;
            case W24DIA: return QLPrintSettings.LabelSize.RoundW24DIA;
            case W58DIA: return QLPrintSettings.LabelSize.RoundW58DIA;
        }

        // Sizes only known to the QL700 table
        LabelInfo.QL700 QLLabelSize_700 = LabelInfo.QL700.valueFromID(QLLabelSize_raw);
        // Reached only when the QL1115 switch returned nothing; the same raw code is read again
        // against the QL700 table, so an ID present in both resolves to the QL1115 entry.
        switch (QLLabelSize_700){
            case W54H29: return QLPrintSettings.LabelSize.DieCutW54H29;
            case W62H60: return QLPrintSettings.LabelSize.DieCutW62H60;
            case W62H75: return QLPrintSettings.LabelSize.DieCutW62H75;
            case W62RB: return QLPrintSettings.LabelSize.RollW62RB;
        }
        // Null when neither table yields a supported size, for example a raw code of a PT
        // cassette.
        return null;
    }



}
