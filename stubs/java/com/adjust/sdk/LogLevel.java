// Stand-in for the Adjust ad-tracking SDK's log levels (only the one the adapter sets).
package com.adjust.sdk;

public enum LogLevel
{
    VERBOSE
}
