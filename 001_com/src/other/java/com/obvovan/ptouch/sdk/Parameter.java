/*
 * Holds the print settings for the printer SDK in static fields behind instance getters and
 * setters, so every Parameter instance reads and writes one shared set of values. A new Parameter
 * does not reset anything: it sees whatever the last writer stored, and the field initializers
 * apply only once, when the class loads. Those initializers give the starting configuration: a
 * PJ_663 over Bluetooth, A4 portrait, one copy, fit-to-page and pattern-dither halftone. The
 * constants at the top supply codes for data types, byte order, write-size limits and
 * image-preparation errors.
 */
package com.obvovan.ptouch.sdk;

public class Parameter {

    //Public constructor
    public Parameter() {
    }

// ---- class variables ----

    public static final int DATATYPE_IMAGE = 0x00;
    /**
     * With DATATYPE_IMAGE above, these form ten consecutive int codes from 0x00 to 0x09; they are
     * plain ints, so any int can be passed where one of them is expected.
     */
    public static final int DATATYPE_PRN = 0x01;
    public static final int DATATYPE_TEMPLATE = 0x02;
    public static final int DATATYPE_BINARY = 0x03;
    public static final int DATATYPE_PDF = 0x04;
    public static final int DATATYPE_TEMPLATE_LIST = 0x05;
    public static final int DATATYPE_UPDATE_BLUETOOTH_SETTING = 0x06;
    public static final int DATATYPE_GET_BLUETOOTH_SETTING = 0x07;
    public static final int DATATYPE_REMOVE_TEMPLATE = 0x08;
    public static final int DATATYPE_BINARY_NO_MESSAGE = 0x09;

    /**
     * Two byte-order codes, 0 and 1, kept as ints rather than an enum.
     */
    public static final int BIG_ENDIAN = 0x00;
    public static final int LITTLE_ENDIAN = 0x01;

    /**
     * 1000 is the default write-size limit and seeds mWriteSizeMax below; the label, Bluetooth
     * adapter and M9 limits are smaller alternatives (64, 32 and 661) that no setter in this class
     * applies.
     */
    public static final int WRITE_SIZE_MAX_DEF = 1000;
    public static final int WRITE_SIZE_LABEL_MAX_DEF = 64;
    public static final int WRITE_SIZE_BLUETOOTH_ADAPTER_MAX_DEF = 32;
    public static final int WRITE_SIZE_M9_MAX = 661;

    /**
     * Image-preparation error codes run from 1 to 6; no name here is given the value 0.
     */
    public static final int OUT_OF_MEMORY = 0x01;
    public static final int SET_OVER_MARGIN = 0x02;
    public static final int CREATE_RGB_FILE = 0x03;
    public static final int CREATE_ONE_BIT_BITMAP = 0x04;
    public static final int WRONG_PDF = 0x05;
    public static final int WRONG_CUSTOM = 0x06;

// ---- Public property ----

    //Model
    public void setModel(PrinterInfo.Model modelName) {
        // Writes a static field, so the model changes for every Parameter instance, including ones
        // created earlier.
        mPrinter = modelName;
    }

    public PrinterInfo.Model getModel() {
        return mPrinter;
    }

    //Port
    public void setPort(PrinterInfo.Port portName) {
        // Like every setter here, this stores the value as given with no null or range check.
        mPort = portName;
    }

    public PrinterInfo.Port getPort() {
        return mPort;
    }

    //PrinterIPAddress
    public void setIpAddress(String ipAddress) {
        // The IP address starts as an empty string and is stored without any format check.
        mIpAddress = ipAddress;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    //PrinterMACAddress
    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    //PaperSize
    public void setPaperSize(PrinterInfo.PaperSize sizeName) {
        // The paper size is stored independently of the custom width and length fields further
        // down; nothing here links them.
        mPaperSize = sizeName;
    }

    public PrinterInfo.PaperSize getPaperSize() {
        return mPaperSize;
    }

    //PaperOrientation
    public void setOrientation(PrinterInfo.Orientation orientationType) {
        mOrientation = orientationType;
    }

    public PrinterInfo.Orientation getOrientation() {
        return mOrientation;
    }

    //NumberOfCopies
    public void setNumberOfCopies(int copyNum) {
        // There is no range check, so a copy count of zero or below is stored unchanged.
        mNumberOfCopies = copyNum;
    }

    public int getNumberOfCopies() {
        return mNumberOfCopies;
    }

    //Halftone
    public void setHalftone(PrinterInfo.Halftone HalfToning) {
        mHalfToning = HalfToning;
    }

    public PrinterInfo.Halftone getHalftone() {
        return mHalfToning;
    }

    //PrintMode
    public void setPrintMode(PrinterInfo.PrintMode pMode) {
        mPrintMode = pMode;
    }

    public PrinterInfo.PrintMode getPrintMode() {
        return mPrintMode;
    }

    //Align
    public void setAlign(PrinterInfo.Align align) {
        mAlign = align;
    }

    public PrinterInfo.Align getAlign() {
        return mAlign;
    }

    //AutoCut
    public void setAutoCut(Boolean isAutoCut) {
        // The Boolean argument is unboxed into a primitive field, so passing null throws a
        // NullPointerException here.
        mIsAutoCut = isAutoCut;
    }

    public boolean getAutoCut() {
        return mIsAutoCut;
    }

    //EndCut
    public void setEndCut(Boolean isEndCut) {
        // Same unboxing as setAutoCut: a null argument throws a NullPointerException.
        mIsEndCut = isEndCut;
    }

    public boolean getEndCut() {
        return mIsEndCut;
    }

    //PaperPosition
    public void setPaperPosition(PrinterInfo.Align pos) {
        // Shares the PrinterInfo.Align type with setAlign but writes a separate field, whose
        // default is CENTER rather than LEFT.
        mPaperPosition = pos;
    }

    public PrinterInfo.Align getPaperPosition() {
        return mPaperPosition;
    }

    //VAlign
    public void setVAlign(PrinterInfo.VAlign valign) {
        mVAlign = valign;
    }

    public PrinterInfo.VAlign getVAlign() {
        return mVAlign;
    }

    //Margin
    public void setMargin(PrinterInfo.Margin margin) {
        // Stores the caller's Margin object itself, so later setLeftMargin or setTopMargin calls
        // change that same object, and any change the caller makes to it shows here.
        mMargin = margin;
    }

    public PrinterInfo.Margin getMargin() {
        return mMargin;
    }

    //Carbon setting
    public void setPjCarbon(boolean isCarbon) {
        mPjCarbon = isCarbon;
    }

    public boolean getPjCarbon() {
        return mPjCarbon;
    }

    //Density setting
    public void setPjDensity(int density) {
        // The PJ density starts at 5, and any int is accepted.
        mPjDensity = density;
    }

    public int getPjDensity() {
        return mPjDensity;
    }

    //Feed Mode Setting
    public void setPjFeedMode(PrinterInfo.PjFeedMode feedMode) {
        mPjFeedMode = feedMode;
    }

    public PrinterInfo.PjFeedMode getPjFeedMode() {
        return mPjFeedMode;
    }

    //Left margin setting
    public void setLeftMargin(int leftMargin) {
        // Mutates the shared Margin in place instead of replacing it; if setMargin(null) ran
        // earlier, this throws a NullPointerException.
        mMargin.left = leftMargin;
    }

    public int getLeftMargin() {
        return mMargin.left;
    }

    //Top margin setting
    public void setTopMargin(int topMargin) {
        // Changes only the top value; the left value of the same Margin object is left as it was.
        mMargin.top = topMargin;
    }

    public int getTopMargin() {
        return mMargin.top;
    }

    //Mode9
    public void setMode9(boolean isMode9) {
        // There is no getter for this flag in this class; PjStatus.checkStatus also writes it from
        // byte 15 of the printer's status reply.
        mMode9 = isMode9;
    }

    //Custom paper width setting
    public void setCustomPaperWidth(int Width) {
        // The custom width, length and feed all start at 0, and any int is stored unchanged.
        mCustomPaperWidth = Width;
    }

    public int getCustomPaperWidth() {
        return mCustomPaperWidth;
    }

    //Custom label length setting
    public void setCustomPaperLength(int Length) {
        mCustomPaperLength = Length;
    }

    public int getCustomPaperLength() {
        return mCustomPaperLength;
    }

    //Custom feed setting
    public void setCustomFeed(int Length) {
        mCustomFeed = Length;
    }

    public int getCustomFeed() {
        return mCustomFeed;
    }

    //RjDensity
    public void setRjDensity(int density) {
        // Separate from mPjDensity, with its own default of 0.
        mRjDensity = density;
    }

    public int getRjDensity() {
        return mRjDensity;
    }

    // Mac address set by the SDK
    public void setMacAddressBySDK(String macAddress) {
        // Kept apart from mMacAddress, so an address recorded by the SDK does not overwrite the
        // one the caller set.
        mMacAddressBySDK = macAddress;
    }

    public String getMacAddressBySDK() {
        return mMacAddressBySDK;
    }

    // Rotate 180 degrees
    public boolean isRotate180() {
        return mRotate180;
    }

    public void setRotate180(boolean rotate180) {
        // Like the peel and mirror flags below, this starts false and is shared by every instance.
        this.mRotate180 = rotate180;
    }

    public boolean isPeelMode() {
        return mPeelMode;
    }

    public void setPeelMode(boolean peelMode) {
        this.mPeelMode = peelMode;
    }

    /**
     * Set up mirror print
     *
     * @param isMirrorPrint mirror print setting value
     */
    public void setMirrorPrint(boolean isMirrorPrint) {
        this.mMirrorPrint = isMirrorPrint;
    }

    /**
     * Get mirror print
     *
     * @return true/false
     */
    public boolean isMirrorPrint() {
        return mMirrorPrint;
    }

// ---- Protected property ----

    //PrinterModel
    public static PrinterInfo.Model mPrinter = PrinterInfo.Model.PJ_663;

    //PrinterPort
    static PrinterInfo.Port mPort = PrinterInfo.Port.BLUETOOTH;

    //PrinterIPAddress
    static String mIpAddress = "";

    //PrinterMACAddress
    static String mMacAddress = "";

    //PaperSize
    static PrinterInfo.PaperSize mPaperSize = PrinterInfo.PaperSize.A4;

    //PaperOrientation
    static PrinterInfo.Orientation mOrientation = PrinterInfo.Orientation.PORTRAIT;

    //NumberOfCopies
    static int mNumberOfCopies = 1;

    //Halftone
    static PrinterInfo.Halftone mHalfToning = PrinterInfo.Halftone.PATTERNDITHER;

    //PrintMode
    static PrinterInfo.PrintMode mPrintMode = PrinterInfo.PrintMode.FIT_TO_PAGE;

    //Align
    static PrinterInfo.Align mAlign = PrinterInfo.Align.LEFT;

    //PaperPosition
    static PrinterInfo.Align mPaperPosition = PrinterInfo.Align.CENTER;

    //VAlign
    static PrinterInfo.VAlign mVAlign = PrinterInfo.VAlign.TOP;

    //Margin
    static PrinterInfo.Margin mMargin = new PrinterInfo.Margin(0, 0);

    /**
     * The maximum bytes per write starts at the 1000 default; no setter in this class changes it.
     */
    static int mWriteSizeMax = WRITE_SIZE_MAX_DEF;

    //Carbon flag for PJ
    static boolean mPjCarbon = false;

    //Density for PJ
    static int mPjDensity = 5;

    //Feed mode for PJ
    static PrinterInfo.PjFeedMode mPjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;

    //Mode9
    static boolean mMode9 = false;

    //Custom paper width
    static int mCustomPaperWidth = 0;

    //Custom label length
    static int mCustomPaperLength = 0;

    //Custom feed
    static int mCustomFeed = 0;

    //RjDensity
    static int mRjDensity = 0;

    // Mac address set by the SDK
    static String mMacAddressBySDK = "";

    // Rotate 180 degrees
    static boolean mRotate180 = false;

    // Peel mode
    static boolean mPeelMode = false;

    //Mirror print
    static boolean mMirrorPrint = false;

    /**
     * These tape, head and label geometry defaults have no accessors in this class, so only code
     * in the same package can read or change them.
     */
    static boolean mIsHalfCut = false;
    static boolean mIsSpecialTape = false;
    static int mHeadPinNum = 720;

    /**
     * The integer label size and the float paper size start equal, at 17 and 54, but nothing here
     * keeps the two pairs in step when one of them changes.
     */
    static int mLabelWidth = 17;
    static int mLabelLength = 54;

    static float mPaperWidth = 17.0f;
    static float mPaperLength = 54.0f;

    static int mImageAreaWidth = 165;
    static int mImageAreaLength = 566;

    static int mPinOffsetLeft = 555;
    static int mPinOffsetRight = 0;

    static int mPhysicalOffsetX = 18;
    static int mPhysicalOffsetY = 35;

    static byte mLabelType = 11;

    /**
     * Both cut flags default to true; the setters and getters above read and write these fields.
     */
    static boolean mIsAutoCut = true;
    static boolean mIsEndCut = true;
}
