package com.obvovan.ptouch.sdk;

/**
 * Timeout Setting
 */
public class TimeoutSetting {

    /** Timeout process [sec] */
    public int processTimeoutSec = -1;

    /** Send Timeout [sec] */
    public int sendTimeoutSec = 90;

    /** Receive timeout [sec] */
    public int receiveTimeoutSec = 180;

    /** Wait for socket close [msec] */
    public int closeWaitMSec = 500;

    /** Wait for connection [msec] */
    public int connectionWaitMSec = 500;

    /** Connection timeout of Bluetooth LE [msec] */
    public int connectionTimeOutMilliSec = 0;

    /**
     * Constructor
     */
    public TimeoutSetting() {
    }
}
