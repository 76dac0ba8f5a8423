/*
 * Kinds of GATT operation failure, one for each callback that can fail.
 */
package com.sytero.blemanager;

/**
 * Which GATT callback reported a failure, passed to AbsManger.onException.
 */
public enum ErrCode {
    ERR_DISCOVER,//发现服务失败
    ERR_WRITE_CHARA,//写特征失败
    ERR_WRITE_DESCR,//写描述失败
    ERR_READ_CHARA,//读特征失败
    ERR_READ_DESCR,//读描述失败
    ERR_RSSI,//读信号失败
}
