/*
 * An immutable pair of code and message, set once in the constructor and only read afterwards.
 */
package com.callalin.ngsm;

/** What the init and run listeners get: a code (0 on success) and a message. */
public class NgsmResult {
    private int m_Code;
    private String m_Message;

    public NgsmResult(int code, String message) {
        m_Code = code;
        m_Message = message;
    }

    public int getCode() {
        return m_Code;
    }

    public String getMessage() {
        return m_Message;
    }
}
