// Stand-in for the player kit's MediaSource (com.bytedance.playerkit.player.source): one media
// to play, by id and url.
package com.bytedance.playerkit.player.source;

public class MediaSource {
    private final String mediaId;
    private final String url;

    public MediaSource(String mediaId, String url) {
        this.mediaId = mediaId;
        this.url = url;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }
}
