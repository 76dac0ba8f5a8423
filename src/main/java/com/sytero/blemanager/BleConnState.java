package com.sytero.blemanager;

/**
 * Reported through connResult: success, a disconnect requested through disConnect, or any other
 * failure or drop.
 */
public enum BleConnState {
    CONNECTED,//连接成功
    HANDDISCONN,//手动断开连接
    CONNERROR, //连接失败
}
