/*
 * Holds two process-wide static settings: the environment, which is Live until changed, and the
 * local base address, which is null until set.
 */
package com.callalin.core.requestpostman.constants;

/**
 * The server environment the requests go to, and the one setting that points every request at a
 * base address on this machine (e.g. "http://127.0.0.1:8080"); unset, requests go where the code says.
 */
public class NXToyServerURL
{
    public enum ServerEnvironment
    {
        Development, Alpha, Live
    }

    private static ServerEnvironment serverEnvironment = ServerEnvironment.Live;
    private static String localBaseURL;

    public static ServerEnvironment getServerEnvironments()
    {
        return serverEnvironment;
    }

    public static void setServerEnvironments(ServerEnvironment environment)
    {
        serverEnvironment = environment;
    }

    public static String getLocalBaseURL()
    {
        return localBaseURL;
    }

    public static void setLocalBaseURL(String baseURL)
    {
        // Passing null goes back to the addresses the requests carry. The base is joined to the
        // path as-is, so give it without a trailing slash.
        localBaseURL = baseURL;
    }
}
