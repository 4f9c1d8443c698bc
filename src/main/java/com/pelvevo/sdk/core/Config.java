package com.pelvevo.sdk.core;

public class Config {
    public static String md5;
    /**
     * sdk的配置文件(assets里)，meta-data APP_CONFIG 可以指定另一个
     */
    public static String config_file_name = "sdk.properties";
    /**
     * start_app 的结果: 0 正常, 1 有新版本, -1 非法应用
     */
    public static int error = 0;
    public static String apk_url;
    public static String version = "1.0";
}
