/*
 * Three kinds of account identity, with no data attached to any of them.
 */
package com.quadara.elnolin.commons.constant;

/**
 * How an account identifies itself: by phone number, by email address or by a Facebook id.
 */
public enum UserType {
    MOBILE, EMAIL, FACEBOOK
}
