/*
 * Holds the error fields every answer shares; Gson fills them, and result subclasses add their own
 * fields.
 */
package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * Base of every answer: errorCode 0 is success.
 */
public class NXToyResult
{
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    public NXToyResult()
    {
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail)
    {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag)
    {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }

    @Override
    public String toString()
    {
        // Gson serializes the runtime class, so a subclass prints its own fields too. Null fields
        // are left out, giving for example {"errorCode":0,"requestTag":0}.
        return NXJsonUtil.toJsonString(this);
    }
}
