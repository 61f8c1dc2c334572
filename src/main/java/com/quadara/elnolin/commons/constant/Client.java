/*
 * Lists the three client platforms, with no data attached to any of them.
 */
package com.quadara.elnolin.commons.constant;

/**
 * The client platform, sent as the X-abn-client header.
 */
public enum Client {
    ANDROID, IOS, WEB
}
