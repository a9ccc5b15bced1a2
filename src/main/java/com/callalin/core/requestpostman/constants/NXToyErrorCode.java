/*
 * Client-made error codes from 9001 to 9004; getCode gives the number a result's errorCode
 * carries.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Client-side error codes; 0 is success everywhere.
 */
public enum NXToyErrorCode
{
    NETWORK_FAILED(9001),
    INVALID_RESPONSE(9002),
    PERMISSION_DENIED(9003),
    FAILED_GET_PHONE_NUMBER(9004);

    private final int code;

    NXToyErrorCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
