/*
 * Holds every option for one print job or printer connection as public mutable fields with fixed
 * defaults, plus the enums those fields use. Each enum constant carries an integer code that getId
 * returns within the package. Model, ErrorCode, Msg and PrinterSettingItem also map a code back to
 * a constant through valueFromID, which falls back to a fixed constant for unknown codes. The
 * constructor does nothing, so a new instance holds exactly the field initializer values until
 * callers assign fields or use the two setters.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

public class PrinterInfo {

    // Model
    public enum Model {
        /**
         * Codes are given explicitly rather than taken from ordinal(); they run 0 to 103 in
         * declaration order, except that no constant has 33, and UNSUPPORT is 255.
         */
        MW_140BT(0), MW_145BT(1), MW_260(2), PJ_522(3), PJ_523(4), PJ_520(5),
        PJ_560(6), PJ_562(7), PJ_563(8), PJ_622(9), PJ_623(10), PJ_662(11),
        PJ_663(12), RJ_4030(13), RJ_4040(14), RJ_3150(15), RJ_3050(16),
        QL_580N(17), QL_710W(18), QL_720NW(19), TD_2020(20), TD_2120N(21),
        TD_2130N(22), PT_E550W(23), PT_P750W(24), TD_4100N(25), TD_4000(26),
        PJ_762(27), PJ_763(28), PJ_773(29), PJ_722(30), PJ_723(31),
        PJ_763MFi(32), MW_145MFi(34), MW_260MFi(35),
        PT_P300BT(36), PT_E850TKW(37), PT_D800W(38), PT_P900W(39), PT_P950NW(40), RJ_4030Ai(41),
        PT_E800W(42), RJ_2030(43), RJ_2050(44), RJ_2140(45), RJ_2150(46), RJ_3050Ai(47),
        RJ_3150Ai(48), QL_800(49), QL_810W(50), QL_820NWB(51), QL_1100(52), QL_1110NWB(53),
        QL_1115NWB(54), PT_P710BT(55), PT_E500(56), RJ_4230B(57), RJ_4250WB(58), TD_4410D(59),
        TD_4420DN(60), TD_4510D(61), TD_4520DN(62), TD_4550DNWB(63), MW_170(64), MW_270(65),
        PT_P715eBT(66), PT_P910BT(67), RJ_3230B(68), RJ_3250WB(69), PT_D410(70), PT_D460BT(71),
        PT_D610BT(72), PJ_822(73), PJ_823(74), PJ_862(75), PJ_863(76), PJ_883(77), TD_2030A(78),
        TD_2125N(79), TD_2125NWB(80), TD_2135N(81), TD_2135NWB(82), PT_E310BT(83), PT_E510(84),
        PT_E560BT(85), TD_2310D_203(86), TD_2310D_300(87), TD_2320D_203(88), TD_2320D_300(89),
        TD_2320DF_203(90), TD_2320DF_300(91), TD_2320DSA_203(92), TD_2320DSA_300(93),
        TD_2350D_203(94), TD_2350D_300(95), TD_2350DF_203(96), TD_2350DF_300(97),
        TD_2350DSA_203(98), TD_2350DSA_300(99), TD_2350DFSA_203(100), TD_2350DFSA_300(101),
        PT_N25BT(102), PT_P300BTz(103), UNSUPPORT(255);

        int mId;

        Model(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code equals id.
         * For example, 34 gives MW_145MFi, 255 gives UNSUPPORT with no log, and 33 matches
         * nothing, so it is logged and also gives UNSUPPORT. Callers therefore cannot tell an
         * unknown code from a real UNSUPPORT.
         */
        static public Model valueFromID(int id) {
            for (Model model : Model.values()) {
                if (model.getId() == id) {
                    return model;
                }
            }
            // A miss is only logged at debug level under Printer.TAG and never thrown, so the
            // lookup always returns a non-null constant.
            Log.d(Printer.TAG, "no such Model object for the id: " + id);
            return UNSUPPORT;
        }
    }

    // Port Setting
    public enum Port {
        /**
         * Port has no valueFromID, so its codes only go from constant to integer, never back.
         */
        USB(1), BLUETOOTH(2), NET(4), BLE(8), FILE(255);

        int mId;

        Port(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public enum PaperSize {
        /**
         * Declaration order does not follow the codes, so ordinal() and getPaperId() differ. For
         * example, CUSTOM has ordinal 0 but code 254, and A4 has ordinal 3 but code 1.
         */
        CUSTOM(254), A7(6), A6(7), A4(1), A5(2), A5_LANDSCAPE(3),
        LETTER(4), LEGAL(5);

        int mPaperId;

        PaperSize(int id) {
            mPaperId = id;
        }

        int getPaperId() {
            return mPaperId;
        }
    }

    public static class Margin {
        /**
         * Both fields start at 0 with either constructor unless set, and they stay public and
         * mutable after construction.
         */
        public int left = 0, top = 0;

        public Margin() {
        }

        public Margin(int left, int top) {
            this.left = left;
            this.top = top;
        }
    }

    public enum Orientation {
        /**
         * Orientation, Rotation, PrintQuality, PrintMode, Halftone, Align and VAlign each number
         * their constants from 1 in declaration order and offer no reverse lookup.
         */
        PORTRAIT(1), LANDSCAPE(2);

        int mId;

        Orientation(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public enum Rotation {
        ROTATE_0(1), ROTATE_90(2), ROTATE_180(3), ROTATE_270(4);

        int mId;

        Rotation(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public enum PrintQuality {
        LOW_RESOLUTION(1), NORMAL(2), HIGH_RESOLUTION(3);

        int mId;

        PrintQuality(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public enum PrintMode {
        ORIGINAL(1), FIT_TO_PAGE(2), SCALE(3);

        int mId;

        PrintMode(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public enum Halftone {
        THRESHOLD(1), PATTERNDITHER(2), ERRORDIFFUSION(3);

        int mId;

        Halftone(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public enum Align {
        LEFT(1), CENTER(2), RIGHT(3);

        int mId;

        Align(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public enum VAlign {
        TOP(1), MIDDLE(2), BOTTOM(3);

        int mId;

        VAlign(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    /**
     * Connection defaults: a fresh instance targets PJ_663 over BLUETOOTH with both address
     * strings empty rather than null.
     */
    public Model printerModel = Model.PJ_663;
    public Port port = Port.BLUETOOTH;
    public String ipAddress = "";
    public String macAddress = "";
    public PaperSize paperSize = PaperSize.A4;
    /**
     * The index starts at -1, which is outside any array index, until a caller sets it.
     */
    public int labelNameIndex = -1;
    public Orientation orientation = Orientation.PORTRAIT;
    public int numberOfCopies = 1;
    public Halftone halftone = Halftone.PATTERNDITHER;
    public PrintMode printMode = PrintMode.FIT_TO_PAGE;
    public Align align = Align.LEFT;
    public VAlign valign = VAlign.TOP;
    /**
     * paperPosition reuses the horizontal Align enum and defaults to CENTER, while align defaults
     * to LEFT.
     */
    public Align paperPosition = Align.CENTER;
    /**
     * Each instance builds its own Margin, so changing one instance's margin fields does not
     * affect another instance.
     */
    public Margin margin = new Margin(0, 0);

    /**
     * Both cut flags default to true, while isHalfCut and isCutMark further down default to false.
     */
    public boolean isAutoCut = true;
    public boolean isCutAtEnd = true;
    public boolean mode9 = true;
    public boolean rawMode = false;
    public Rotation rotation = Rotation.ROTATE_0;
    public PrintQuality printQuality = PrintQuality.NORMAL;
    public boolean trimTapeAfterData = false;
    public int numberOfAutoCutPages = 1;
    public boolean isCutMark = false;
    public int labelMargin = 0;
    public String workPath = "";
    public boolean banishMargin = false;
    /**
     * All three bi-color enhancement values start at 0 and are plain ints with no range check
     * here.
     */
    public int biColorRedEnhancement = 0;
    public int biColorGreenEnhancement = 0;
    public int biColorBlueEnhancement = 0;
    public boolean customRecord = false;

    public boolean skipStatusCheck = false;

    // Roll case
    public enum PjRollCase {
        /**
         * Roll case codes run 1 to 5 in declaration order; rollPrinterCase below defaults to
         * PJ_ROLLCASE_OFF.
         */
        PJ_ROLLCASE_OFF(1),
        PJ_ROLLCASE_ON(2),
        PJ_ROLLCASE_WITH_ANTICURL(3),
        PJ_ROLLCASE_WITH_SHORTFEED(4),
        PJ_ROLLCASE_KEEPSETTING(5);

        int mId;

        PjRollCase(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    // PJ
    // Control Density
    public boolean pjCarbon = false;
    /**
     * pjDensity starts at 5 and pjCarbon at false; neither is checked or clamped in this class.
     */
    public int pjDensity = 5;

    public PjRollCase rollPrinterCase = PjRollCase.PJ_ROLLCASE_OFF;

    // Feed mode
    public enum PjFeedMode {
        /**
         * Feed mode codes run 1 to 4; the pjFeedMode field defaults to PJ_FEED_MODE_FIXEDPAGE,
         * code 2, not the first constant.
         */
        PJ_FEED_MODE_FREE(1),
        PJ_FEED_MODE_FIXEDPAGE(2),
        PJ_FEED_MODE_ENDOFPAGE(3),
        PJ_FEED_MODE_ENDOFPAGERETRACT(4);

        int mId;

        PjFeedMode(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public PjFeedMode pjFeedMode = PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;

    // Paper kind
    public enum PjPaperKind {
        /**
         * Paper kind codes run 1 to 3; pjPaperKind defaults to PJ_CUT_PAPER.
         */
        PJ_CUT_PAPER(1),
        PJ_ROLL(2),
        PJ_PERFORATED_ROLL(3);

        int mId;

        PjPaperKind(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }
    }

    public PjPaperKind pjPaperKind = PjPaperKind.PJ_CUT_PAPER;
    /**
     * forceStretchPrintableArea is a plain int starting at 0, not a boolean.
     */
    public int forceStretchPrintableArea = 0;
    // END PJ

    // Custom paper size
    public int customPaperWidth = 0;
    /**
     * Both custom dimensions and customFeed start at 0 and are not validated in this class.
     */
    public int customPaperLength = 0;

    public int customFeed = 0;

    public int rjDensity = 0;
    /**
     * The two density and speed values have separate defaults, rjDensity 0 and pjSpeed 2.
     */
    public int pjSpeed = 2;

    public boolean rotate180 = false;

    public boolean peelMode = false;

    public boolean mirrorPrint = false;

    public int thresholdingValue = 127;

    public boolean isHalfCut = false;
    public boolean isSpecialTape = false;

    /**
     * The field name is spelled timout; each PrinterInfo gets its own TimeoutSetting with that
     * class's defaults.
     */
    public TimeoutSetting timout = new TimeoutSetting();

    public boolean dashLine = false;

    /**
     * savePrnPath starts empty, and overwrite defaults to true.
     */
    public String savePrnPath = "";
    public boolean overwrite = true;

    public String customPaper = "";

    /**
     * Size-based custom paper; null when customPaper names a paper file instead.
     */
    public CustomPaperInfo customPaperInfo;

    /**
     * Local name of the Bluetooth LE printer to connect to.
     */
    public String localName = "";
    /**
     * scaleValue has no initializer, so it is 0.0 until assigned, and customPaperInfo above starts
     * as null.
     */
    public double scaleValue;

    // Error Code
    public enum ErrorCode {
        /**
         * Codes run without gaps from 1 to 52 in declaration order, so ERROR_NONE is 1, and 0 is
         * not a valid code.
         */
        ERROR_NONE(1), ERROR_NOT_SAME_MODEL(2),
        ERROR_BROTHER_PRINTER_NOT_FOUND(3), ERROR_PAPER_EMPTY(4),
        ERROR_BATTERY_EMPTY(5), ERROR_COMMUNICATION_ERROR(6),
        ERROR_OVERHEAT(7), ERROR_PAPER_JAM(8),
        ERROR_HIGH_VOLTAGE_ADAPTER(9), ERROR_CHANGE_CASSETTE(10),
        ERROR_FEED_OR_CASSETTE_EMPTY(11), ERROR_SYSTEM_ERROR(12),
        ERROR_NO_CASSETTE(13), ERROR_WRONG_CASSETTE_DIRECT(14),
        ERROR_CREATE_SOCKET_FAILED(15), ERROR_CONNECT_SOCKET_FAILED(16),
        ERROR_GET_OUTPUT_STREAM_FAILED(17), ERROR_GET_INPUT_STREAM_FAILED(18),
        ERROR_CLOSE_SOCKET_FAILED(19), ERROR_OUT_OF_MEMORY(20),
        ERROR_SET_OVER_MARGIN(21), ERROR_NO_SD_CARD(22),
        ERROR_FILE_NOT_SUPPORTED(23), ERROR_EVALUATION_TIMEUP(24),
        ERROR_WRONG_CUSTOM_INFO(25), ERROR_NO_ADDRESS(26),
        ERROR_NOT_MATCH_ADDRESS(27), ERROR_FILE_NOT_FOUND(28),
        ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL(29),
        ERROR_TEMPLATE_NOT_TRANS_MODEL(30), ERROR_COVER_OPEN(31),
        ERROR_WRONG_LABEL(32), ERROR_PORT_NOT_SUPPORTED(33),
        ERROR_WRONG_TEMPLATE_KEY(34), ERROR_BUSY(35),
        ERROR_TEMPLATE_NOT_PRINT_MODEL(36), ERROR_CANCEL(37),
        ERROR_PRINTER_SETTING_NOT_SUPPORTED(38), ERROR_INVALID_PARAMETER(39),
        ERROR_INTERNAL_ERROR(40), ERROR_TEMPLATE_NOT_CONTROL_MODEL(41),
        ERROR_TEMPLATE_NOT_EXIST(42), ERROR_OS_VERSION_NOT_SUPPORTED(43),
        ERROR_BUFFER_FULL(44), ERROR_TUBE_EMPTY(45), ERROR_MINIMUM_LENGTH_LIMIT(46),
        ERROR_WORKPATH_NOT_SET(47), ERROR_MOTOR_SLOW(48), ERROR_UNSUPPORTED_USB_CHARGER(49),
        ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT(50), ERROR_UNSUPPORTED_MEDIA(51), ERROR_BATTERY_TROUBLE(52);

        int mId;

        ErrorCode(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }

        /**
         * Scans values() for a matching code. An unknown id, including 0, is logged and mapped to
         * ERROR_INTERNAL_ERROR, so a result of ERROR_INTERNAL_ERROR may come from code 40 or from
         * any unmatched code.
         */
        static public ErrorCode valueFromID(int id) {
            for (ErrorCode errorCode : ErrorCode.values()) {
                if (errorCode.getId() == id) {
                    return errorCode;
                }
            }
            Log.d(Printer.TAG, "no such ErrorCode object for the id: " + id);
            return ERROR_INTERNAL_ERROR;
        }
    }

    // Message ID
    public enum Msg {
        /**
         * Codes run from 1 to 36 without gaps, and MESSAGE_ERROR is 255.
         */
        MESSAGE_START_COMMUNICATION(1), MESSAGE_START_CONNECT(2), MESSAGE_END_CONNECTED(3),
        MESSAGE_START_GET_OUTPUT_STREAM(4), MESSAGE_END_GET_OUTPUT_STREAM(5),
        MESSAGE_START_GET_INPUT_STREAM(6), MESSAGE_END_GET_INPUT_STREAM(7),
        MESSAGE_START_SEND_STATUS_REQUEST(8), MESSAGE_END_SEND_STATUS_REQUEST(9),
        MESSAGE_START_READ_PRINTER_STATUS(10), MESSAGE_END_READ_PRINTER_STATUS(11),
        MESSAGE_START_CREATE_DATA(12), MESSAGE_END_CREATE_DATA(13),
        MESSAGE_START_SEND_DATA(14), MESSAGE_END_SEND_DATA(15),
        MESSAGE_START_SEND_TEMPLATE(16), MESSAGE_END_SEND_TEMPLATE(17),
        MESSAGE_START_SOCKET_CLOSE(18), MESSAGE_END_SOCKET_CLOSE(19),
        MESSAGE_END_COMMUNICATION(20), MESSAGE_PRINT_COMPLETE(21),
        MESSAGE_PRINT_ERROR(22), MESSAGE_PAPER_EMPTY(23),
        MESSAGE_START_COOLING(24), MESSAGE_END_COOLING(25),
        MESSAGE_PREPARATION(26), MESSAGE_WAIT_PEEL(27),
        MESSAGE_START_UPDATE_BLUETOOTH_SETTING(28), MESSAGE_END_UPDATE_BLUETOOTH_SETTING(29),
        MESSAGE_START_GET_BLUETOOTH_SETTING(30), MESSAGE_END_GET_BLUETOOTH_SETTING(31),
        MESSAGE_START_GET_TEMPLATE_LIST(32), MESSAGE_END_GET_TEMPLATE_LIST(33),
        MESSAGE_START_REMOVE_TEMPLATE_LIST(34), MESSAGE_END_REMOVE_TEMPLATE_LIST(35),
        MESSAGE_CANCEL(36),
        MESSAGE_ERROR(255);

        int mId;

        Msg(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }

        /**
         * Any id outside 1 to 36 and 255 is logged and returns MESSAGE_ERROR, the same constant
         * that code 255 returns directly.
         */
        static public Msg valueFromID(int id) {
            for (Msg msg : Msg.values()) {
                if (msg.getId() == id) {
                    return msg;
                }
            }
            Log.d(Printer.TAG, "no such Msg object for the id: " + id);
            return MESSAGE_ERROR;
        }
    }

    // Printer Setting Item
    public enum PrinterSettingItem {
        /**
         * Codes have gaps: 3, 4, 12 to 25, 32 and 33 have no constant, and UNSUPPORT is 255.
         */
        NET_BOOTMODE(1), NET_INTERFACE(2), NET_IPV4_BOOTMETHOD(5),
        NET_STATIC_IPV4ADDRESS(6), NET_SUBNETMASK(7), NET_GATEWAY(8),
        NET_DNS_IPV4_BOOTMETHOD(9), NET_PRIMARY_DNS_IPV4ADDRESS(10),
        NET_SECOND_DNS_IPV4ADDRESS(11), NET_NODENAME(26),
        WIRESSDIRECT_KEY_CREATE_MODE(27), WIRESSDIRECT_SSID(28),
        WIRESSDIRECT_NETWORK_KEY(29), BT_ISDISCOVERABLE(30), BT_DEVICENAME(31),
        BT_BOOTMODE(34), PRINTER_PAWEROFFTIME(35),
        PRINTER_PAWEROFFTIME_BATTERY(36), PRINT_JPEG_HALFTONE(37),
        PRINT_JPEG_SCALE(38), PRINT_DENSITY(39), PRINT_SPEED(40),
        UNSUPPORT(255);

        int mId;

        PrinterSettingItem(int id) {
            mId = id;
        }

        int getId() {
            return mId;
        }

        /**
         * Same linear scan as the other lookups; for example, valueFromID(3) hits a gap, is logged
         * and returns UNSUPPORT.
         */
        static public PrinterSettingItem valueFromID(int id) {
            for (PrinterSettingItem item : PrinterSettingItem.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            Log.d(Printer.TAG, "no such PrinterSettingItem object for the id: " + id);
            return UNSUPPORT;
        }
    }

    /**
     * Does no work, so every default comes from the field initializers above.
     */
    public PrinterInfo() {

    }

    /**
     * Stores the given reference as is, with no null check and no copy, so later changes to the
     * passed object show through this field.
     */
    public void setCustomPaperInfo(CustomPaperInfo customPaperInfo) {
        this.customPaperInfo = customPaperInfo;
    }

    /**
     * Has the same effect as assigning the public localName field directly; null is accepted.
     */
    public void setLocalName(String localName) {
        this.localName = localName;
    }
}
