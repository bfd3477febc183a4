/*
 * Java-side front end for the native global logging. setNewGlobalLogging registers a package name
 * and an error-code mapping function, and addCallback registers a listener that receives each
 * native log entry as a JSON string, which is turned into a Log. sendLogWithLevelV3 and
 * sendLogWithLevelV4 pass entries to the native side. The stack-trace helpers let callers name
 * their own file, line and method without passing them explicitly.
 */
package com.obvovan.ptouch.sdk;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import com.obvovan.sdk.lmprinter.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Logging {

    /**
     * The helpers take frame 3 of the current thread's stack trace as the method that called them
     * and frame 4 as that method's caller. This holds only when a helper is called directly. For
     * example, JNIWrapper.removeTemplate calls getCurrentFileName and getCurrentLine as arguments,
     * so they report JNIWrapper.java and that call's line.
     */
    final static int parentMethodIndexInStackTrace = 3;

    public static void setNewGlobalLogging(String packageName, Function<Integer, Integer> makeErrorCodeFunc) {
        // The native side receives a new Function that forwards each apply call to
        // makeErrorCodeFunc.
        JNIWrapper.setNewGlobalLoggingJNI(packageName,
                new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer input) {
                        return makeErrorCodeFunc.apply(input);
                    }
                }
        );
    }

    public static void addCallback(Consumer<Log> callback){
        Consumer<String> callback_raw = new Consumer<String>() {
            @Override
            public void accept(String jsonString) {
                try {
                    JSONObject object = new JSONObject(jsonString);
                    String timeStamp = object.getString("timeStamp");
                    // The integer level is mapped back to an enum through Log.Level.valueOf.
                    int level = object.getInt("level");
                    String errorDescription = object.getString("errorDescription");
                    int errorCode = object.getInt("errorCode");
                    String whereCause = object.getString("whereCause");
                    String identificationCode = object.getString("identificationCode");
                    Log log = new Log(timeStamp,
                                      Log.Level.valueOf(level),
                                      errorDescription,
                                      errorCode,
                                      whereCause,
                                      identificationCode);

                    callback.accept(log);
                } catch (JSONException e) {
                    // If the JSON lacks any of the six keys or has a wrong type, the entry is
                    // printed and dropped, and the caller's callback is not invoked for it.
                    e.printStackTrace();
                }
            }
        };

        JNIWrapper.addCallbackGlobalLoggingJNI(callback_raw);
    }

    public static void sendLogWithLevelV3(Log.Level level,
                                           String errorDescription,
                                           int errorCode,
                                           String filename,
                                           Integer line) {
        // line is unboxed to int for the native call, so a null line throws NullPointerException.
        JNIWrapper.sendLogToGlobalLoggingV3JNI(level.getID(), errorDescription, errorCode, filename, line);
    }

    public static void sendLogWithLevelV4(Log.Level level,
                                         String errorDescription,
                                         int errorCode,
                                         String filename,
                                         Integer line) {
        JNIWrapper.sendLogToGlobalLoggingV4JNI(level.getID(), errorDescription, errorCode, filename, line);
    }

    public static String getCurrentMethodName() {
        return Thread.currentThread().getStackTrace()[parentMethodIndexInStackTrace].getMethodName();
    }

    public static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[parentMethodIndexInStackTrace + 1].getMethodName();
    }

    public static String getCurrentFileName() {
        return Thread.currentThread().getStackTrace()[parentMethodIndexInStackTrace].getFileName();
    }

    public static int getCurrentLine() {
        return Thread.currentThread().getStackTrace()[parentMethodIndexInStackTrace].getLineNumber();
    }

    public static String makeIdentificationCode(String filename, Integer line) {
        return JNIWrapper.makeIdentificationCodeJNI(filename, line);
    }

    public static String getTimestamp() {
        return JNIWrapper.getTimestampJNI();
    }

    public static Log makeLocalLog(Log.Level level,
                                   String errorDescription,
                                   int errorCode,
                                   String whereCause,
                                   String filename,
                                   Integer line) {
        // Only builds a Log with a native timestamp and an identification code derived from
        // filename and line; nothing here passes it to the native log.
        return new Log(getTimestamp(),
                       level,
                       errorDescription,
                       errorCode,
                       whereCause,
                       makeIdentificationCode(filename, line));
    }

}
