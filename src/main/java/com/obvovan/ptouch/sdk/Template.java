/*
 * Loads printer template files (.pd3, .blf, or a zip of them) and checks them against a 32-byte
 * printer status reply before transfer. A caller stores the status with setStatusData, then calls
 * fileOpen, which reads the file into templateBuff. For .pd3 files, fileOpen also splits the
 * buffer into header and data and compares the model code with the status; .blf files are checked
 * later by blfModelCheck. unzipFile extracts archives into WORK_PATH and records the paths, and
 * tempFileDelete clears that folder. Failures return false and leave a code for getError; the key
 * used by keyMatch is static and shared by every instance.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Template{
	
	private PrinterInfo.ErrorCode mError = PrinterInfo.ErrorCode.ERROR_NONE;
	/**
	 * Holds the last status reply; versionCheck, checkTrans, byteArrayToInt and pd3modelCheck all
	 * read fixed offsets in it.
	 */
	private byte[] mStatus = new byte[32];
	private byte[] templateBuff;				//data読込用バッファ
	private byte[] templateHeader;				//ヘッダー
	private byte[] templateData;				//データ部
	private int dataSize;						//データ部サイズ

	/**
	 * Evaluated once, when the class loads, from the external storage root.
	 */
	public static final String WORK_PATH = Environment.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk" + "/template";

	ArrayList<String> pd3FileList = new ArrayList<String>();
	
	/**
	 * Static, so a key set through any instance applies to all instances.
	 */
	private static int mKey = 0;
	private static byte bKey = 0;
	public static final int KEY_MAX = 99;
	public static final int FILE_HEADER_NUMBER = 2;
	public static final int FILE_HEADER_SIZE_64 = 64;
	public static final int FILE_HEADER_SIZE_128 = 128;
	private int fileHeaderSize;
	public static final int WRITE_BLOCK_SIZE = 200;
	public static final byte[] INIT_COMMAND = {0x1B, 0x69, 'F', 'I'};
	public static final byte[] FILE_STATUS_COMMAND = {0x1B, 0x69, 'F', 'S'};
	public static final byte[] DOWNLOAD_COMMAND = {0x1B, 0x69, 'F', 'D'};
	public static final byte[] FIRM_VERSION_COMMAND = {0x1B, 0x69, 'a', 0x1, 0x1B, 0x69, 'X', 'S'};

	/*
	 * Error取得処理
	 */
	public PrinterInfo.ErrorCode getError() {
		return mError;
	}
	
	/*
	 * Statusデータ取得
	 */
	public void setStatusData(byte[] data){
		
		Arrays.fill(mStatus, (byte)0);
		
		// Only the first 32 bytes of data are copied, so data must be at least 32 bytes long or
		// arraycopy throws.
		System.arraycopy(data, 0, mStatus, 0, 32);

	}

	/*
	 * ファイルリスト取得コマンド送信
	 */
	public boolean fileListCmd(OutputStream _dout){
		boolean bRet = true;
		byte[] command = {0x1B, 0x69, 'F', 'L', 0x00};
		
		try {
			_dout.write(command);
			_dout.flush();
		}catch (IOException e){
			bRet = false;
		}
		
		// Pauses 100 ms after sending, whether or not the write succeeded; this resolves to the
		// int overload below, not Object.wait.
		wait(100);

		return bRet;
	}
	
	/*
	 * int型をbyte型に変換
	 */
	public byte[] intToByteArray(int data) {
		byte[] b = new byte[4];
		// Only the low 8 bits are kept, and the other three bytes are always zero; for example,
		// 300 gives {0x2C, 0, 0, 0}.
		b[0] = (byte) (data & 0xff);
		b[1] = 0;
		b[2] = 0;
		b[3] = 0;
		return b;
	}

	/*
	 * byte型をint型に変換
	 */
	public int byteArrayToInt() {
		int data = 0;
		byte[] b = new byte[4];
		// Status bytes 24..27 are read as a little-endian int; for example, bytes 24=0x10,
		// 25=0x02, 26=0 and 27=0 give 0x210 = 528.
		b[0] = mStatus[27];
		b[1] = mStatus[26];
		b[2] = mStatus[25];
		b[3] = mStatus[24];
		data = (b[0] & 0xff);
		data <<= 8;
		data |= (b[1] & 0xff);
		data <<= 8;
		data |= (b[2] & 0xff);
		data <<= 8;
		data |= (b[3] & 0xff);

		return data;
	}
	
	
	/*
	 * 転送結果チェック
	 */
	public boolean checkTrans(){
		
		if(mStatus[18] != 1){
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
		
		
		return true;
	}
	
	/*
	 * バージョンチェック
	 */
	public boolean versionCheck(){

		try {

			byte[] buf = new byte[4];
			
			// A status byte 21 of 'A' passes without the version test; otherwise bytes 27..30 are
			// parsed as decimal text, so "1.07" passes and "1.06" sets the error.
			if (mStatus[21] == 'A') {
				return true;
			} else {
				System.arraycopy(mStatus, 27, buf,  0, buf.length);
				String strVer = new String(buf,"UTF-8");
				double version = Double.parseDouble(strVer);
				if (version <= 1.06) {
					mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL;
					return false;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	/*
	 * テンプレートモデルチェック
	 */
	private boolean pd3modelCheck() {
		
		// Bytes 2 and 3 of the header must equal status bytes 3 and 4, so setStatusData has to run
		// before fileOpen.
		if ((templateHeader[2] == mStatus[3]) && (templateHeader[3] == mStatus[4])) {
			return true;
		} else {
			return false;
		}
		
	}
	
	//BLFのモデルチェック
	public boolean blfModelCheck(PrinterInfo.Model settingModel) {

		byte[] templateModel = null;

		// modelが一致するかどうかチェック
		String strSettingModel = settingModel.toString();
		// The model name is compared from offset 42 of the raw file for exactly its own length;
		// for example, AB_12 becomes "AB-12" and is matched against bytes 42..46.
		strSettingModel = strSettingModel.replace("_", "-");

		templateModel = new byte[strSettingModel.length()]; // 文字列の数分作成
		System.arraycopy(templateBuff, 42, templateModel, 0, templateModel.length); // modelの位置から文字列の数分取得

		try {

			String strTemplateModel = new String(templateModel, "UTF-8");

			if (strTemplateModel.equals(strSettingModel)) {
				return true;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;

		return false;

	}
	
	
	/*
	 * テンプレートファイル読み込み(ヘッダーとデータを分割して取得）
	 * PD3 と BLFの両方対応
	 */
	public boolean fileOpen(String filePath) {

		boolean bRet = false;

		// The loader is picked by the last three characters, ignoring case; any other extension
		// returns false without changing mError.
		if(filePath.substring(filePath.length()-3).equalsIgnoreCase("pd3")){
			bRet = getPd3Data(filePath);
		}else if(filePath.substring(filePath.length()-3).equalsIgnoreCase("blf")){
			bRet = getBlfData(filePath);
		}

		return bRet;
	}

	private boolean getPd3Data(String filePath){

		boolean bRet = true;

		try{
			FileInputStream fileInputStream = new FileInputStream(filePath);
			// The byte count from available() is taken as the file size, and the loop reads that
			// many bytes one at a time.
			int filesize = fileInputStream.available();
			int count = 0;

			templateBuff = new byte[filesize];

			do{
				templateBuff[count++] = (byte) fileInputStream.read();
			}while(count < filesize);

			fileInputStream.close();

			//ヘッダーサイズ判定（機種コードにより128バイトまたは64バイト）
			if( (templateBuff[FILE_HEADER_NUMBER] == '7') && (templateBuff[FILE_HEADER_NUMBER+1] == '1' || templateBuff[FILE_HEADER_NUMBER+1] == '2') ){
				fileHeaderSize = FILE_HEADER_SIZE_128;
			}else if( (templateBuff[FILE_HEADER_NUMBER] == '5') && (templateBuff[FILE_HEADER_NUMBER+1] == '3' || templateBuff[FILE_HEADER_NUMBER+1] == '5' || templateBuff[FILE_HEADER_NUMBER+1] == '6') ){
				fileHeaderSize = FILE_HEADER_SIZE_128;
			}else if( (templateBuff[FILE_HEADER_NUMBER] == '4') && (templateBuff[FILE_HEADER_NUMBER+1] == '7') ){
				fileHeaderSize = FILE_HEADER_SIZE_128;
			}else{
				fileHeaderSize = FILE_HEADER_SIZE_64;
			}

			templateHeader = new byte[fileHeaderSize];
			// A file shorter than the header gives a negative dataSize, and the array allocation
			// then throws NegativeArraySizeException, reported as not supported.
			dataSize = templateBuff.length - fileHeaderSize;
			templateData = new byte[dataSize];

			System.arraycopy(templateBuff, 0, templateHeader, 0, fileHeaderSize);
			System.arraycopy(templateBuff, fileHeaderSize, templateData, 0, templateData.length);

			//プリンター機種チェック
			if (!pd3modelCheck()) {
				mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
				bRet = false;
			}

		}catch(NegativeArraySizeException e){
			mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			bRet = false;
		}catch(FileNotFoundException e){
			bRet = false;
		}catch(IOException e){
			bRet =false;
		}
		return bRet;
	}

	/**
	 * Fills only templateBuff; templateHeader, templateData and dataSize keep whatever an earlier
	 * .pd3 load left.
	 */
	private boolean getBlfData(String filePath){

		boolean bRet = true;

		try{
			FileInputStream fileInputStream = new FileInputStream(filePath);
			int filesize = fileInputStream.available();
			int count = 0;

			templateBuff = new byte[filesize];
			do{
				templateBuff[count++] = (byte) fileInputStream.read();
			}while(count < filesize);
			fileInputStream.close();

		}catch(FileNotFoundException e){
			bRet = false;
		}catch(IOException e){
			bRet =false;
		}

		return bRet;

	}

	/*
	 * ZIPファイル解凍
	 */
	public boolean unzipFile(String filePath){

		boolean bRet = true;
		ZipInputStream input = null;
		BufferedOutputStream output = null;

		//リスト初期化
		pd3FileList.clear();

		try {
			 input = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			 ZipEntry zipEntry = null;

			 // Each entry is written to WORK_PATH under its own name, and the path is appended to
			 // pd3FileList in archive order.
			 while((zipEntry = input.getNextEntry()) != null) {

				 String fileName = WORK_PATH + "/" + zipEntry.getName();

				 //作業フォルダ外を指すエントリは展開しない
				 if (!new File(fileName).getCanonicalPath().startsWith(new File(WORK_PATH).getCanonicalPath() + File.separator)) {
					 input.closeEntry();
					 continue;
				 }

				 int data;
				 output = new BufferedOutputStream(new FileOutputStream(fileName));

				 while( (data = input.read()) != -1)
					 output.write(data);

				 input.closeEntry();
				 output.close();

				//PD3ファイルリスト
				pd3FileList.add(fileName);
			 }

			 input.close();

		 } catch (FileNotFoundException e) {
			 bRet = false;
		 } catch (IOException e) {
			 bRet = false;
		 }

		// Any I/O failure during extraction, including a missing zip, is reported as
		// ERROR_FILE_NOT_SUPPORTED; paths extracted before the failure stay in the list.
		if(!bRet){
			mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}

		return bRet;

	}

	/*
	 * wait
	 */
	public void wait(int msec){

		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			// An interrupt is logged and not rethrown, so the caller simply continues early.
			Log.e("Brother Print SDK", "InterruptedException is catched in wait method.");
		}

	}
	
	/*
	 * Key clear 
	 */
	public void keyClear(){
		setKey(0);
	}
	/*
	 * 入力されたkey値をbyteに変換し保持
	 */
	public void setKey(int key){
		mKey = key;
		// Only the low 8 bits are stored for the comparison; KEY_MAX of 99 fits in that range.
		bKey = (byte)mKey;
	}
	/*
	 * FileName Key取得
	 */
	public int getKey(){
		return (mKey);
	}
	
	/*
	 * テンプレートチェック
	 */
	public boolean isTemplate(byte[] templateHeader){
		// Header byte 7 equal to 1 marks a template file.
		if (templateHeader[7] == 0x1) {  //テンプレートファイル
			return true;
		}else{
			return false;
		}
	
	}
	
	/*
	 * テンプレートキーチェック
	 */
	public boolean keyMatch(byte[] templateHeader){
		
		// Compares header byte 12 with the key stored by setKey; after keyClear, only a zero byte
		// matches.
		if (templateHeader[12] == bKey) {  //キーが一致するか
			return true;
		}else{
			return false;
		}
	
	}
	
	/*
	 * getTemplateHeader
	 */
	public byte[] getTemplateHeader(){
		
		return templateHeader;
		
	}
	
	/*
	 * getTemplateData
	 */
	public byte[] getTemplateData(){
		
		return templateData;
		
	}

	public int getDataSize(){
		return dataSize;
	}
	
	/*
	 * テンプレートファイル削除
	 */
	public void tempFileDelete(){		
		
		File folder = new File(WORK_PATH);
		
		if(folder.exists()){
			File[] files = new File(WORK_PATH).listFiles();
			
			for (File file : files) {
			  // Only plain files are deleted; if a subfolder remains, the folder delete that
			  // follows leaves the folder in place.
			  if (file.isFile()) file.delete();
			}
			folder.delete();
		}
		
		
	}

}
