/*
 * Loads a printer template file (pd3 or blf) into memory, splits pd3 files into header and data,
 * and checks templates and printer replies against a 32-byte status block. A caller passes a
 * printer status reply to setStatusData before the checks that read mStatus, including the pd3
 * model match that fileOpen runs. Most failures are recorded in mError rather than thrown, and
 * getError reports the latest one. Zip archives are unpacked into a fixed folder on external
 * storage, and tempFileDelete clears that folder. A key held in static fields, shared by all
 * instances, is matched against byte 12 of a template header.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;
import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Template {

	/**
	 * Error Code
	 **/
	private ErrorCode mError = ErrorCode.ERROR_NONE;

	/**
	 * StatusData Array
	 * */
	private byte[] mStatus = new byte[32];

	/**
	 * These fields are static, so one key is shared by every Template instance. bKey keeps the low
	 * byte for the comparison in keyMatch.
	 */
	private static int mKey = 0x0;
	private static byte bKey = 0x0;
	public static final int KEY_MAX = 99;
	public static final int FILE_HEADER_NUMBER = 2;
	public static final int FILE_HEADER_SIZE_64 = 64;
	public static final int FILE_HEADER_SIZE_128 = 128;
	public static final int WRITE_BLOCK_SIZE = 200;

	/**
	 * Holds the whole contents of the last opened file. Pd3 loading also splits it into
	 * templateHeader and templateData, while blf loading leaves those two fields untouched.
	 */
	private byte[] templateBuff;
	private byte[] templateHeader;
	private byte[] templateData;
	private int fileHeaderSize;
	private int dataSize;

	ArrayList<String> pd3FileList = new ArrayList<String>();
	public static final byte[] INIT_COMMAND = { 0x1B, 0x69, 0x46, 0x49 };
	public static final byte[] FILE_STATUS_COMMAND = { 0x1B, 0x69, 0x46, 0x53 };
	public static final byte[] DOWNLOAD_COMMAND = { 0x1B, 0x69, 0x46, 0x44 };
	public static final byte[] FIRM_VERSION_COMMAND = { 0x1B, 0x69, 0x61, 0x01, 0x1B, 0x69, 0x58, 0x53 };
	public static final byte[] CHECK_TRANSFER_MODE = { 0x1B, 0x69, 0x46, 0x69, 0x00 };
	public static final byte[] CHANGE_TRANSFER_MODE = { 0x1B, 0x69, 0x46, 0x4D };
	public static final byte[] P_TOUCH_TEMPLATE_MODE = { 0x1B, 0x69, 0x55, 0x61, 0x00, 0x03 };
	/**
	 * This path is computed once, when the class loads, from the external storage root at that
	 * moment.
	 */
	public static final String WORK_PATH = Environment.getExternalStorageDirectory().toString()
			+ "/com.obvovan.ptouch.sdk" + "/template";


	/**
	 * Error Code getter
	 * 
	 * @return errorInfo
	 *            ErrorCode
	 **/
	public ErrorCode getError() {
		return mError;
	}

	/**
	 * Check Status Information Set
	 * 
	 * @param data
	 *            Status Information
	 **/
	public void setStatusData(byte[] data) {
		Arrays.fill(mStatus, (byte) 0);
		// Exactly 32 bytes are copied, so data must hold at least 32 or arraycopy throws.
		System.arraycopy(data, 0, mStatus, 0, 32);
	}

	public byte[] getRemoveCommand() {
		// A new array is built on each call, so a caller may change it without affecting later
		// calls.
		byte[] removeCommand = { 0x1B, 0x69, 0x46, 0x52 };

		return removeCommand;
	}

	public byte[] getTemplateListCommand() {
		byte[] tempInfoCommand = { 0x1B, 0x69, 0x46, 0x4C, 0x00 };

		return tempInfoCommand;
	}

	public byte[] getTemplateExListCommand() {
		byte[] tempInfoCommand = { 0x1B, 0x69, 0x46, 0x6C, 0x00 };

		return tempInfoCommand;
	}



	/**
	 * int to byte array conversion (only the low byte is kept)
	 * 
	 * @param data
	 *            int
	 * @return data byte array
	 **/

	public byte[] intToByteArray(int data) {
		byte[] b = new byte[4];

		// Only the low byte survives, so 300 (0x12C) gives {0x2C, 0, 0, 0}.
		b[0] = (byte) (data & 0xff);
		b[1] = 0;
		b[2] = 0;
		b[3] = 0;

		return b;
	}

	public int byteArrayToInt() {
		int data = 0;
		byte[] b = new byte[4];

		// Status bytes 24 to 27 are read as a little-endian value with byte 27 most significant.
		// For example, byte 24 = 0x34, byte 25 = 0x12 and bytes 26 and 27 = 0 give 0x1234, which
		// is 4660.
		b[0] = mStatus[27];
		b[1] = mStatus[26];
		b[2] = mStatus[25];
		b[3] = mStatus[24];

		data = b[0] & 0xff;
		data <<= 8;
		data |= b[1] & 0xff;
		data <<= 8;
		data |= b[2] & 0xff;
		data <<= 8;
		data |= b[3] & 0xff;

		return data;
	}

	/**
	 * transfer mode check
	 * 
	 * @return boolean
	 **/

	public boolean checkTrans() {

		// Unlike checkTransStatus, this check fails when byte 18 is zero.
		if (mStatus[18] != 0x01) {
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}

		return true;
	}

	/**
	 * transfer version check
	 * 
	 * @return boolean
	 **/

	public boolean checkTransVersion() {
		byte[] buf = new byte[4];
		double version;

		try {
			if (mStatus[21] == 0x41) {
				return true;
			} else {
				// Status bytes 27 to 30 are read as the text of a decimal number, so "1.06" yields
				// false and "1.10" yields true. When byte 21 is 0x41, the version is never read.
				System.arraycopy(mStatus, 27, buf, 0, buf.length);
				String strVer = new String(buf, "UTF-8");
				version = Double.parseDouble(strVer);

				if (version <= 1.06) {
					return false;
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Unsupported encoding operation failed
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			e.printStackTrace();
			// An encoding failure still returns true, although mError is set.
			return true;
		}
		return true;
	}

	/**
	 * MW-260(Type A) Model check
	 * 
	 * @return boolean
	 **/
	public boolean isMW260TypeA() {
		if (mStatus[21] != 0x41) {
			return false;
		}
		return true;
	}

	/**
	 * Template Header Model Check
	 * 
	 * @return boolean
	 **/
	private boolean pd3modelCheck() {
		// Call setStatusData first, because header bytes 2 and 3 are compared with status bytes 3
		// and 4.
		if (templateHeader[2] == mStatus[3] && templateHeader[3] == mStatus[4]) {
			return true;
		}
		return false;
	}

	public boolean blfModelCheck(Model settingModel) {
		byte[] templateModel = null;
		String strTemplateModel;
		// The enum name, with underscores turned into hyphens (AB_12 becomes AB-12), is compared
		// with the same number of bytes from offset 42 of the loaded file. Call fileOpen on a blf
		// file first.
		String strSettingModel = settingModel.toString();
		strSettingModel = strSettingModel.replace("_", "-");
		templateModel = new byte[strSettingModel.length()];
		System.arraycopy(templateBuff, 42, templateModel, 0, templateModel.length);

		try {
			strTemplateModel = new String(templateModel, "UTF-8");

			if (strTemplateModel.equals(strSettingModel)) {
				return true;
			}

		} catch (UnsupportedEncodingException e) {
			// Unsupported encoding operation failed
			e.printStackTrace();
		}
		mError = ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
		return false;
	}

	/**
	 * File open
	 * 
	 * @param filePath
	 *            String
	 * @return boolean
	 **/
	public boolean fileOpen(String filePath) {

		boolean bRet = false;

		if (filePath == null) {
			mError = ErrorCode.ERROR_FILE_NOT_FOUND;
			return false;
		}

		// The loader is chosen by the last three characters, ignoring case. Any other ending
		// returns false without setting mError.
		if (filePath.substring(filePath.length() - 3).equalsIgnoreCase("pd3")) {

			bRet = getPd3Data(filePath);

		} else if (filePath.substring(filePath.length() - 3).equalsIgnoreCase("blf")) {

			bRet = getBlfData(filePath);
		}
		return bRet;
	}

	/**
	 * PD3 file data acquisition
	 * 
	 * @param filePath
	 *            String
	 * @return boolean
	 **/
	private boolean getPd3Data(String filePath) {

		int count = 0;
		boolean bRet = true;

		try {
			FileInputStream fileInputStream = new FileInputStream(filePath);

			int filesize = fileInputStream.available();
			templateBuff = new byte[filesize];

			do {
				// The do-while writes index 0 before it tests the count, so an empty file throws
				// ArrayIndexOutOfBoundsException and is reported as not supported.
				templateBuff[count++] = (byte) fileInputStream.read();
			} while (count < filesize);

			fileInputStream.close();

			boolean bFile70 = (templateBuff[2] == 0x37);
			boolean bFile50 = (templateBuff[2] == 0x35);
			boolean bFile40 = (templateBuff[2] == 0x34);
			boolean bFile70_1 = (templateBuff[3] == 0x31 || templateBuff[3] == 0x32);
			boolean bFile50_1 = (templateBuff[3] == 0x33 || templateBuff[3] == 0x35 || templateBuff[3] == 0x36);
			boolean bFile40_7 = (templateBuff[3] == 0x37);

			// Three pairs of values in bytes 2 and 3 fix the header at 128 bytes. For any other
			// file, byte 1 read unsigned is the header length, so 0x40 gives 64.
			if (bFile70 & bFile70_1) {

				fileHeaderSize = FILE_HEADER_SIZE_128;

			} else if (bFile50 & bFile50_1) {

				fileHeaderSize = FILE_HEADER_SIZE_128;

			} else if (bFile40 & bFile40_7) {

				fileHeaderSize = FILE_HEADER_SIZE_128;

			} else {
				fileHeaderSize = templateBuff[1] & 0xFF;
			}

			templateHeader = new byte[fileHeaderSize];
			// A header longer than the file makes this negative, and the array allocation throws
			// NegativeArraySizeException, reported as not supported.
			dataSize = templateBuff.length - fileHeaderSize;
			templateData = new byte[dataSize];

			System.arraycopy(templateBuff, 0, templateHeader, 0, fileHeaderSize);
			// The data is everything after the header; a 1000-byte file with a 128-byte header
			// leaves 872 data bytes.
			System.arraycopy(templateBuff, fileHeaderSize, templateData, 0, templateData.length);

			// On a model mismatch the split buffers are kept, but the method returns false.
			if (!pd3modelCheck()) {
				mError = ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
				bRet = false;
			}

		} catch (java.lang.NegativeArraySizeException e) {
			mError = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			bRet = false;
		} catch (java.io.FileNotFoundException e) {
			mError = ErrorCode.ERROR_FILE_NOT_FOUND;
			bRet = false;
		} catch (java.lang.ArrayIndexOutOfBoundsException e) {
			mError = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			bRet = false;
		} catch (IOException e) {
			mError = ErrorCode.ERROR_SYSTEM_ERROR;
			bRet = false;
		}

		return bRet;
	}

	/**
	 * BLF file data acquisition
	 * 
	 * @param filePath
	 *            String
	 * @return boolean
	 **/
	private boolean getBlfData(String filePath) {
		int count = 0;
		boolean bRet = true;

		try {

			FileInputStream fileInputStream = new FileInputStream(filePath);

			// The blf file is only loaded here; its model is checked later by blfModelCheck.
			int filesize = fileInputStream.available();
			templateBuff = new byte[filesize];

			do {
				templateBuff[count++] = (byte) fileInputStream.read();
			} while (count < filesize);

			fileInputStream.close();

		} catch (java.io.FileNotFoundException e) {
			mError = ErrorCode.ERROR_FILE_NOT_FOUND;
			bRet = false;
		} catch (java.lang.ArrayIndexOutOfBoundsException e) {
			mError = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			bRet = false;
		} catch (IOException e) {
			mError = ErrorCode.ERROR_SYSTEM_ERROR;
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Unzip the file
	 * 
	 * @param filePath
	 *            String
	 * @return boolean
	 **/
	public boolean unzipFile(String filePath) {

		boolean bRet = true;
		ZipInputStream input = null;
		BufferedOutputStream output = null;
		// After this call the list holds only the paths this call extracted, in archive order.
		pd3FileList.clear();

		try {

			input = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			ZipEntry zipEntry = null;

			while ((zipEntry = input.getNextEntry()) != null) {
				String fileName = WORK_PATH + "/" + zipEntry.getName();
				// One rejected entry aborts the whole extraction, and files already written stay
				// both on disk and in the list.
				if (!isInsideWorkPath(fileName)) {
					throw new IOException("Invalid zip entry: " + zipEntry.getName());
				}
				// If WORK_PATH does not exist, FileOutputStream throws FileNotFoundException and
				// the call returns false.
				output = new BufferedOutputStream(new FileOutputStream(fileName));
				int data;
				while ((data = input.read()) != -1) {
					output.write(data);
				}
				input.closeEntry();
				output.close();
				pd3FileList.add(fileName);
			}

			input.close();

		} catch (FileNotFoundException e) {

			bRet = false;
		} catch (IOException e) {

			bRet = false;
		}

		// Every failure here, including a missing archive, is reported as
		// ERROR_FILE_NOT_SUPPORTED.
		if (!bRet) {
			mError = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		return bRet;
	}

	/**
	 * Check that the given path lies inside the work directory
	 * 
	 * @param fileName
	 *            String
	 * @return boolean
	 **/
	private static boolean isInsideWorkPath(String fileName) throws IOException {
		// The trailing separator stops a sibling folder such as template2 from passing the prefix
		// test. Canonical paths resolve ".." segments before the comparison.
		String base = new File(WORK_PATH).getCanonicalPath() + File.separator;
		return new File(fileName).getCanonicalPath().startsWith(base);
	}

	/**
	 * Wait msec
	 * 
	 * @param msec
	 *            msec
	 **/
	public void wait(int msec) {
		try {
			// An interrupt is logged and swallowed, so the method can return before msec has
			// passed.
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			Log.e("Brother Print SDK", "InterruptedException is catched in wait method.");
		}
	}

	/**
	 * Key Clear
	 * 
	 * @return void
	 */
	public void keyClear() {
		setKey(0x0);
	}

	/**
	 * Set Key
	 * 
	 * @return void
	 */
	public void setKey(int key) {
		mKey = key;
		// keyMatch compares only the low byte, so setKey(300) stores 44 in bKey.
		bKey = (byte) mKey;
	}

	/**
	 * get Key
	 * 
	 * @return int
	 */
	public int getKey() {
		return mKey;

	}

	/**
	 * template file type check
	 * 
	 * @return boolean
	 */

	public boolean isTemplate(byte[] templateHeader) {

		// This reads the header passed in, not the field of the same name.
		if (templateHeader[7] == 0x01) {
			return true;
		}
		return false;
	}

	/**
	 * template key check
	 * 
	 * @return boolean
	 */

	public boolean keyMatch(byte[] templateHeader) {
		if (templateHeader[12] == bKey) {
			return true;
		}

		return false;
	}

	/**
	 * templateHeader get
	 * 
	 * @return templateHeader
	 */

	public byte[] getTemplateHeader() {
		return templateHeader;
	}

	/**
	 * templateData get
	 * 
	 * @return templateData
	 */

	public byte[] getTemplateData() {
		return templateData;
	}

	/**
	 * dataSize get
	 * 
	 * @return dataSize
	 */

	public int getDataSize() {
		return dataSize;
	}

	/**
	 * tempFile delete
	 */
	public void tempFileDelete() {
		File folder = new File(WORK_PATH);
		if (folder.exists()) {
			File[] files = new File(WORK_PATH).listFiles();
			// Only plain files are deleted. If a subfolder remains, the folder delete below does
			// not remove the folder.
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
			folder.delete();
		}
	}

	/**
	 * transfer Status check
	 * 
	 * @return boolean
	 **/

	public boolean checkTransStatus() {

		// Byte 18 equal to 0x01 or 0x00 passes. A value of 0x02 sets an error chosen from bytes 8
		// and 9, tested in the order below so the first match wins. Any other value is a
		// communication error.
		if (mStatus[18] == 0x01 || mStatus[18] == 0x0) {

			return true;

		} else if (mStatus[18] == 0x02) {

			if (mStatus[8] == 0x01 || mStatus[9] == 0x01) {
				mError = ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
			} else if (mStatus[8] == 0x02) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			} else if (mStatus[9] == 0x04) {
				mError = ErrorCode.ERROR_TEMPLATE_NOT_CONTROL_MODEL;
			} else if (mStatus[8] == (byte) 0x80 || mStatus[9] == (byte) 0x80) {
				mError = ErrorCode.ERROR_SYSTEM_ERROR;
			} else {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}

			return false;

		} else {
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
	}

	/**
	 * template header check
	 * 
	 * @return boolean
	 **/

	public boolean checkTemplateHeader() {

		// Passes only when the first three status bytes match this fixed signature.
		if (mStatus[0] == (byte) 0x81 && mStatus[1] == 0x20 && mStatus[2] == 0x42) {

			return true;

		}
		return false;

	}

}
