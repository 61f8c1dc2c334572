package com.quadara.elnolin.android.utils;

public class Build {

    //version
    private static final int version = 2;

    //http设置
    private static final String httpServer = "https://api.example:3443";

    /**
     * Returns the server address, port included: the system property elnolin.server when it is
     * set, else the fixed address.
     */
    public static String getHttpServer() {
        return System.getProperty("elnolin.server", httpServer);
    }

    public static int getVersion() {
        return version;
    }

}
