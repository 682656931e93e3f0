/*
 * Defines a callback base for events tied to one RtcChannel, where every method is an empty
 * default, so a subclass overrides only the events it needs and ignores the rest. Each callback
 * gets the originating RtcChannel as its first argument, so one handler can serve several channels
 * and tell them apart. Statistics arrive as nested types of IRtcEngineEventHandler, so
 * channel-level and engine-level handlers read the same stats classes.
 */
package org.ar.rtc;

public abstract class IRtcChannelEventHandler {
    public void onChannelWarning(RtcChannel rtcChannel, int warn) {
    }

    public void onChannelError(RtcChannel rtcChannel, int err) {
    }

    public void onJoinChannelSuccess(RtcChannel rtcChannel, String uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(RtcChannel rtcChannel, String uid, int elapsed) {
    }

    /**
     * The stats object has the same RtcStats type that onRtcStats receives, so code that formats
     * periodic stats can also handle the final figures given on leave.
     */
    public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onClientRoleChanged(RtcChannel rtcChannel, int oldRole, int newRole) {
    }

    public void onUserJoined(RtcChannel rtcChannel, String uid, int elapsed) {
    }

    public void onUserOffline(RtcChannel rtcChannel, String uid, int reason) {
    }

    public void onConnectionStateChanged(RtcChannel rtcChannel, int state, int reason) {
    }

    public void onConnectionLost(RtcChannel rtcChannel) {
    }

    public void onTokenPrivilegeWillExpire(RtcChannel rtcChannel, String token) {
    }

    public void onRequestToken(RtcChannel rtcChannel) {
    }

    public void onRtcStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onNetworkQuality(RtcChannel rtcChannel, String uid, int txQuality, int rxQuality) {
    }

    public void onRemoteVideoStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RemoteVideoStats stats) {
    }

    public void onRemoteAudioStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RemoteAudioStats stats) {
    }

    public void onRemoteAudioStateChanged(RtcChannel rtcChannel, String uid, int state, int reason, int elapsed) {
    }

    public void onActiveSpeaker(RtcChannel rtcChannel, String uid) {
    }

    public void onVideoSizeChanged(RtcChannel rtcChannel, String uid, int width, int height, int rotation) {
    }

    public void onRemoteVideoStateChanged(RtcChannel rtcChannel, String uid, int state, int reason, int elapsed) {
    }

}
