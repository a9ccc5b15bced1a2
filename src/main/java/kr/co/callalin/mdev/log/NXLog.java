/*
 * Passes each debug message straight on to the core SDK's NXLog.debug.
 */
package kr.co.callalin.mdev.log;

/**
 * The account SDK's debug log: the same lines as the core SDK's log.
 */
public class NXLog {
    public static void debug(String message) {
        com.callalin.core.log.NXLog.debug(message);
    }
}
