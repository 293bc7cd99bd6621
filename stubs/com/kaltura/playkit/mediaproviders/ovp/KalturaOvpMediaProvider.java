package com.kaltura.playkit.mediaproviders.ovp;

import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.netkit.utils.ErrorElement;
import com.kaltura.playkit.MediaEntryProvider;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.api.ovp.SimpleOvpSessionProvider;
import com.kaltura.playkit.mediaproviders.base.OnMediaLoadCompletion;

/**
 * Stand-in for Kaltura PlayKit 3.x (KalturaOvpMediaProvider): a player is a renderer, so a plain
 * stand-in with no network. load() answers on a new thread, as a real fetch would: the media entry
 * for the entry id it was given, or an error when the session provider or entry id is missing.
 */
public class KalturaOvpMediaProvider implements MediaEntryProvider {

    private SimpleOvpSessionProvider sessionProvider;
    private String uiConfId;
    private String referrer;
    private String entryId;

    public KalturaOvpMediaProvider setSessionProvider(SimpleOvpSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
        return this;
    }

    public KalturaOvpMediaProvider setUiConfId(String uiConfId) {
        this.uiConfId = uiConfId;
        return this;
    }

    public KalturaOvpMediaProvider setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public KalturaOvpMediaProvider setEntryId(String entryId) {
        this.entryId = entryId;
        return this;
    }

    @Override
    public void load(final OnMediaLoadCompletion completion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultElement<PKMediaEntry> result;
                if (sessionProvider == null) {
                    result = new ResultElement<PKMediaEntry>(null, new ErrorElement("no session provider"));
                } else if (entryId == null || entryId.isEmpty()) {
                    result = new ResultElement<PKMediaEntry>(null, new ErrorElement("no entry id"));
                } else {
                    // Only the id is set on the entry, whereas the real provider fetches the
                    // entry's sources and metadata from the OVP service; uiConfId and referrer are
                    // never read.
                    result = new ResultElement<PKMediaEntry>(new PKMediaEntry().setId(entryId), null);
                }
                if (completion != null) {
                    completion.onComplete(result);
                }
            }
        }).start();
    }
}
