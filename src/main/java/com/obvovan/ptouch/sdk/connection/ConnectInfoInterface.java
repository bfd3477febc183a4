package com.obvovan.ptouch.sdk.connection;

/**
 * 各種プリンター接続クラスのインターフェース
 *
 */
public interface ConnectInfoInterface {
	/**デバイスとのオープン接続（Bluetooth/Wi-Fi）を行う**/
	boolean open();

	/**デバイスとのクローズ接続（Bluetooth/Wi-Fi）を行う**/
	boolean close();

	/**印刷データのファイル、もしくはデータサイズ分の送信を送信する**/
	boolean send(byte[] printData, int size, int nConnectTimeout);

	/**印刷データを非同期に送信する**/
	boolean sendAsynchronous(byte[] printData, int size, int nConnectTimeout);

	/**非同期の送信が続いているかを返す**/
	boolean isAliveSendAsynchronous();

	/**送信済みデータ量の通知先を設定する**/
	void setDataSentCallback(ConnectInfoInterfaceDataSentCallback callback);

	/**受信の設定を行う**/
	boolean receive(byte[] readData, int nSize, int nConnectTimeout, boolean bShortToFull);

	/**プリンターにデータを送った後受信（Wi-Fi）を行う**/
	boolean sendReceive(String lpsnmpMsg, byte[] pReceiveData, int nSize, int nConnectTimeout);

	/**プリンターにデータを送った後受信をした内容を文字列に変換して取得する**/
	String sendReceive(String lpsnmpMsg, int nConnectTimeout);

	/**タイムアウト後の設定を行う**/
	void timeout();

	/**受信サイズを取得する**/
	int getReceivedSize();
}
