/*
 * Pairs each login type with the int a session stores; getValue returns that int.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Session login types; a fresh session's type is -1, not logged in.
 */
public enum NXToyLoginType
{
    LoginTypeNotLogined(-1);

    private final int value;

    NXToyLoginType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
