/*
 * Static, process-wide holder: noticeNewLocation overwrites both URLs together, and the getters
 * return the last pair, or null before any call.
 */
package com.obbero.cm.restfull.resource;

public class NewLocation
{
    private static String newUrl;
    private static String requestUrl;

    public static void noticeNewLocation(String newUrl , String requestUrl)
    {
        NewLocation.newUrl = newUrl;
        NewLocation.requestUrl = requestUrl;
    }

    public static String getNewUrl()
    {
        return newUrl;
    }

    public static String getRequestUrl()
    {
        return requestUrl;
    }
}
