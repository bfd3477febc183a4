/*
 * Flags that a worker thread and countTimer share: running, result, progress.
 */
package com.obvovan.ptouch.sdk.connection;

/**
 * 各種インターフェース接続クラスのスレッド設定用クラス
 *
 */
public class ConnectionThred extends Thread {
	public boolean mDoing;
	public boolean mSucceed;
	public boolean mCountReset;
}
