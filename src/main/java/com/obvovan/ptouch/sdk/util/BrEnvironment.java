package com.obvovan.ptouch.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * <h1>Environment definition class.</h1>
 *
 */
interface BrEnvironment {
    /**
     * Interface fields are implicitly static and final, so this folder and every flag below are
     * fixed once when the interface is first initialized. Creating or deleting the marker files
     * afterwards changes no flag until the process restarts. All four LOGI to LOGW levels share
     * one marker file and cannot differ.
     */
    File mExternalSaveFolderBase = new File(Environment.getExternalStorageDirectory().getPath() + "/Brother");
    /**
     * If this file exists, log output is enabled.
     */
    File mLogEnableFile = new File(mExternalSaveFolderBase + File.separator + "cm.log.on");

    /**
     * When this file exists, the log is output to a file.
     */
    File mSaveLogEnableFile = new File(mExternalSaveFolderBase + File.separator + "cm.savelog.on");

    /**
     * List of output levels (Information)
     * true: Output
     * false: Not output
     */
    public final static boolean LOGI = mLogEnableFile.exists();

    /**
     * List of output levels (Debug)
     * true: Output
     * false: Not output
     */
    public final static boolean LOGD = mLogEnableFile.exists();

    /**
     * List of output levels (Verbose)
     * true: Output
     * false: Not output
     */
    public final static boolean LOGV = mLogEnableFile.exists();

    /**
     * List of output levels (Warn)
     * true: Output
     * false: Not output
     */
    public final static boolean LOGW = mLogEnableFile.exists();

    /**
     * List of output levels (Save)
     * true: Output
     * false: Not output
     */
    public final static boolean LOGS = mSaveLogEnableFile.exists();
}
