package com.welvinia.util;

/**
 * Logging hook; does nothing in this build.
 */
public class Log2 {

    /**
     * The text is discarded, so calls can stay in place without producing output.
     */
    public static void log(String text) {
    }

}
