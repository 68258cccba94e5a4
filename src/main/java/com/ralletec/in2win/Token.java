package com.ralletec.in2win;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Time-ordered numeric tokens: milliseconds since EPOCH shifted left 12 bits, a 12-bit
 * per-millisecond sequence, then one check digit.
 */
public class Token {

    private static String TAG = Token.class.getSimpleName();
    public static final long EPOCH = 1398730049000L; // Start Millis 2014
    private static final long SHIFT_BITS = 12L; // Pad with 12 bits
    private static final long SEQUENCE_MASK = 4095L; // Mask to AND with our sequence number
    private static final AtomicLong LAST_TIMESTAMP = new AtomicLong(-1L); // Store the last timestamp and AtomicLong last timestamp
    private static final AtomicLong SEQUENCE = new AtomicLong(0L); // Store the current sequence and AtomicLong sequence


    // Defines a method to get a 64bit token
    public static synchronized String generate() {

        long currentTimestamp = timeGen();

        if (LAST_TIMESTAMP.get() == currentTimestamp) {

            // Up to 4096 tokens fit in one millisecond. The 4097th waits for the next millisecond
            // and uses sequence 0.
            long sequence = SEQUENCE.incrementAndGet() & SEQUENCE_MASK;

            // Check if we are out of sequence numbers
            if (sequence == 0) {

                // Wait to next ms
                currentTimestamp = timeToNextMillis(LAST_TIMESTAMP.get());
            }

        } else {

            SEQUENCE.set(0L);
        }

        // Update last timestamp to current
        LAST_TIMESTAMP.set(currentTimestamp);

        // Generate token with the timestamp minus epoch
        long token = ((currentTimestamp - EPOCH) << SHIFT_BITS) | (SEQUENCE.get() & SEQUENCE_MASK);

        // Generate check sum to append to the token
        String strToken = String.valueOf(token) + (String.valueOf(sumDigits(token)));

        return strToken;
    }

    // Simple validation method
    public static boolean validate(String strToken) {

        boolean valid = false;

        // Parse the check sum and token to long
        long checkSum = Long.valueOf(strToken.substring(strToken.length() - 1));
        // Input must be at least two digits. Shorter or non-numeric strings throw instead of
        // returning false.
        long token = Long.valueOf(strToken.substring(0, strToken.length()-1));

        // Validate check sum
        if (checkSum == sumDigits(token)) {

            // Validate timestamp of token
            long time = (token >> SHIFT_BITS) + EPOCH;

            // Tokens stamped in the future are rejected.
            if (time <= timeGen()) {

                valid = true;
            }
        }

        return valid;
    }

    public static long getTimestamp(String strToken) {

        // Parse the token to long
        long token = Long.valueOf(strToken.substring(0, strToken.length()-1));

        return (token >> SHIFT_BITS) + EPOCH;
    }

    private static long timeToNextMillis(long lastTimestamp) {

        long ts = timeGen();

        while (ts <= lastTimestamp) {

            ts = timeGen();
        }

        return ts;
    }

    private static long timeGen() {

        return System.currentTimeMillis();
    }

    private static long sumDigits(long number) {

        // Digital root: 0 only for 0, otherwise 1 to 9, e.g. 4096003 gives 4 and 18 gives 9.
        long result = (number % 9 == 0 && number != 0) ? 9 : number % 9;

        return result;
    }
}
