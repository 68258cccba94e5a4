/*
 * Checks both directions of GenderUtil's mapping between the shown genders Male, Female and Other
 * and the server's enum names; both directions trim their input and ignore case.
 */
package com.ralletec.in2win.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GenderUtilTest {

    @Test
    public void shownGenderMapsToTheServerEnumIgnoringCase() {
        assertEquals("MALE", GenderUtil.genderToEnum("Male"));
        assertEquals("FEMALE", GenderUtil.genderToEnum(" female "));
        assertEquals("OTHER", GenderUtil.genderToEnum("OTHER"));
        // Unmatched or null input gives null toward the server.
        assertNull(GenderUtil.genderToEnum("Unknown"));
        assertNull(GenderUtil.genderToEnum(null));
    }

    @Test
    public void serverEnumMapsToTheShownGenderIgnoringCase() {
        assertEquals("Male", GenderUtil.enumToGender("MALE"));
        assertEquals("Female", GenderUtil.enumToGender("female"));
        assertEquals("Other", GenderUtil.enumToGender(" Other "));
        // The other direction behaves differently: unmatched or null input gives an empty string.
        assertEquals("", GenderUtil.enumToGender("X"));
        assertEquals("", GenderUtil.enumToGender(null));
    }
}
