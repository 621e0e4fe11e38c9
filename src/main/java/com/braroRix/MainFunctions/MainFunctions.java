package com.braroRix.MainFunctions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Small helpers shared by the screens: time labels, password rule and hashing.
 */
public class MainFunctions {

    // Passwords shorter than this are refused.
    private static final int MIN_PASSWORD_LENGTH = 5;

    /**
     * Formats milliseconds as minutes:seconds:hundredths, e.g. 5000 -> "0:05:00" and
     * 65430 -> "1:05:43". Seconds and hundredths always take two digits.
     */
    public static String parseTime(long ms) {
        long minutes = ms / 60000;
        long seconds = (ms / 1000) % 60;
        long hundredths = (ms % 1000) / 10;
        return String.format(Locale.US, "%d:%02d:%02d", minutes, seconds, hundredths);
    }

    // A password is valid from 5 characters on.
    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * The lower-case hex MD5 of the string's UTF-8 bytes, always 32 characters.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // two digits a byte, so leading zeros are kept
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new IllegalStateException(e);
        }
    }
}
