package com.kaltura.playkit.api.ovp;

/**
 * Stand-in for Kaltura PlayKit 3.x (SimpleOvpSessionProvider): a player is a renderer, so a plain
 * stand-in. Keeps the service address, partner id and KS it is given.
 */
public class SimpleOvpSessionProvider {

    private final String baseUrl;
    private final int partnerId;
    private final String ks;

    public SimpleOvpSessionProvider(String baseUrl, int partnerId, String ks) {
        this.baseUrl = baseUrl;
        this.partnerId = partnerId;
        this.ks = ks;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public String getKs() {
        return ks;
    }
}
