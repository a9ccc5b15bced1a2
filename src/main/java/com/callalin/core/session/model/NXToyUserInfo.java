/*
 * A plain holder with three public string fields, all null until set.
 */
package com.callalin.core.session.model;

/**
 * The SNS user info kept beside the session.
 */
public class NXToyUserInfo
{
    public String id;
    public String name;
    public String email;
}
