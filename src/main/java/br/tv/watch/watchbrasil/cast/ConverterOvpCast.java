/*
 * Adds only the KS to its parent. The constructor takes ks second, before entryId, and hands the
 * other arguments on in the parent's order, so the addon type is still GOOGLE_CAST.
 */
package br.tv.watch.watchbrasil.cast;

/**
 * A ConverterGoogleCast for the Kaltura OVP receiver, which also needs the KS ("" for anonymous).
 * The site URL comes before the ad tag: ActivityPlayer passes "https://site.example" as the
 * mwEmbed URL and "" as the ad tag (no ads).
 */
public class ConverterOvpCast extends ConverterGoogleCast {

    private String ks;

    public ConverterOvpCast(ReceiverEnvironmentType receiverEnvironmentType, String ks, String entryId,
                            String mwEmbedURL, String adTagURL, String partnerId, String uiconfId,
                            ConverterMediaMetadata mediaMetadata) {
        // The parent's fields are set first because the super call must come first in Java; ks is
        // stored afterwards.
        super(receiverEnvironmentType, entryId, mwEmbedURL, adTagURL, partnerId, uiconfId, mediaMetadata);
        this.ks = ks;
    }

    public String getKs() {
        return ks;
    }
}
