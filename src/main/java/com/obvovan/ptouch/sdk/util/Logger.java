/*
 * Static wrappers over android.util.Log gated by the BrEnvironment flags: a gated level returns 0
 * without logging when its flag is off, and otherwise returns Log's result. The e overloads,
 * getStackTraceString and isLoggable are not gated. f appends a timestamped line to a per-day file
 * when LOGS is set, and f_d sends one message to both that file and the debug log.
 */
package com.obvovan.ptouch.sdk.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {

	/**
	 * Returns 1 even when both calls below were skipped by their flags.
	 */
	public static int f_d(final String tag, final String message) {
		f(tag, message);
		d(tag, message);
		return 1;
	}

	@SuppressLint("SimpleDateFormat")
	public static int f(final String tag, final String message) {
		if (!BrEnvironment.LOGS)
			return 0;

		PrintWriter writer = null;
		try {
			final Date date = new Date();
			if (writer == null) {

				final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				// One file per calendar day, named CM plus yyyyMMdd, in the folder BrEnvironment
				// checks; append mode adds each line to that day's file.
				final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Brother" + File.separator + "CM" + df.format(date) + ".txt");

				if (file != null) {
					writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
				}
			}

			final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss SSS");
			writer.println(df.format(date) + ":" + tag + ":" + message);
			// The file is opened and closed on every call, so each line is flushed before
			// returning and no handle is kept between calls.
			writer.close();
			writer = null;

		} catch (final IOException e) {
		} catch (final IllegalArgumentException e) {
		} catch (final NullPointerException e) {
		}
		// Write failures, such as a missing folder, are swallowed and still return 1; only a
		// disabled LOGS gives 0.
		return 1;
	}

	public static int d(final String tag, final String msg) {
		if (!BrEnvironment.LOGD)
			return 0;
		return Log.d(tag, msg);
	}

	public static int d(final String tag, final String msg, final Throwable tr) {
		if (!BrEnvironment.LOGD)
			return 0;
		return Log.d(tag, msg, tr);
	}

	public static int e(final String tag, final String msg) {
		return Log.e(tag, msg);
	}

	public static int e(final String tag, final String msg, final Throwable tr) {
		return Log.e(tag, msg, tr);
	}

	public static String getStackTraceString(final Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	public static int i(final String tag, final String msg) {
		if (!BrEnvironment.LOGI) {
			return 0;
		}
		return Log.i(tag, msg);
	}

	public static int i(final String tag, final String msg, final Throwable tr) {
		if (!BrEnvironment.LOGI) {
			return 0;
		}
		return Log.i(tag, msg, tr);
	}

	public static boolean isLoggable(final String tag, final int level) {
		return Log.isLoggable(tag, level);
	}

	public static int v(final String tag, final String msg, final Throwable tr) {
		if (!BrEnvironment.LOGV)
			return 0;
		return Log.v(tag, msg, tr);
	}

	public static int v(final String tag, final String msg) {
		if (!BrEnvironment.LOGV)
			return 0;
		return Log.v(tag, msg);
	}

	public static int w(final String tag, final String msg) {
		if (!BrEnvironment.LOGW)
			return 0;
		return Log.w(tag, msg);
	}

	public static int w(final String tag, final Throwable tr) {
		if (!BrEnvironment.LOGW)
			return 0;
		return Log.w(tag, tr);
	}

	public static int w(final String tag, final String msg, final Throwable tr) {
		if (!BrEnvironment.LOGW)
			return 0;
		return Log.w(tag, msg, tr);
	}

}
