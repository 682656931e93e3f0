/*
 * Implements the engine by recording most settings as key-value entries in one map rather than
 * driving media, while a single built-in channel session holds the call state. The call methods
 * delegate to that session, whose overridden hooks set the speaker route, write a log line and
 * then notify the engine's handler. Audio mixing runs a small state machine, and effects and
 * per-user settings share the map under composite keys. release leaves the call and frees the EGL
 * context, after which the native handle reads 0.
 */
package org.ar.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import java.io.*;
import java.util.*;

import org.ar.rtc.mediaio.IVideoSource;
import org.ar.rtc.video.*;
import org.json.JSONObject;
import org.webrtc.ARAudioManager.AudioDevice;
import org.webrtc.EglBase;

class RtcEngineImpl extends RtcEngine implements IAudioEffectManager {
    /**
     * Each setter overwrites its key, so only the latest value is kept; per-user entries use
     * "key:uid", effects use "effect:<id>", and setParameters merges JSON keys into the same map.
     */
    final Map<String, Object> params = new HashMap<>(); // kept for the native media engine
    /**
     * The channel id stays null until the first join supplies one; these overrides replace the
     * default forwarding, so session events reach the engine's handler and never an
     * IRtcChannelEventHandler.
     */
    private final RtcChannel session = new RtcChannel(null) {
        void onJoined(int elapsed) {
            // The route is reapplied on every join from the stored default, so
            // setDefaultAudioRoutetoSpeakerphone must be called before joining to affect that
            // call.
            setEnableSpeakerphone(defaultToSpeaker);
            log("onJoinChannelSuccess", channelId, uid, elapsed);
            mHandler.onJoinChannelSuccess(channelId, uid, elapsed);
        }
        void onLeft(IRtcEngineEventHandler.RtcStats stats) {
            log("onLeaveChannel", stats.totalDuration);
            mHandler.onLeaveChannel(stats);
        }
        void onRoleChanged(int oldRole, int newRole) {
            log("onClientRoleChanged", oldRole, newRole);
            mHandler.onClientRoleChanged(oldRole, newRole);
        }
    };
    private IRtcEngineEventHandler mHandler;
    private AudioManager audioManager;
    private EglBase eglBase = EglBase.create();
    /**
     * The handle is the object's identity hash until release sets it to 0; the log size limit
     * starts at 1024 * 1024 bytes.
     */
    private long nativeHandle = System.identityHashCode(this), logFileSize = 1024 * 1024;
    private boolean defaultToSpeaker, externalAudio;
    private int mixingState; // 0 stopped, 1 playing, 2 paused
    /**
     * Both mixing volumes start at 100, and the sample rate and channel count come from
     * setExternalAudioSource; in logFilter only the lowest bit is read, and it enables logging.
     */
    private int mixingPlayoutVolume = 100, mixingPublishVolume = 100, audioSampleRate, audioChannels, logFilter = 0x000f;
    private IAudioFrameObserver audioFrameObserver;
    private File logFile;

    RtcEngineImpl(Context context, String appId, IRtcEngineEventHandler handler) { reinitialize(context, appId, handler); }

    /**
     * Returns true when the org.webrtc.EglBase class can be loaded and false otherwise.
     */
    static boolean initializeNativeLibs() {
        try { return Class.forName("org.webrtc.EglBase") != null; } catch (ClassNotFoundException e) { return false; } // no native part
    }

    /**
     * Replaces the audio manager, the handler and the appId entry; the session and every other
     * setting are left as they are.
     */
    void reinitialize(Context context, String appId, IRtcEngineEventHandler handler) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mHandler = handler;
        set("appId", appId);
    }

    void doDestroy() { release(); }
    EglBase getEglBase() { return eglBase; }

    /**
     * The session is left first, so a joined call reports onLeaveChannel before teardown; when not
     * joined, the -3 from leaveChannel is ignored and no callback fires.
     */
    protected int release() {
        session.leaveChannel();
        stopAudioMixing();
        eglBase.release();
        nativeHandle = 0;
        return 0;
    }

    public long getNativehanlde() { return nativeHandle; }

    /**
     * Always returns 0, so every setter built on it reports success.
     */
    private int set(String key, Object value) { params.put(key, value); return 0; }
    /**
     * An empty uid returns -2 without storing; otherwise, for example, uid "u" stores under
     * "playbackSignalVolume:u".
     */
    private int setForUser(String uid, String key, Object value) { return TextUtils.isEmpty(uid) ? -2 : set(key + ":" + uid, value); }

    /**
     * Refused with -3 while a call is active.
     */
    public int setChannelProfile(int profile) { return session.callId != null ? -3 : set("channelProfile", profile); }
    public int setClientRole(int role) { return session.setClientRole(role); }
    /**
     * Token and extra are ignored; the result is the session's join code: -2 for an empty name, -3
     * if already joined, otherwise 0.
     */
    public int joinChannel(String token, String channelName, String extra, String uid) { return session.join(channelName, uid); }
    public int getConnectionState() { return session.callId == null ? 1 : 3; } // 1 disconnected, 3 connected
    public String getCallId() { return session.callId; }
    public int leaveChannel() { return session.leaveChannel(); }
    /**
     * Each call returns a new, untracked channel whose events go to its own handler, never to the
     * engine's; an empty id returns null.
     */
    public RtcChannel createRtcChannel(String channelId) { return TextUtils.isEmpty(channelId) ? null : new RtcChannel(channelId); }

    public int switchChannel(String token, String channelName) {
        if (session.callId == null) return -3;
        // An empty name returns -2 before anything is left, so the call survives. Leave must come
        // before join because join refuses with -3 while a call id is set. The result is the sum
        // of both codes, 0 when both succeed.
        return TextUtils.isEmpty(channelName) ? -2 : session.leaveChannel() + session.join(channelName, session.uid);
    }

    public int renewToken(String token) {
        if (TextUtils.isEmpty(token)) return -2;
        // The empty check comes first: "" returns -2 even when not joined, and a valid token
        // outside a call returns -3.
        return session.callId == null ? -3 : set("token", token);
    }

    public void setAudioMode(boolean Mode) { audioManager.setMode(Mode ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL); }
    public int enableAudio() { return set("enableAudio", true); }
    public int disableAudio() { return set("enableAudio", false); }
    public int setAudioProfile(int profile, int scenario) { return set("audioProfile", List.of(profile, scenario)); }
    public int adjustRecordingSignalVolume(int position) { return set("recordingSignalVolume", position); }
    public int adjustUserPlaybackSignalVolume(String uid, int position) { return setForUser(uid, "playbackSignalVolume", position); }
    public int adjustPlaybackSignalVolume(int position) { return set("playbackSignalVolume", position); }
    public int enableLocalAudio(boolean enabled) { return set("enableLocalAudio", enabled); }
    public int muteLocalAudioStream(boolean mute) { return set("muteLocalAudioStream", mute); }
    public int muteRemoteAudioStream(String uid, boolean mute) { return setForUser(uid, "muteRemoteAudioStream", mute); }
    public int muteAllRemoteAudioStreams(boolean mute) { return set("muteAllRemoteAudioStreams", mute); }
    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) { return set("defaultMuteAllRemoteAudioStreams", mute); }
    public int setInEarMonitoringVolume(int volume) { return set("inEarMonitoringVolume", volume); }
    /**
     * The assignment also records the flag in the inherited isOpenEarMonitoring field before
     * storing it.
     */
    public int enableInEarMonitoring(boolean enabled) { return set("enableInEarMonitoring", isOpenEarMonitoring = enabled); }
    public int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad) { return set("audioVolumeIndication", List.of(interval, smooth, report_vad)); }
    /**
     * Only stored here; it takes effect at the next join.
     */
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) { this.defaultToSpeaker = defaultToSpeaker; return 0; }
    /**
     * Reads the inherited device field that setEnableSpeakerphone updates, not the system audio
     * manager.
     */
    public boolean isSpeakerphoneEnabled() { return curAudioDevice == AudioDevice.SPEAKER_PHONE; }

    public int setEnableSpeakerphone(boolean enabled) {
        curAudioDevice = enabled ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
        audioManager.setSpeakerphoneOn(enabled);
        return 0;
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        // The cycle must be positive or -1: 0 or -5 returns -2, and so does a path to a missing
        // file.
        if (filePath == null || !new File(filePath).exists() || (cycle <= 0 && cycle != -1)) return -2;
        // Starting again while playing or paused is allowed; it sets the state back to playing and
        // overwrites the stored mixing entry.
        mixingState = 1;
        return set("audioMixing", List.of(filePath, loopback, replace, cycle));
    }

    /**
     * Pause is allowed only from playing, resume only from paused, and stop from either; a refused
     * change leaves the state as it was and returns -3, so a second stop returns -3.
     */
    private int changeMixing(boolean allowed, int state) { if (allowed) mixingState = state; return allowed ? 0 : -3; }
    public int pauseAudioMixing() { return changeMixing(mixingState == 1, 2); }
    public int resumeAudioMixing() { return changeMixing(mixingState == 2, 1); }
    public int stopAudioMixing() { return changeMixing(mixingState != 0, 0); }
    /**
     * Sets both volumes to the same value; for example, 50 makes both getters return 50.
     */
    public int adjustAudioMixingVolume(int volume) { return adjustAudioMixingPlayoutVolume(volume) + adjustAudioMixingPublishVolume(volume); }
    public int adjustAudioMixingPlayoutVolume(int volume) { mixingPlayoutVolume = volume; return 0; }
    public int adjustAudioMixingPublishVolume(int volume) { mixingPublishVolume = volume; return 0; }
    public int getAudioMixingPlayoutVolume() { return mixingPlayoutVolume; }
    public int getAudioMixingPublishVolume() { return mixingPublishVolume; }
    public IAudioEffectManager getAudioEffectManager() { return this; }

    /**
     * Replaying the same sound id overwrites its stored path.
     */
    public int playEffect(int soundId, String filePath) { return filePath == null || !new File(filePath).exists() ? -2 : set("effect:" + soundId, filePath); }
    /**
     * Succeeds only when an entry for this id exists, so stopping twice gives 0 and then -3.
     */
    public int stopEffect(int soundId) { return params.remove("effect:" + soundId) == null ? -3 : 0; }

    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        // No values are checked; the rate and channel count are used only when frames are pushed.
        externalAudio = enabled;
        audioSampleRate = sampleRate;
        audioChannels = channels;
        return 0;
    }

    public int pushExternalAudioFrame(byte[] data, long timestamp) {
        // Returns -3 until an external source is enabled, then -2 for a null or empty buffer.
        if (!externalAudio) return -3;
        if (data == null || data.length == 0) return -2;
        // Samples per channel assume two bytes each: 8 bytes with 2 channels give 8 / (2 * 2) = 2.
        // The observer's return value is ignored, and the push returns 0 even without an observer.
        if (audioFrameObserver != null) audioFrameObserver.onRecordFrame(data, data.length / (2 * audioChannels), 2, audioChannels, audioSampleRate);
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) { audioFrameObserver = observer; return 0; }
    public int enableVideo() { return set("enableVideo", true); }
    public int disableVideo() { return set("enableVideo", false); }
    public int enableLocalVideo(boolean enabled) { return set("enableLocalVideo", enabled); }
    public int muteLocalVideoStream(boolean mute) { return set("muteLocalVideoStream", mute); }
    public int muteRemoteVideoStream(String uid, boolean mute) { return setForUser(uid, "muteRemoteVideoStream", mute); }
    public int muteAllRemoteVideoStreams(boolean mute) { return set("muteAllRemoteVideoStreams", mute); }
    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) { return set("defaultMuteAllRemoteVideoStreams", mute); }
    public int enableDualStreamMode(boolean enabled) { return set("enableDualStreamMode", enabled); }
    public int setRemoteVideoStreamType(String uid, int streamType) { return setForUser(uid, "remoteVideoStreamType", streamType); }
    public int setRemoteDefaultVideoStreamType(int streamType) { return set("remoteDefaultVideoStreamType", streamType); }
    /**
     * Stored as a list; the defaults give [640, 480, 15].
     */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return set("videoEncoderConfiguration", List.of(config.width, config.height, config.frameRate)); }
    // Views, camera and external video are not built: they refuse.
    public int setupLocalVideo(VideoCanvas local) { return -3; }
    public int setLocalRenderMode(int renderMode, int mirrorMode) { return -3; }
    public int setupRemoteVideo(VideoCanvas remote) { return -3; }
    public int setRemoteRenderMode(String uid, int renderMode, int mirrorMode) { return -3; }
    public int startPreview() { return -3; }
    public int stopPreview() { return -3; }
    public int switchCamera() { return -3; }
    /**
     * The camera capability queries report false, and the maximum zoom reports 1.
     */
    public boolean isCameraZoomSupported() { return false; }
    public boolean isCameraTorchSupported() { return false; }
    public boolean isCameraFocusSupported() { return false; }
    public boolean isCameraExposurePositionSupported() { return false; }
    public boolean isCameraAutoFocusFaceModeSupported() { return false; }
    public float getCameraMaxZoomFactor() { return 1f; }
    public int setCameraZoomFactor(float factor) { return -3; }
    public int setCameraFocusPositionInPreview(float positionX, float positionY) { return -3; }
    public int setCameraExposurePosition(float positionXinView, float positionYinView) { return -3; }
    public int setCameraTorchOn(boolean isOn) { return -3; }
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) { return -3; }
    public int enableFaceDetection(boolean enabled) { return -3; }
    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) { }
    public boolean pushExternalVideoFrame(ARVideoFrame frame) { return false; }
    public boolean isTextureEncodeSupported() { return false; }
    public int setVideoSource(IVideoSource source) { return -3; }
    /**
     * Only records the path; the file is opened afresh for each log line.
     */
    public int setLogFile(String filePath) { if (TextUtils.isEmpty(filePath)) return -2; logFile = new File(filePath); return 0; }
    public int setLogFilter(int filter) { logFilter = filter; return 0; }
    /**
     * Converts kilobytes to bytes using long arithmetic, so 1 gives 1024; a value below 1 returns
     * -2 and keeps the old limit.
     */
    public int setLogFileSize(int fileSizeInKBytes) { if (fileSizeInKBytes < 1) return -2; logFileSize = fileSizeInKBytes * 1024L; return 0; }

    // Events are info lines; a file past its size starts afresh.
    private void log(String event, Object... values) {
        // Only the session hooks call this. A file longer than the limit is opened without append,
        // so one line replaces its contents: 2000 bytes against a 1024-byte limit leaves a single
        // line. Write errors are swallowed.
        if (logFile == null || (logFilter & 0x0001) == 0) return;
        try (FileWriter writer = new FileWriter(logFile, logFile.length() <= logFileSize)) {
            writer.write(new Date() + " INFO " + event + " " + Arrays.toString(values) + "\n");
        } catch (IOException ignored) { }
    }

    public String getErrorDescription(int errorCode) {
        // The absolute value makes -2 and 2 give the same text.
        return switch (Math.abs(errorCode)) { case 0 -> "no error"; case 2 -> "invalid argument"; case 3 -> "not ready"; default -> "unknown error"; };
    }

    /**
     * The JSON is fully parsed before any key is written, so a parse failure, such as an array
     * like "[1]", returns -2 and leaves the map unchanged; top-level keys from a valid object
     * overwrite existing entries.
     */
    public int setParameters(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            json.keys().forEachRemaining(key -> params.put(key, json.opt(key)));
            return 0;
        } catch (Exception e) { return -2; }
    }
}
