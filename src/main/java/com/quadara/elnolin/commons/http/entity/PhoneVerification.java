/*
 * Groups the request and reply bodies of the two verification calls. The reference code from
 * GenerateResponse ties a later validation to the code that was sent. Target says which flow asked
 * for the code, and REGISTER is its only value.
 */
package com.quadara.elnolin.commons.http.entity;

/**
 * SMS verification of a phone number: generate sends a code and answers its reference code,
 * validate checks the code typed against that reference.
 */
public class PhoneVerification {

    public enum Target {
        REGISTER
    }

    public static class GenerateRequest {
        private Target target;
        private String countryCode;
        private String phoneNumber;

        public void setTarget(Target target) {
            this.target = target;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Has no setter and no constructor argument, so referenceCode stays null unless something sets
     * it by reflection.
     */
    public static class GenerateResponse {
        private String referenceCode;

        public String getReferenceCode() {
            return referenceCode;
        }
    }

    public static class ValidateResponse {
        private boolean valid;

        public boolean isValid() {
            return valid;
        }
    }
}
