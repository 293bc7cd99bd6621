package com.kaltura.playkit.addon.cast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.TextTrackStyle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Kaltura PlayKit's cast add-on (BasicCastBuilder): a player is a renderer, so a plain
 * stand-in. build() makes the MediaInfo for the cast receiver from what was set: the entry id as
 * content id, the stream type, metadata and subtitle style, and the non-empty mwEmbed URL, partner
 * id, uiconf id and ad tag as custom data. An empty ad tag means no ads. An entry id is required.
 */
public abstract class BasicCastBuilder<T extends BasicCastBuilder> {

    public enum StreamType {
        VOD
    }

    private String mwEmbedUrl;
    private String partnerId;
    private String adTagUrl;
    private String uiConfId;
    private String mediaEntryId;
    private StreamType streamType = StreamType.VOD;
    private MediaMetadata metadata;
    private TextTrackStyle textTrackStyle;

    public T setMwEmbedUrl(String mwEmbedUrl) {
        this.mwEmbedUrl = mwEmbedUrl;
        return (T) this;
    }

    public T setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return (T) this;
    }

    public T setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
        return (T) this;
    }

    public T setUiConfId(String uiConfId) {
        this.uiConfId = uiConfId;
        return (T) this;
    }

    public T setMediaEntryId(String mediaEntryId) {
        this.mediaEntryId = mediaEntryId;
        return (T) this;
    }

    public T setStreamType(StreamType streamType) {
        this.streamType = streamType;
        return (T) this;
    }

    public T setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
        return (T) this;
    }

    public T setTextTrackStyle(TextTrackStyle textTrackStyle) {
        this.textTrackStyle = textTrackStyle;
        return (T) this;
    }

    public MediaInfo build() {
        if (mediaEntryId == null || mediaEntryId.isEmpty()) {
            throw new IllegalArgumentException("media entry id is missing");
        }
        JSONObject customData = new JSONObject();
        try {
            putIfSet(customData, "mwEmbedUrl", mwEmbedUrl);
            putIfSet(customData, "partnerId", partnerId);
            putIfSet(customData, "uiconf", uiConfId);
            putIfSet(customData, "adTagUrl", adTagUrl);
            addCustomData(customData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The stream type set above is ignored here and STREAM_TYPE_BUFFERED is always sent,
        // whereas the real builder uses the stream type it was given.
        return new MediaInfo(mediaEntryId, MediaInfo.STREAM_TYPE_BUFFERED, metadata, textTrackStyle, customData);
    }

    /**
     * Lets a receiver-specific builder add its own fields.
     */
    protected void addCustomData(JSONObject customData) throws JSONException {
    }

    protected static void putIfSet(JSONObject customData, String key, String value) throws JSONException {
        if (value != null && !value.isEmpty()) {
            customData.put(key, value);
        }
    }
}
