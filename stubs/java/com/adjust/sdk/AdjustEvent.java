// Stand-in for the Adjust ad-tracking SDK's event: keeps what it is given for printing.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent
{
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private String revenue = "";

    public AdjustEvent(String eventToken)
    {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value)
    {
        // Empty keys or values are kept here, but the Adjust SDK rejects them.
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency)
    {
        this.revenue = ", revenue=" + revenue + " " + currency;
    }

    @Override
    public String toString()
    {
        return "AdjustEvent(" + eventToken + revenue + ", " + callbackParameters + ")";
    }
}
