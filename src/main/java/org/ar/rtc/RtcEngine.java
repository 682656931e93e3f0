/*
 * Defines the public engine API as abstract methods and keeps one shared RtcEngineImpl in a static
 * field. create builds that instance on the first call, reinitializes the same object on later
 * calls, and returns it. destroy tears it down and clears the field, so the next create builds a
 * fresh instance. CreateRendererView reads the same static field to borrow the engine's EGL
 * context, so a view created before create, or after destroy, comes back uninitialized. The
 * protected fields hold local render settings, ear-monitoring flags, the remote canvas map, the
 * local canvas and the current audio device for subclasses to share.
 */
package org.ar.rtc;

import android.content.Context;
import android.view.TextureView;

import java.util.concurrent.ConcurrentHashMap;

import org.ar.rtc.mediaio.IVideoSource;
import org.ar.rtc.video.ARVideoFrame;
import org.ar.rtc.video.VideoCanvas;
import org.webrtc.ARAudioManager;
import org.webrtc.TextureViewRenderer;

public abstract class RtcEngine {

    /**
     * Both local render settings start at 1 and are kept here, on the base class, rather than in a
     * subclass.
     */
    protected int m_localRenderMode = 1;
    protected int m_localRenderMirrorMode = 1;
    /**
     * Both ear-monitoring flags start false, and nothing in this class changes them.
     */
    protected boolean isOpenEarMonitoring = false;
    protected boolean isOpeningEarMonitoring = false;

    //shared engine instance
    private static RtcEngineImpl mInstance = null;

    /**Creates and initializes the %RtcEngine object, or reinitializes the existing one.

     You must call the <code>create()</code> method to create the `RtcEngine`
     object before using any other methods

     @param context The context of the Android Application
     @param appId The App ID
     @param handler IRtcEngineEventHandler to be processed
     @return The engine instance, or null if the context is null or the native
     libraries could not be loaded.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        // The context check runs first, so a null context returns null before any attempt to load
        // native libraries. The native-library check runs on every call, even when an instance
        // already exists.
        if (context == null || !RtcEngineImpl.initializeNativeLibs()) {
            return null;
        }

        // Only the first call constructs an engine. Later calls pass the new context, appId and
        // handler to reinitialize, so every caller holds the same object. A second create with a
        // different handler replaces the handler for all of them.
        if (mInstance == null) {
            mInstance = new RtcEngineImpl(context, appId, handler);
        } else {
            mInstance.reinitialize(context, appId, handler);
        }

        return mInstance;
    }

    /**
     * It is used to Terminate using the SDK and release all resources.
     *
     * @return 0 if the engine was released,
     * -1 if no engine exists
     */
    public static int destroy() {

        // Unlike create, this method is not synchronized. After a successful call, mInstance is
        // null, so a second destroy returns -1 until create runs again.
        if(mInstance != null){
            mInstance.doDestroy();
            mInstance = null;
            // This only asks the JVM to collect garbage. Whether the old engine is reclaimed still
            // depends on callers dropping their own references to it.
            System.gc();
            return 0;
        }else{
            return -1;
        }
    }

    public abstract void setAudioMode(boolean Mode);
    public abstract int setChannelProfile(int profile);
    public abstract int setClientRole(int role);
    public abstract int joinChannel(String token, String channelName,String extra, String uid);
    public abstract int switchChannel(String token, String channelName);
    public abstract int leaveChannel();
    public abstract int enableDualStreamMode(boolean enabled);
    public abstract int setRemoteVideoStreamType(String uid, int streamType);
    public abstract int setRemoteDefaultVideoStreamType(int streamType);
    public abstract int enableAudio();
    public abstract int disableAudio();
    public abstract int setAudioProfile(int profile, int scenario);
    public abstract int adjustRecordingSignalVolume(int position);
    public abstract int adjustUserPlaybackSignalVolume(String uid, int position);
    public abstract int adjustPlaybackSignalVolume(int position);
    public abstract int enableLocalAudio(boolean enabled);
    public abstract int muteLocalAudioStream(boolean mute);
    public abstract int muteRemoteAudioStream(String uid, boolean mute);
    public abstract int muteAllRemoteAudioStreams(boolean mute);
    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean mute);
    public abstract int enableInEarMonitoring(boolean enabled);
    public abstract int setInEarMonitoringVolume(int volume);
    public abstract int enableVideo();
    public abstract int disableVideo();
    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);
    public abstract int setupLocalVideo(VideoCanvas local);
    public abstract int setupRemoteVideo(VideoCanvas remote);
    public abstract int setLocalRenderMode(int renderMode,int mirrorMode);
    public abstract int setRemoteRenderMode(String uid, int renderMode, int mirrorMode);

    /**
     * The view is always a TextureViewRenderer and is returned whether or not it was initialized.
     */
    public static TextureView CreateRendererView(Context context) {
        TextureViewRenderer v = new TextureViewRenderer(context);
        // With no live engine, init is skipped, and the view has no EGL context from the engine.
        if(mInstance != null){
            v.init(mInstance.getEglBase().getEglBaseContext(), null);
        }

        return v;
    }

    public abstract int startPreview();
    public abstract int stopPreview();
    public abstract int enableLocalVideo(boolean enabled);
    public abstract int muteLocalVideoStream(boolean mute);
    public abstract int muteRemoteVideoStream(String uid, boolean mute);
    public abstract int muteAllRemoteVideoStreams(boolean mute);
    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean mute);
    public abstract int switchCamera();
    public abstract boolean isCameraZoomSupported();
    public abstract boolean isCameraTorchSupported();
    public abstract boolean isCameraFocusSupported();
    public abstract boolean isCameraExposurePositionSupported();
    public abstract boolean isCameraAutoFocusFaceModeSupported();
    public abstract int setCameraZoomFactor(float factor);
    public abstract float getCameraMaxZoomFactor();
    public abstract int setCameraFocusPositionInPreview(float positionX, float positionY);
    public abstract int setCameraExposurePosition(float positionXinView, float positionYinView);
    public abstract int setCameraTorchOn(boolean isOn);
    public abstract int setCameraAutoFocusFaceModeEnabled(boolean enabled);
    public abstract int renewToken(String token);
    /**
     * This base version does nothing and reports 0. A subclass gets that result unless it
     * overrides the method.
     */
    public int enableWebSdkInteroperability(){ return 0; }
    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);
    public abstract int setEnableSpeakerphone(boolean enabled);
    public abstract boolean isSpeakerphoneEnabled();
    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad);


    /**
     * ConcurrentHashMap rejects null keys and values, so any code that puts a canvas here needs a
     * non-null string key and a non-null VideoCanvas.
     */
    protected ConcurrentHashMap<String,VideoCanvas> m_remote_render_list = new ConcurrentHashMap<String,VideoCanvas>();
    protected VideoCanvas m_local_video_canvas;
    protected ARAudioManager.AudioDevice curAudioDevice;

    /**
     * The value is the compile-time VERSION_NAME constant from BuildConfig, so it can be read
     * without creating an engine.
     */
    static public String getSdkVersion(){
        return BuildConfig.VERSION_NAME;
    }

    public abstract int setLogFile(String filePath);
    public abstract int setLogFilter(int filter);
    public abstract int setLogFileSize(int fileSizeInKBytes);
    public abstract int getConnectionState();
    public abstract int setParameters(String parameters);
    public abstract String getErrorDescription(int errorCode);
    public abstract String getCallId();
    public abstract int enableFaceDetection(boolean enabled);
    public abstract int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);
    public abstract int stopAudioMixing();
    public abstract int pauseAudioMixing();
    public abstract int resumeAudioMixing();
    public abstract int adjustAudioMixingVolume(int volume);
    public abstract int adjustAudioMixingPlayoutVolume(int volume);
    public abstract int adjustAudioMixingPublishVolume(int volume);
    public abstract int getAudioMixingPlayoutVolume();
    public abstract int getAudioMixingPublishVolume();
    public abstract IAudioEffectManager getAudioEffectManager();
    public abstract void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode);
    public abstract boolean pushExternalVideoFrame(ARVideoFrame frame);
    public abstract boolean isTextureEncodeSupported();
    public abstract int setVideoSource(IVideoSource source);
    public abstract int setExternalAudioSource(boolean enabled, int sampleRate, int channels);
    public abstract int pushExternalAudioFrame(byte[] data, long timestamp);
    public abstract int registerAudioFrameObserver(IAudioFrameObserver observer);

    public abstract RtcChannel createRtcChannel(String channelId);
    public abstract long getNativehanlde();
    /**
     * Being protected, release can be called only from this package and from subclasses, not by
     * application code.
     */
    protected abstract int release();

}
