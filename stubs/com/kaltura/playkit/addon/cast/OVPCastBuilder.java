package com.kaltura.playkit.addon.cast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Kaltura PlayKit's cast add-on (OVPCastBuilder): a player is a renderer, so a plain
 * stand-in. A BasicCastBuilder for an OVP receiver, which also passes the KS in the custom data.
 */
public class OVPCastBuilder extends BasicCastBuilder<OVPCastBuilder> {

    private String ks;

    public OVPCastBuilder setKs(String ks) {
        this.ks = ks;
        return this;
    }

    @Override
    protected void addCustomData(JSONObject customData) throws JSONException {
        putIfSet(customData, "ks", ks);
    }
}
