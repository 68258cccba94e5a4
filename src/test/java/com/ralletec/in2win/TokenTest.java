/*
 * Checks the Token format in both directions. It generates a long burst of tokens that must all
 * validate, rise strictly and carry the current time. It then builds tokens by hand to prove that
 * every wrong check digit and any future timestamp is rejected.
 */
package com.ralletec.in2win;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TokenTest {

    /** A token in the documented format: ((millis - EPOCH) << 12 | seq), then its digital root. */
    private static String token(long millis, long seq) {
        // Shifting by 12 leaves 12 low bits for the sequence, 0 to 4095. For example, one
        // millisecond past EPOCH with seq 7 gives 4096 | 7 = 4103.
        long n = ((millis - Token.EPOCH) << 12) | seq;
        // The check digit is the digital root, and 0 maps to 0. For 4103, (4103 - 1) % 9 = 7, plus
        // 1 gives 8, which matches 4 + 1 + 0 + 3. The token is then "41038".
        return n + String.valueOf(n == 0 ? 0 : 1 + (n - 1) % 9);
    }

    @Test
    public void generatedTokensValidateIncreaseAndCarryTheTime() {
        long before = System.currentTimeMillis();
        // A tight burst, so one millisecond's 4096 sequence numbers usually run out on the way.
        String[] tokens = new String[100000];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = Token.generate();
        }
        for (int i = 0; i < tokens.length; i++) {
            // Strict increase must hold even where the sequence wraps within one millisecond.
            assertTrue(tokens[i], Token.validate(tokens[i]));
            assertTrue(i > 0 ? tokens[i - 1] + " then " + tokens[i] : "", i == 0
                    || Long.parseLong(tokens[i]) > Long.parseLong(tokens[i - 1]));
        }
        String previous = tokens[tokens.length - 1];
        long after = System.currentTimeMillis();
        // Only the last token is timed, since it must fall between the clock readings taken before
        // and after the burst.
        long stamp = Token.getTimestamp(previous);
        assertTrue(before + " <= " + stamp + " <= " + after, before <= stamp && stamp <= after);
    }

    @Test
    public void rejectsWrongCheckDigitAndFutureStamp() {
        long past = System.currentTimeMillis() - 60000;
        String good = token(past, 7);
        assertTrue(good, Token.validate(good));
        assertEquals(past, Token.getTimestamp(good));

        String body = good.substring(0, good.length() - 1);
        int check = good.charAt(good.length() - 1) - '0';
        // Each of the nine other final digits must fail, so the check digit alone decides
        // validity.
        for (int d = 0; d <= 9; d++) {
            if (d != check) {
                assertFalse(body + d, Token.validate(body + d));
            }
        }

        // A stamp a minute ahead is rejected even though its check digit is correct.
        String future = token(System.currentTimeMillis() + 60000, 7);
        assertFalse(future, Token.validate(future));
    }
}
