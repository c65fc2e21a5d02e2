package com.sydetia.coolwatcher;

//
// 保存用户信息
class USERINFO
{
    // 配置文件根路径
    String strCfgPath   = "/";
    // 通信号码
    String strTel       = "13800000000";
    // 用户密码
    String strPsw       = "PASSWORD_PLACEHOLDER";
    // 设备序列号
    String strDeviceSn  = "040100000109";
    // 设备名称
    String strDeviceName= "109";
    // 设备SIM卡号
    String strDeviceSimCard;

    // 是否接收提示信息
    boolean bNoNotify = false;
}
