/*
 * Tracks the call state of one channel: join sets a fresh call id and uid, and leave clears the
 * id, while a role change is stored at any time. Each transition reports through three
 * package-level hooks, which by default forward to the channel's event handler; the engine's own
 * session overrides them instead.
 */
package org.ar.rtc;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.*;

/** A channel session; the engine's own channel is one too. */
public class RtcChannel {
    String channelId, uid, callId;
    /**
     * Starts as 1 and is kept across leave and rejoin.
     */
    private int role = 1;
    private long joinedAt;
    /**
     * Starts as an implementation with no overrides, so the hooks can fire before any handler is
     * set.
     */
    private IRtcChannelEventHandler handler = new IRtcChannelEventHandler() {};

    RtcChannel(String channelId) { this.channelId = channelId; }

    public String channelId() { return channelId; }
    public void setRtcChannelEventHandler(IRtcChannelEventHandler handler) { this.handler = handler; }
    /**
     * Token and extra are ignored; the channel always joins under the id it was created with.
     */
    public int joinChannel(String token, String extra, String uid) { return join(channelId, uid); }

    // The media server, not rebuilt, would admit it and give a uid if none is given.
    int join(String channelName, String uid) {
        if (TextUtils.isEmpty(channelName)) return -2;
        // A non-null call id marks the channel as joined, so a second join returns -3 until
        // leaveChannel clears it.
        if (callId != null) return -3;
        joinedAt = SystemClock.elapsedRealtime();
        channelId = channelName;
        // An empty or null uid becomes a random number from 0 up to but not including
        // Integer.MAX_VALUE.
        this.uid = TextUtils.isEmpty(uid) ? String.valueOf(new Random().nextInt(Integer.MAX_VALUE)) : uid;
        callId = UUID.randomUUID().toString();
        onJoined((int) (SystemClock.elapsedRealtime() - joinedAt));
        return 0;
    }

    public int leaveChannel() {
        if (callId == null) return -3;
        // Cleared before the callback, so the handler already sees the channel as left.
        callId = null;
        var stats = new IRtcEngineEventHandler.RtcStats();
        // Counts whole seconds, truncated: 2000 ms gives 2 and 999 ms gives 0.
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        onLeft(stats);
        return 0;
    }

    public int setClientRole(int role) {
        if (role != 1 && role != 2) return -2; // 1 broadcaster, 2 audience
        int oldRole = this.role;
        this.role = role;
        // Outside a call the role is still stored, but no callback fires; setting the same role
        // again fires nothing.
        if (callId != null && oldRole != role) onRoleChanged(oldRole, role);
        return 0;
    }

    void onJoined(int elapsed) { handler.onJoinChannelSuccess(this, uid, elapsed); }
    void onLeft(IRtcEngineEventHandler.RtcStats stats) { handler.onLeaveChannel(this, stats); }
    void onRoleChanged(int oldRole, int newRole) { handler.onClientRoleChanged(this, oldRole, newRole); }
}
