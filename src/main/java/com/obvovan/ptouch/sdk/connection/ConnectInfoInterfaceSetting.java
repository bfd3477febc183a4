package com.obvovan.ptouch.sdk.connection;

/**
 * 各種プリンター接続クラスの設定用インターフェース
 *
 */
public interface ConnectInfoInterfaceSetting {

}
