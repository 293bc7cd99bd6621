/*
 * Carries a title's Cast settings, filled once in the constructor and only read afterwards through
 * getters. The constructor tags the object as GOOGLE_CAST through the inherited setAddonType, so
 * code that holds a ConverterAddon can tell its kind. No field is checked, so nulls pass through
 * as given.
 */
package br.tv.watch.watchbrasil.cast;

/**
 * Everything ActivityPlayer hands to the Cast builder for a title: entry id, player (mwEmbed) URL,
 * ad tag, partner and uiconf ids, and the metadata, which may be null. An empty ad tag means no ads.
 */
public class ConverterGoogleCast extends ConverterAddon {

    /**
     * Has one value, so every instance is built for the OVP receiver.
     */
    public enum ReceiverEnvironmentType {
        RECEIVER_OVP_ENVIRONMENT
    }

    /**
     * Package-private with no getter, so only classes in this package can read it.
     */
    ReceiverEnvironmentType receiverEnvironmentType;
    private String entryId;
    private String mwEmbedURL;
    private String adTagURL;
    private String partnerId;
    private String uiconfId;
    private ConverterMediaMetadata mediaMetadata;

    public ConverterGoogleCast(ReceiverEnvironmentType receiverEnvironmentType, String entryId, String mwEmbedURL,
                               String adTagURL, String partnerId, String uiconfId, ConverterMediaMetadata mediaMetadata) {
        setAddonType(AddonType.GOOGLE_CAST);
        this.receiverEnvironmentType = receiverEnvironmentType;
        this.entryId = entryId;
        this.mwEmbedURL = mwEmbedURL;
        this.adTagURL = adTagURL;
        this.partnerId = partnerId;
        this.uiconfId = uiconfId;
        this.mediaMetadata = mediaMetadata;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getMwEmbedURL() {
        return mwEmbedURL;
    }

    public String getAdTagURL() {
        return adTagURL;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getUiconfId() {
        return uiconfId;
    }

    public ConverterMediaMetadata getMediaMetadata() {
        return mediaMetadata;
    }
}
