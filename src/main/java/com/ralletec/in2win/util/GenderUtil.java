package com.ralletec.in2win.util;

import java.util.Locale;

/**
 * Converts between the gender shown on screen ("Male", "Female", "Other") and the server's enum
 * form ("MALE", "FEMALE", "OTHER"). Both directions ignore case and surrounding spaces.
 */
public class GenderUtil {
    private static final String MALE = "MALE";
    private static final String FEMALE = "FEMALE";
    private static final String OTHER = "OTHER";

    /**
     * "Male", "male" or "MALE" gives "MALE", and likewise for female and other. Null or
     * unknown input gives null, so JSONObject.put leaves the key out.
     */
    public static String genderToEnum(String gender) {
        String key = normalise(gender);
        if (MALE.equals(key) || FEMALE.equals(key) || OTHER.equals(key)) {
            return key;
        }
        return null;
    }

    /**
     * "MALE" gives "Male", "FEMALE" gives "Female" and "OTHER" gives "Other". Null or unknown
     * input gives "", so the field is left empty.
     */
    public static String enumToGender(String genderEnum) {
        String key = normalise(genderEnum);
        if (MALE.equals(key)) {
            return "Male";
        } else if (FEMALE.equals(key)) {
            return "Female";
        } else if (OTHER.equals(key)) {
            return "Other";
        }
        return "";
    }

    private static String normalise(String value) {
        if (value == null) {
            return null;
        }
        // Locale.ROOT keeps the mapping the same in every device language.
        return value.trim().toUpperCase(Locale.ROOT);
    }
}
