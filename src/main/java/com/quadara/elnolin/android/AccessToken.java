/*
 * A plain Serializable holder for one logged-in account, so it can travel in Intent extras as well
 * as through Gson. Gson reads and writes the fields directly. That means userType, birthday and
 * gender are stored even though no getter reads them.
 */
package com.quadara.elnolin.android;

import java.io.Serializable;

/**
 * The logged-in account. Stored with Gson under "accesstoken_v2" and handed on in Intent extras.
 * type is a LoginRequest.SdkLoginType name; userType a UserType name.
 */
public class AccessToken implements Serializable {
    private String uid;
    private String name;
    private String token;
    private String type;
    private String userType;
    private String profileUrl;
    /**
     * Stays 0 when the stored JSON has no bind entry.
     */
    private int bind;
    private String password;
    private String birthday;
    private String gender;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
