// Stand-in for the Adjust ad-tracking SDK's start settings: keeps what it is given for printing.
package com.adjust.sdk;

import android.content.Context;

import java.util.Arrays;

public class AdjustConfig
{
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private final String environment;
    private LogLevel logLevel;
    private long[] appSecret;

    /**
     * The context is dropped here, while the Adjust SDK keeps it to start its session.
     */
    public AdjustConfig(Context context, String appToken, String environment)
    {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel)
    {
        this.logLevel = logLevel;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4)
    {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    @Override
    public String toString()
    {
        return "AdjustConfig(" + appToken + ", " + environment + ", logLevel=" + logLevel
                + ", appSecret=" + Arrays.toString(appSecret) + ")";
    }
}
