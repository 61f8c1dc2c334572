/*
 * Holds the two bodies of the social lookup call. Request is filled through its public fields.
 * Response offers only getters and has no setters or constructor arguments, so its fields stay
 * null unless reflection fills them.
 */
package com.quadara.elnolin.commons.http.entity;

import com.quadara.elnolin.commons.constant.Gender;

/**
 * Looks up the account that a social network id belongs to.
 */
public class SocialLogin {

    public static class Request {
        public String socialUid;
        public String socialToken;
    }

    public static class Response {
        private String birthDate;
        private Gender gender;
        private String name;
        private String token;
        private String uid;
        private String imgUrl;

        public String getBirthDate() {
            return birthDate;
        }

        public Gender getGender() {
            return gender;
        }

        public String getName() {
            return name;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
