package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Stand-in for the Google Cast framework (MediaInfo): no cast device here. It keeps what the cast
 * builder put in it, so the receiver stand-in (RemoteMediaClient) can hold it and a test can read it.
 */
public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final long UNKNOWN_DURATION = -1L;

    private final String contentId;
    private final int streamType;
    private final MediaMetadata metadata;
    private final TextTrackStyle textTrackStyle;
    private final JSONObject customData;

    public MediaInfo(String contentId, int streamType, MediaMetadata metadata,
                     TextTrackStyle textTrackStyle, JSONObject customData) {
        this.contentId = contentId;
        this.streamType = streamType;
        this.metadata = metadata;
        this.textTrackStyle = textTrackStyle;
        this.customData = customData;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public TextTrackStyle getTextTrackStyle() {
        return textTrackStyle;
    }

    public JSONObject getCustomData() {
        return customData;
    }
}
