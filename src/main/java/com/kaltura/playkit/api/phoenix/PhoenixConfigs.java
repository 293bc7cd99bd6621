/*
 * Holds two public static non-final strings, a client tag and API version.
 */
package com.kaltura.playkit.api.phoenix;

public class PhoenixConfigs {

    public static String ClientTag = "playkit/android-3.3.2";
    public static String ApiVersion = "3.6.1078.11798";

}
