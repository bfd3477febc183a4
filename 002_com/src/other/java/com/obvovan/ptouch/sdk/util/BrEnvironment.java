/*
 * Debug switches read once, when the interface is initialised: LOGI, LOGD, LOGV and LOGW are true
 * only if one marker file exists in the external-storage folder, and LOGS only if a second file
 * does.
 */
package com.obvovan.ptouch.sdk.util;

import android.os.Environment;

import java.io.File;

public interface BrEnvironment {
	final static File mExternalSaveFolderBase = new File(Environment.getExternalStorageDirectory().getPath() + "/Brother");

	final static File mLogEnableFile = new File(mExternalSaveFolderBase + File.separator + "cm.log.on");
	final static File mSaveLogEnableFile = new File(mExternalSaveFolderBase + File.separator + "cm.savelog.on");

	boolean LOGI = mLogEnableFile.exists();
	boolean LOGD = mLogEnableFile.exists();
	boolean LOGV = mLogEnableFile.exists();
	boolean LOGW = mLogEnableFile.exists();
	boolean LOGS = mSaveLogEnableFile.exists();

}
