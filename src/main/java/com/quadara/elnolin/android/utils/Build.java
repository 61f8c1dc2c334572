package com.quadara.elnolin.android.utils;

public class Build {

    //version
    private static final int version = 2;

    //http设置
    private static final String httpServer = "https://api.example:3443";

    /**
     * Returns the fixed server address, port included.
     */
    public static String getHttpServer() {
        return httpServer;
    }

    public static int getVersion() {
        return version;
    }

}
