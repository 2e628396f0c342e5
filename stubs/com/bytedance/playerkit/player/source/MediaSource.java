// Stand-in for the player kit's MediaSource (com.bytedance.playerkit.player.source): one media
// to play, by id and url.
package com.bytedance.playerkit.player.source;

public class MediaSource {
    private final String url;

    public MediaSource(String mediaId, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
