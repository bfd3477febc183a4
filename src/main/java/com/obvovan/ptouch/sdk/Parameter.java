package com.obvovan.ptouch.sdk;

/**
 * Parameterクラス<br>
 * <br>
 */
public class Parameter {

	/**画像データのタイプ*/
	public static final int DATATYPE_IMAGE = 0;
	public static final int DATATYPE_PRN = 1;
	public static final int DATATYPE_TEMPLATE = 2;
	public static final int DATATYPE_BINARY = 3;
	public static final int DATATYPE_PDF = 4;
	
	/**バイトオーダー*/
	public static final int BIG_ENDIAN = 0;
	public static final int LITTLE_ENDIAN = 1;

	/**Max writable size for non-M9 models*/
	public static final int WRITE_SIZE_MAX_DEF = 1000;

	/**Max writable size for M9 models*/
	public static final int WRITE_SIZE_M9_MAX = 661;
	
	/**WorkFile関連のエラーコード*/		
	public static final int OUT_OF_MEMORY = 1;
	public static final int SET_OVER_MARGIN = 2;
	public static final int CREATE_RGB_FILE = 3;
	public static final int CREATE_ONE_BIT_BITMAP = 4;
	public static final int WRONG_PDF = 5;
	public static final int WRONG_CUSTOM = 6;

	/**モデル名**/
	static PrinterInfo.Model mPrinter = PrinterInfo.Model.PJ_663;

	/**ポートタイプ**/
	static PrinterInfo.Port mPort = PrinterInfo.Port.BLUETOOTH;

	/**IPアドレス**/
	static String mIpAddress = "";

	/**MACアドレス**/
	static String mMacAddress = "";

	/**プリント用紙のサイズ**/
	static PrinterInfo.PaperSize mPaperSize = PrinterInfo.PaperSize.A4;

	/**印字の向き**/
	static PrinterInfo.Orientation mOrientation = PrinterInfo.Orientation.PORTRAIT;

	/**印刷部数**/
	static int mNumberOfCopies = 1;

	/**ハーフトーンメソッドレベル**/
	static PrinterInfo.Halftone mHalfToning = PrinterInfo.Halftone.PATTERNDITHER;

	/**プリントモード設定**/
	static PrinterInfo.PrintMode mPrintMode = PrinterInfo.PrintMode.FIT_TO_PAGE;

	/**印字位置(横)**/
	static PrinterInfo.Align mAlign = PrinterInfo.Align.LEFT;

	/**印字位置(縦)**/
	static PrinterInfo.VAlign mVAlign = PrinterInfo.VAlign.TOP;

	/**余白(Pixel)**/
	static PrinterInfo.Margin mMargin = new PrinterInfo.Margin(0,0);

	/**一回に送れるデータのサイズの上限 (M9シリーズ以外用)**/
	static int mWriteSizeMax = WRITE_SIZE_MAX_DEF;

	/**カーボンモード設定**/
	static boolean mPjCarbon = false;

	/**プリントの濃さ設定(汚れモード)**/
	static int mPjDensity = 5;

	/**紙送り方法設定 (汚れモード)**/
	static PrinterInfo.PjFeedMode mPjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;

	/**予約モード **/
	static boolean mMode9 = false;

	/**カスタム用紙用 紙幅 (用紙サイズをカスタムにした時のみ有効)**/
	static int mCustomPaperWidth = 0;

	/**カスタム用紙用 紙長さ(用紙サイズをカスタムにした時のみ有効)**/
	static int mCustomPaperLength = 0;

	/**カスタム用紙用 送り長さ(用紙サイズをカスタムにした時のみ有効)**/
	static int mCustomFeed = 0;

	/**リアルタイムトランスファ設定(濃度設定)**/
	static int mRjDensity = 0;

	/**
	 * Kept apart from mMacAddress, so setting one never changes the other.
	 */
	static String mMacAddressBySDK = "";

	static boolean mRotate180 = false;
	
	static boolean mPeelMode = false;  
	
	/**
	 * These label and head defaults are static values used until something else assigns them; no
	 * setter in this class changes them.
	 */
	static int mHeadPinNum = 720;
	
	static int mLabelWidth = 17;
	
	static int mLabelLength = 54;
	
	static int mImageAreaWidth = 165;

	static int mImageAreaLength = 566;

	static int mPinOffsetLeft = 555;

	static int mPinOffsetRight = 0;

	static int mPhysicalOffsetX = 18;

	static int mPhysicalOffsetY = 35;

	/**
	 * Kept as a byte, so values above 127 would be stored as negative numbers.
	 */
	static byte mLabelType = 11;

	static boolean mIsAutoCut = true;

	static boolean mIsEndCut = true;
	
	/**
	 * モデル名を設定する
	 * @param modelName モデル名
	 */
	public void setModel(PrinterInfo.Model modelName) {
		mPrinter = modelName;
	}

	/**
	 * モデル名を取得する.
	 * @return Model モデル名
	 */
	public PrinterInfo.Model getModel() {
		return mPrinter;
	}

	/**
	 * ポート名を設定する
	 * @param portName ポート名
	 */
	public void setPort(PrinterInfo.Port portName) {
		mPort = portName;
	}

	/**
	 * ポート名を取得する.
	 * @return Port ポート名
	 */
	public PrinterInfo.Port getPort() {
		return mPort;
	}

	/**
	 * IPアドレスを設定する
	 * @param ipAddress IPアドレス
	 */
	public void setIpAddress(String ipAddress) {
		mIpAddress = ipAddress;
	}

	/**
	 * IPアドレスを取得する.
	 * @return String IPアドレス
	 */
	public String getIpAddress() {
		return mIpAddress;
	}

	/**
	 * MACアドレスを設定する
	 * @param macAddress MACアドレス
	 */
	public void setMacAddress(String macAddress) {
		mMacAddress = macAddress;
	}

	/**
	 * MACアドレス名を取得する.
	 * @return String MACアドレス
	 */
	public String getMacAddress() {
		return mMacAddress;
	}

	/**
	 * プリント用紙のサイズを設定する
	 * @param sizeName プリント用紙のサイズ名
	 */
	public void setPaperSize( PrinterInfo.PaperSize sizeName) {
		mPaperSize = sizeName;
	}

	/**
	 * プリント用紙のサイズを取得する.
	 * @return PaperSize プリント用紙のサイズ名
	 */
	public PrinterInfo.PaperSize getPaperSize() {
		return mPaperSize;
	}

	/**
	 * 印字の向きを設定する
	 * @param orientationType 印字の向き
	 */
	public void setOrientation(PrinterInfo.Orientation orientationType) {
		mOrientation = orientationType;
	}

	/**
	 * 印字の向きを取得する.
	 * @return Orientation 印字の向き
	 */
	public PrinterInfo.Orientation getOrientation() {
		return mOrientation;
	}

	/**
	 * 印刷部数を設定する
	 * @param copyNum 印刷部数
	 */
	public void setNumberOfCopies(int copyNum) {
		mNumberOfCopies =copyNum;
	}

	/**
	 * 印刷部数を取得する.
	 * @return int 印刷部数
	 */
	public int getNumberOfCopies() {
		return mNumberOfCopies;
	}

	/**
	* ハーフトーンメソッドレベルを設定する
	* @param HalfToning ハーフトーンメソッドレベル
	*/
	public void setHalftone (PrinterInfo.Halftone HalfToning) {
		mHalfToning = HalfToning;
	}

	/**
	 * ハーフトーンメソッドレベルを取得する.
	 * @return Halftone ハーフトーンメソッドレベル
	 */
	public PrinterInfo.Halftone getHalftone () {
		return mHalfToning;
	}

	/**
	 * プリントモードを設定する
	 * @param pMode プリントモード
	 */
	public void setPrintMode(PrinterInfo.PrintMode pMode) {
		mPrintMode =pMode;
	}

	/**
	 * プリントモードを取得する.
	 * @return PrintMode 印刷モード
	 */
	public PrinterInfo.PrintMode getPrintMode() {
		return mPrintMode;
	}

	/**
	 * 印字位置(横)を設定する
	 * @param align 印字位置(横)
	 */
	public void setAlign(PrinterInfo.Align align) {
		mAlign = align;
	}

	/**
	 * 印字位置(横)を取得する.
	 * @return Align 印字位置(横)
	 */
	public PrinterInfo.Align getAlign() {
		return mAlign;
	}

	/**
	 * 印字位置(縦)を設定する
	 * @param valign 印字位置(縦)
	 */
	public void setVAlign(PrinterInfo.VAlign valign) {
		mVAlign = valign;
	}

	/**
	 * 印字位置(縦)を取得する.
	 * @return VAlign 印字位置(縦)
	 */
	public PrinterInfo.VAlign getVAlign() {
		return mVAlign;
	}

	/**
	 * 余白(Pixel)を設定する
	 * @param margin 余白(Pixel)
	 */
	public void setMargin(PrinterInfo.Margin margin) {
		mMargin = margin;
	}

	/**
	 * 余白(Pixel)を取得する.
	 * @return Margin 余白(Pixel)
	 */
	public PrinterInfo.Margin getMargin() {
		return mMargin;
	}

	/**
	 * カーボンモードを設定する
	 * @param isCarbon カーボンモード
	 */
	public void setPjCarbon(boolean isCarbon) {
		mPjCarbon = isCarbon;
	}

	/**
	 * カーボンモードを取得する.
	 * @return boolean カーボンモード
	 */
	public boolean getPjCarbon() {
		return mPjCarbon;
	}

	/**
	 * プリントの濃さを設定する (汚れモード用)
	 * @param density プリントの濃さ
	 */
	public void setPjDensity(int density) {
		mPjDensity = density;
	}

	/**
	 * プリントの濃さを取得する. (汚れモード用)
	 * @return int プリントの濃さ
	 */
	public int getPjDensity() {
		return mPjDensity;
	}

	/**
	 * 汚れモードでの紙送り方法を設定する
	 * @param feedMode 紙送り方法
	 */
	public void setPjFeedMode(PrinterInfo.PjFeedMode feedMode) {
		mPjFeedMode = feedMode;
	}

	/**
	 * 汚れモードでの紙送り方法を取得する.
	 * @return PjFeedMode 紙送り方法
	 */
	public PrinterInfo.PjFeedMode getPjFeedMode() {
		return mPjFeedMode;
	}

	/**
	 * 余白(左)を設定する
	 * @param leftMargin 余白(左)
	 */
	public void setLeftMargin(int leftMargin) {
		mMargin.left = leftMargin;
	}

	/**
	 * 余白(左)を取得する.
	 * @return int 余白(左)
	 */
	public int getLeftMargin() {
		return mMargin.left;
	}

	/**
	 * 余白(上)を設定する
	 * @param topMargin 余白(上)
	 */
	public void setTopMargin(int topMargin) {
		mMargin.top = topMargin;
	}

	/**
	 * 余白(上)を取得する.
	 * @return int 余白(上)
	 */
	public int getTopMargin() {
		return mMargin.top;
	}

	public void setMode9(boolean isMode9) {
		mMode9 = isMode9;
	}

	public void setCustomPaperWidth(int Width) {
		mCustomPaperWidth = Width;
	}

	public int getCustomPaperWidth() {
		return mCustomPaperWidth;
	}

	public void setCustomPaperLength(int Length) {
		mCustomPaperLength = Length;
	}

	public int getCustomPaperLength() {
		return mCustomPaperLength;
	}

	public void setCustomFeed(int Length) {
		mCustomFeed = Length;
	}

	public int getCustomFeed() {
		return mCustomFeed;
	}
	
	public void setRjDensity(int density) {
		mRjDensity = density;
	}

	public int getRjDensity() {
		return mRjDensity;
	}

	public void setMacAddressBySDK(String macAddress) {
		mMacAddressBySDK = macAddress;
	}

	public String getMacAddressBySDK() {
		return mMacAddressBySDK;
	}

	public boolean isRotate180() {
		return mRotate180;
	}
	
	public void setRotate180(boolean rotate180) {
		mRotate180 = rotate180;
	}
	public boolean isPeelMode() {
		return mPeelMode;
	}
	
	public void setPeelMode(boolean peelMode) {
		mPeelMode = peelMode;
	}
}
