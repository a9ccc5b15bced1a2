/*
 * Each tag has a fixed int: 1xx for email and policy calls, 2xx for push and SMS calls. getValue
 * returns it, so GetSmsEnabled gives 207.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Tags that tell a listener which call a result answers.
 */
public enum NXToyRequestTag
{
    PutEmailPolicy(101),
    GetEmailPolicy(102),
    DeleteEmailPolicy(103),
    GetPolicyList(104),
    OnPush(201),
    OffPush(202),
    SetPushPolicy(203),
    ShowPushNSMSSetting(204),
    ShowPushMenu(205),
    GetPushPolicy(206),
    GetSmsEnabled(207);

    private final int value;

    NXToyRequestTag(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
