package com.dradeno.groovo.manager;

import com.dradeno.groovo.media.BMMusicPlayManager;

/**
 * Message carried by BMNotificationManager. id names what it is about (a reshare id, a track id,
 * ...), data is the payload listeners read.
 */
public class BMNotiMessage {
    public String id;
    public Object data;
    // Music play state, for messages sent by BMMusicPlayManager
    public BMMusicPlayManager.PLAY_STATUS status;
    // Play progress in per-mille
    public int progress;

    public BMNotiMessage(String id, Object data) {
        this.id = id;
        this.data = data;
    }

    public BMNotiMessage(String trackId, BMMusicPlayManager.PLAY_STATUS status, int progress) {
        this.id = trackId;
        this.data = status;
        this.status = status;
        this.progress = progress;
    }
}
