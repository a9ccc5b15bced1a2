/*
 * Sends the ads package's errors to the core log's error line.
 */
package com.callalin.mpub.ads;

/* package private */ class NXLog {
    static void e(String message) {
        com.callalin.core.log.NXLog.error(message);
    }
}
