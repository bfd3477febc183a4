/*
 * Keeps one Handler and message type in static fields that each construction overwrites;
 * sendMessage posts a Msg's text to that handler and does nothing before one is set.
 */
package com.obvovan.ptouch.sdk;

import android.os.Handler;
import android.os.Message;

public class MessageHandler {
    public static Handler mHandler;
    public static int mMsgType;

    MessageHandler(Handler handler, int MsgType) {
        mHandler = handler;
        mMsgType = MsgType;
    }

    public static void sendMessage(PrinterInfo.Msg msg) {
        if (mHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = mMsgType;
        message.obj = msg.toString();
        mHandler.sendMessage(message);
    }
}
