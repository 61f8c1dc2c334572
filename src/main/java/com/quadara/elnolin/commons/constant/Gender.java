/*
 * Two gender values, plus a lenient parser that maps free text to one of them or to null.
 */
package com.quadara.elnolin.commons.constant;

public enum Gender {
    MALE, FEMALE;

    /**
     * Reads Facebook's gender text ("male" or "female", any case). Anything else gives null.
     */
    public static Gender toGender(String text) {
        if (text == null) {
            return null;
        }
        for (Gender gender : values()) {
            // Trimming first lets " Male " match MALE, while "unknown" matches nothing and falls
            // through to null.
            if (gender.name().equalsIgnoreCase(text.trim())) {
                return gender;
            }
        }
        return null;
    }
}
