/*
 * Builds a read-only snapshot of a printer's state from a JSON string handed to the
 * package-private constructor. The constructor copies the raw status bytes, turns the numeric
 * model and error IDs into this package's enums through PrinterInfo lookups, and fills the
 * optional battery and media objects only when their keys hold values. After construction the
 * object is only read through its getters, and the two converter methods are used only by the
 * constructor.
 */
package com.obvovan.sdk.lmprinter;

import androidx.annotation.Nullable;

import com.obvovan.ptouch.sdk.JNIUtil;
import com.obvovan.ptouch.sdk.PrinterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status and information about a printer.
 */
public class PrinterStatus {
    /**
     * A coarse error set for status queries: convertPrinterStatus folds several PrinterInfo codes
     * into one value here, and AnotherError catches every code it does not list.
     */
    public enum ErrorCode {
        NoError,
        NoPaper,
        CoverOpen,
        Busy,
        PaperJam,
        HighVoltageAdapter,
        BatteryEmpty,
        BatteryTrouble,
        TubeNotDetected,
        MotorSlow,
        UnsupportedCharger,
        IncompatibleOptionalEquipment,
        SystemError,
        AnotherError
    }

    /**
     * Holds the status bytes exactly as received, after each JSON integer has been narrowed to a
     * byte.
     */
    private PrinterStatusRawData rawData;
    private PrinterModel model;
    private ErrorCode errorCode;
    /**
     * Stays null when the JSON key "pMediaInfo" is missing or holds JSON null, so callers must
     * check before reading media details.
     */
    @Nullable private MediaInfo mediaInfo;
    /**
     * Stays null when "pBatteryStatus" is missing or holds JSON null, for example on a printer
     * that reports no battery block.
     */
    @Nullable private PrinterBatteryStatus batteryStatus;

    public PrinterStatusRawData getRawData() { return rawData; }
    public PrinterModel getModel() { return model; }
    public ErrorCode getErrorCode() { return errorCode; }
    @Nullable public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
    @Nullable public PrinterBatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Requires the keys "rawData" (an array of integers), "model" and "errorCode"; the battery and
     * media blocks are optional. The steps run in this order: raw data, model, error code,
     * battery, then media.
     */
    PrinterStatus(String json) {
        try {
            JSONObject main = new JSONObject(json);
            JSONArray rawDataJsonArray = main.getJSONArray("rawData");
            // The array is sized from the JSON length, so an empty "rawData" array yields a
            // zero-length byte array.
            byte[] rawDataArray = new byte[rawDataJsonArray.length()];
            for (int i = 0; i < rawDataJsonArray.length(); ++i) {
                // The (byte) cast keeps only the low 8 bits, so 255 becomes -1 and 256 becomes 0;
                // values above 127 come out negative, as Java bytes do.
                rawDataArray[i] = (byte)rawDataJsonArray.getInt(i);
            }
            rawData = new PrinterStatusRawData(rawDataArray);
            int model_int = main.getInt("model");
            // convertModel throws IllegalArgumentException, not JSONException, so an unmapped
            // model ID escapes the catch below and fails the whole constructor.
            model = convertModel(model_int);
            int errorCode_int = main.getInt("errorCode");
            errorCode = convertPrinterStatus(errorCode_int);
            // JSONObject.isNull is true both for a missing key and for an explicit JSON null, so
            // either form leads to the else branch.
            if (!main.isNull("pBatteryStatus")) {
                JSONObject pBatteryStatus = main.getJSONObject("pBatteryStatus");
                batteryStatus = new PrinterBatteryStatus();
                // Unknown is passed as the fallback to the lookup, so a string that names no
                // Ternary constant uses that value rather than failing the parse.
                batteryStatus.batteryMounted = JNIUtil.EnumNoExceptionValueOf(
                        PrinterBatteryStatus.Ternary.class, pBatteryStatus.getString("batteryMounted"), PrinterBatteryStatus.Ternary.Unknown);
                batteryStatus.charging = JNIUtil.EnumNoExceptionValueOf(
                        PrinterBatteryStatus.Ternary.class, pBatteryStatus.getString("charging"), PrinterBatteryStatus.Ternary.Unknown);
                JSONObject chargeLevel = pBatteryStatus.getJSONObject("chargeLevel");
                // Fraction is an inner class of PrinterBatteryStatus, so it has to be created
                // through an existing batteryStatus instance with this qualified new.
                batteryStatus.chargeLevel = batteryStatus.new Fraction();
                batteryStatus.chargeLevel.max = chargeLevel.getInt("max");
                batteryStatus.chargeLevel.current = chargeLevel.getInt("current");
            } else {
                batteryStatus = null;
            }
            if (!main.isNull("pMediaInfo")) {
                JSONObject pMediaInfo = main.getJSONObject("pMediaInfo");
                mediaInfo = new MediaInfo();
                // The three enum fields of the media block use the same lookup, each with its
                // type's Unknown value as the fallback.
                mediaInfo.mediaType = JNIUtil.EnumNoExceptionValueOf(
                        MediaInfo.MediaType.class, pMediaInfo.getString("mediaType"), MediaInfo.MediaType.Unknown);
                mediaInfo.backgroundColor = JNIUtil.EnumNoExceptionValueOf(
                        MediaInfo.BackgroundColor.class, pMediaInfo.getString("backgroundColor"), MediaInfo.BackgroundColor.Unknown);
                mediaInfo.inkColor = JNIUtil.EnumNoExceptionValueOf(
                        MediaInfo.InkColor.class, pMediaInfo.getString("inkColor"), MediaInfo.InkColor.Unknown);
                mediaInfo.width_mm = pMediaInfo.getInt("width_mm");
                mediaInfo.height_mm  = pMediaInfo.getInt("height_mm");
                mediaInfo.isHeightInfinite = pMediaInfo.getBoolean("isHeightInfinite");
                // Either label-size field may be absent on its own. The value -1 marks "not
                // reported", so a printer that sends only "pPTLabelSize" = 5 ends up with
                // PTLabelSize_raw 5 and QLLabelSize_raw -1.
                if (!pMediaInfo.isNull("pPTLabelSize")) {
                    mediaInfo.PTLabelSize_raw = pMediaInfo.getInt("pPTLabelSize");
                } else {
                    mediaInfo.PTLabelSize_raw = -1;
                }
                if (!pMediaInfo.isNull("pQLLabelSize")) {
                    mediaInfo.QLLabelSize_raw = pMediaInfo.getInt("pQLLabelSize");
                } else {
                    mediaInfo.QLLabelSize_raw = -1;
                }
            } else {
                mediaInfo = null;
            }
        } catch (JSONException e) {
            assert(false) : e;
        }
    }
    /**
     * Looks up the PrinterInfo.Model constant for the numeric ID, then picks the PrinterModel
     * constant of the same name.
     */
    private PrinterModel convertModel(int model_int) {
        PrinterInfo.Model v3model = PrinterInfo.Model.valueFromID(model_int);
        switch (v3model) {
            case MW_140BT: return PrinterModel.MW_140BT;
            case MW_145BT: return PrinterModel.MW_145BT;
            case MW_260: return PrinterModel.MW_260;
            case PJ_522: return PrinterModel.PJ_522;
            case PJ_523: return PrinterModel.PJ_523;
            case PJ_520: return PrinterModel.PJ_520;
            case PJ_560: return PrinterModel.PJ_560;
            case PJ_562: return PrinterModel.PJ_562;
            case PJ_563: return PrinterModel.PJ_563;
            case PJ_622: return PrinterModel.PJ_622;
            case PJ_623: return PrinterModel.PJ_623;
            case PJ_662: return PrinterModel.PJ_662;
            case PJ_663: return PrinterModel.PJ_663;
            case RJ_4030: return PrinterModel.RJ_4030;
            case RJ_4040: return PrinterModel.RJ_4040;
            case RJ_3150: return PrinterModel.RJ_3150;
            case RJ_3050: return PrinterModel.RJ_3050;
            case QL_580N: return PrinterModel.QL_580N;
            case QL_710W: return PrinterModel.QL_710W;
            case QL_720NW: return PrinterModel.QL_720NW;
            case TD_2020: return PrinterModel.TD_2020;
            case TD_2120N: return PrinterModel.TD_2120N;
            case TD_2130N: return PrinterModel.TD_2130N;
            case PT_E550W: return PrinterModel.PT_E550W;
            case PT_P750W: return PrinterModel.PT_P750W;
            case TD_4100N: return PrinterModel.TD_4100N;
            case TD_4000: return PrinterModel.TD_4000;
            case PJ_762: return PrinterModel.PJ_762;
            case PJ_763: return PrinterModel.PJ_763;
            case PJ_773: return PrinterModel.PJ_773;
            case PJ_722: return PrinterModel.PJ_722;
            case PJ_723: return PrinterModel.PJ_723;
            case PJ_763MFi: return PrinterModel.PJ_763MFi;
            case MW_145MFi: return PrinterModel.MW_145MFi;
            case MW_260MFi: return PrinterModel.MW_260MFi;
            case PT_P300BT: return PrinterModel.PT_P300BT;
            case PT_E850TKW: return PrinterModel.PT_E850TKW;
            case PT_D800W: return PrinterModel.PT_D800W;
            case PT_P900W: return PrinterModel.PT_P900W;
            case PT_P950NW: return PrinterModel.PT_P950NW;
            case RJ_4030Ai: return PrinterModel.RJ_4030Ai;
            case PT_E800W: return PrinterModel.PT_E800W;
            case RJ_2030: return PrinterModel.RJ_2030;
            case RJ_2050: return PrinterModel.RJ_2050;
            case RJ_2140: return PrinterModel.RJ_2140;
            case RJ_2150: return PrinterModel.RJ_2150;
            case RJ_3050Ai: return PrinterModel.RJ_3050Ai;
            case RJ_3150Ai: return PrinterModel.RJ_3150Ai;
            case QL_800: return PrinterModel.QL_800;
            case QL_810W: return PrinterModel.QL_810W;
            case QL_820NWB: return PrinterModel.QL_820NWB;
            case QL_1100: return PrinterModel.QL_1100;
            case QL_1110NWB: return PrinterModel.QL_1110NWB;
            case QL_1115NWB: return PrinterModel.QL_1115NWB;
            case PT_P710BT: return PrinterModel.PT_P710BT;
            case PT_E500: return PrinterModel.PT_E500;
            case RJ_4230B: return PrinterModel.RJ_4230B;
            case RJ_4250WB: return PrinterModel.RJ_4250WB;
            case TD_4410D: return PrinterModel.TD_4410D;
            case TD_4420DN: return PrinterModel.TD_4420DN;
            case TD_4510D: return PrinterModel.TD_4510D;
            case TD_4520DN: return PrinterModel.TD_4520DN;
            case TD_4550DNWB: return PrinterModel.TD_4550DNWB;
            case MW_170: return PrinterModel.MW_170;
            case MW_270: return PrinterModel.MW_270;
            case PT_P715eBT: return PrinterModel.PT_P715eBT;
            case PT_P910BT: return PrinterModel.PT_P910BT;
            case RJ_3230B: return PrinterModel.RJ_3230B;
            case RJ_3250WB: return PrinterModel.RJ_3250WB;
            case PT_D410: return PrinterModel.PT_D410;
            case PT_D460BT: return PrinterModel.PT_D460BT;
            case PT_D610BT: return PrinterModel.PT_D610BT;
            case PJ_822: return PrinterModel.PJ_822;
            case PJ_823: return PrinterModel.PJ_823;
            case PJ_862: return PrinterModel.PJ_862;
            case PJ_863: return PrinterModel.PJ_863;
            case PJ_883: return PrinterModel.PJ_883;
            case TD_2030A: return PrinterModel.TD_2030A;
            case TD_2125N: return PrinterModel.TD_2125N;
            case TD_2125NWB: return PrinterModel.TD_2125NWB;
            case TD_2135N: return PrinterModel.TD_2135N;
            case TD_2135NWB: return PrinterModel.TD_2135NWB;
            case PT_E310BT: return PrinterModel.PT_E310BT;
            case PT_E510: return PrinterModel.PT_E510;
            case PT_E560BT: return PrinterModel.PT_E560BT;
            case TD_2310D_203: return PrinterModel.TD_2310D_203;
            case TD_2310D_300: return PrinterModel.TD_2310D_300;
            case TD_2320D_203: return PrinterModel.TD_2320D_203;
            case TD_2320D_300: return PrinterModel.TD_2320D_300;
            case TD_2320DF_203: return PrinterModel.TD_2320DF_203;
            case TD_2320DF_300: return PrinterModel.TD_2320DF_300;
            case TD_2320DSA_203: return PrinterModel.TD_2320DSA_203;
            case TD_2320DSA_300: return PrinterModel.TD_2320DSA_300;
            case TD_2350D_203: return PrinterModel.TD_2350D_203;
            case TD_2350D_300: return PrinterModel.TD_2350D_300;
            case TD_2350DF_203: return PrinterModel.TD_2350DF_203;
            case TD_2350DF_300: return PrinterModel.TD_2350DF_300;
            case TD_2350DSA_203: return PrinterModel.TD_2350DSA_203;
            case TD_2350DSA_300: return PrinterModel.TD_2350DSA_300;
            case TD_2350DFSA_203: return PrinterModel.TD_2350DFSA_203;
            case TD_2350DFSA_300: return PrinterModel.TD_2350DFSA_300;
            case PT_N25BT: return PrinterModel.PT_N25BT;
            case PT_P300BTz: return PrinterModel.PT_P300BTz;
            case UNSUPPORT: return PrinterModel.MW_140BT;
            // Any PrinterInfo.Model constant that has no case above ends up here, and the
            // exception passes up through the constructor.
            default: throw new IllegalArgumentException();
        }
    }
    /**
     * Looks up the PrinterInfo.ErrorCode constant for the numeric ID, then reduces it to the
     * smaller ErrorCode set of this class.
     */
    private ErrorCode convertPrinterStatus(int errorCode) {
        PrinterInfo.ErrorCode PrinterInfo_errorCode = PrinterInfo.ErrorCode.valueFromID(errorCode);
        // This doesn't use all of the possible errors in the v3 interface.
        switch (PrinterInfo_errorCode) {
            case ERROR_NONE: return ErrorCode.NoError;
            // Three different causes all become NoPaper: a missing cassette, unsupported media and
            // empty paper. For example, ERROR_UNSUPPORTED_MEDIA returns NoPaper, so callers cannot
            // tell these three apart after the mapping.
            case ERROR_NO_CASSETTE: case ERROR_UNSUPPORTED_MEDIA: case ERROR_PAPER_EMPTY: return ErrorCode.NoPaper;
            case ERROR_COVER_OPEN: return ErrorCode.CoverOpen;
            case ERROR_BUSY: return ErrorCode.Busy;
            case ERROR_PAPER_JAM: return ErrorCode.PaperJam;
            case ERROR_HIGH_VOLTAGE_ADAPTER: return ErrorCode.HighVoltageAdapter;
            case ERROR_BATTERY_EMPTY: return ErrorCode.BatteryEmpty;
            case ERROR_BATTERY_TROUBLE: return ErrorCode.BatteryTrouble;
            case ERROR_TUBE_EMPTY: return ErrorCode.TubeNotDetected;
            case ERROR_MOTOR_SLOW: return ErrorCode.MotorSlow;
            case ERROR_UNSUPPORTED_USB_CHARGER: return ErrorCode.UnsupportedCharger;
            case ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT: return ErrorCode.IncompatibleOptionalEquipment;
            case ERROR_SYSTEM_ERROR: return ErrorCode.SystemError;
            // Every code not named above, for example ERROR_OVERHEAT or ERROR_COMMUNICATION_ERROR,
            // becomes AnotherError.
            default: return ErrorCode.AnotherError;
        }
    }
}
