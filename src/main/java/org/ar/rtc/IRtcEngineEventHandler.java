/*
 * Base class for engine event callbacks; each callback has an empty body, so subclasses override
 * only the events they need.
 */
package org.ar.rtc;

public abstract class IRtcEngineEventHandler {
    public static class RtcStats { public int totalDuration; }
    public static class RemoteVideoStats { }
    public static class RemoteAudioStats { }

    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }
}
