/*
 * Writes debug logs through NXLog with a [push] prefix.
 */
package kr.co.callalin.npaccount.push;

import com.callalin.core.log.NXLog;

public class NXPPushLog {
    public static void d(String message) {
        NXLog.debug("[push] " + message);
    }
}
