/*
 * A one-method callback told the amount of data already sent.
 */
package com.obvovan.ptouch.sdk.connection;

/**
 * 送信済みデータ量の通知を受けるコールバック
 */
public interface ConnectInfoInterfaceDataSentCallback {
	void onDataSent(int dataSize);
}
