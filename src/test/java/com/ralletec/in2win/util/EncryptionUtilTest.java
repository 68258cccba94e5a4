/*
 * Round-trips texts through EncryptionUtil: decrypt must give back the trimmed input, and the
 * cipher must differ from the plain text, even for the empty string. Decrypting an empty string
 * must give an empty string rather than fail.
 */
package com.ralletec.in2win.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @Test
    public void decryptGivesBackTheTrimmedTextOfEncrypt() {
        // around the 16-byte block: shorter, exactly one block, longer; non-ASCII text
        String[] texts = {"hello", "  padded  ", "abcdefghijklmnop", "a longer secret of more than one block", "", "Zoë Müller"};
        for (String text : texts) {
            String cipher = EncryptionUtil.encrypt(text);
            assertNotEquals(text, cipher);
            assertEquals(text.trim(), EncryptionUtil.decrypt(cipher));
        }
        assertEquals("", EncryptionUtil.decrypt(""));
    }
}
