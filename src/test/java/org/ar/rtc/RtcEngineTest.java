package org.ar.rtc;

import static org.junit.Assert.*;

import android.media.AudioManager;
import java.io.File;
import java.nio.file.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.webrtc.TextureViewRenderer;

@RunWith(RobolectricTestRunner.class)
public class RtcEngineTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder events = new StringBuilder();
    private final RtcEngineImpl engine = (RtcEngineImpl) RtcEngine.create(app, "app", new IRtcEngineEventHandler() {
        public void onJoinChannelSuccess(String channel, String uid, int elapsed) { events.append(" join " + channel + uid); }
        public void onLeaveChannel(RtcStats stats) { events.append(" leave " + stats.totalDuration); }
        public void onClientRoleChanged(int oldRole, int newRole) { events.append(" role " + newRole); }
    });

    @After public void destroy() { RtcEngine.destroy(); }

    @Test public void lifecycleAndRendererView() {
        assertSame(engine, RtcEngine.create(app, "app", new IRtcEngineEventHandler() {}));
        assertNotEquals(0, engine.joinChannel(null, "a", null, "u") + engine.getNativehanlde());
        assertSame(engine.getEglBase().getEglBaseContext(), ((TextureViewRenderer) RtcEngine.CreateRendererView(app)).sharedContext);
        assertEquals("null0-10null", "" + RtcEngine.create(null, "app", null) + RtcEngine.destroy() + RtcEngine.destroy() + engine.getNativehanlde()
                + ((TextureViewRenderer) RtcEngine.CreateRendererView(app)).sharedContext + events);
    }

    @Test public void channelSession() {
        String callId = engine.joinChannel(null, "a", null, "u") + engine.getCallId();
        engine.setClientRole(2);
        engine.switchChannel(null, "b");
        assertNotEquals(callId, "0" + engine.getCallId());
        android.os.SystemClock.sleep(2000);
        assertEquals("301 join au role 2 leave 0 join bu leave 2", "" + engine.getConnectionState() + engine.leaveChannel() + engine.getConnectionState() + events);
    }

    @Test public void extraChannels() {
        IRtcChannelEventHandler handler = new IRtcChannelEventHandler() {
            public void onJoinChannelSuccess(RtcChannel channel, String uid, int elapsed) { events.append(channel.channelId() + uid); }
        };
        for (String id : new String[] {"a", "b"}) {
            RtcChannel channel = engine.createRtcChannel(id);
            channel.setRtcChannelEventHandler(handler);
            channel.joinChannel(null, null, "u");
        }
        assertEquals("aubu", events.toString());
    }

    @Test public void channelRefusals() {
        assertEquals("-3-3-2-2null0-3-3-2-2", "" + engine.leaveChannel() + engine.renewToken("t")
                + engine.joinChannel(null, "", null, "u") + engine.setClientRole(3) + engine.createRtcChannel("") + engine.joinChannel(null, "a", null, "")
                + engine.joinChannel(null, "b", null, "u") + engine.setChannelProfile(1) + engine.switchChannel(null, "") + engine.renewToken(""));
        assertNotEquals(" join a", events.toString());
    }

    @Test public void audio() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        String path = File.createTempFile("sound", null).getPath();
        IAudioEffectManager effects = engine.getAudioEffectManager();
        engine.setAudioMode(true);
        engine.setDefaultAudioRoutetoSpeakerphone(true);
        engine.registerAudioFrameObserver((data, samples, bytesPerSample, channels, rate) -> events.append(samples) != null);
        assertEquals("-300-2" + AudioManager.MODE_IN_COMMUNICATION + "truetrue500falsefalse", "" + engine.pushExternalAudioFrame(new byte[8], 0)
                + engine.joinChannel(null, "a", null, "u") + engine.adjustUserPlaybackSignalVolume("u", 50) + engine.muteRemoteAudioStream("", true) + audio.getMode()
                + engine.isSpeakerphoneEnabled() + audio.isSpeakerphoneOn() + engine.params.get("playbackSignalVolume:u") + engine.setEnableSpeakerphone(false)
                + engine.isSpeakerphoneEnabled() + audio.isSpeakerphoneOn());
        engine.adjustAudioMixingVolume(50);
        assertEquals("-3-20-3000-305020-200-3", "" + engine.pauseAudioMixing() + engine.startAudioMixing(path + "x", false, false, 1)
                + engine.startAudioMixing(path, false, false, -1) + engine.resumeAudioMixing()
                + engine.pauseAudioMixing() + engine.resumeAudioMixing() + engine.stopAudioMixing() + engine.stopAudioMixing()
                + engine.adjustAudioMixingPublishVolume(20) + engine.getAudioMixingPlayoutVolume() + engine.getAudioMixingPublishVolume()
                + effects.playEffect(1, "none") + effects.playEffect(1, path) + effects.stopEffect(1) + effects.stopEffect(1));
        engine.setExternalAudioSource(true, 48000, 2);
        assertEquals("00 join au210", "" + engine.pushExternalAudioFrame(new byte[8], 0) + engine.pushExternalAudioFrame(new byte[40], 0) + events);
    }

    @Test public void logFileAndDiagnostics() throws Exception {
        Path log = Files.write(File.createTempFile("rtc", null).toPath(), "\n".repeat(2000).getBytes());
        assertEquals("-20-20000", "" + engine.setLogFile("") + engine.setLogFile(log.toString()) + engine.setLogFileSize(0) + engine.setLogFileSize(1)
                + engine.joinChannel(null, "a", null, "u") + engine.setLogFilter(0) + engine.leaveChannel());
        assertEquals("1invalid argumentunknown error0-22", Files.readAllLines(log).size() + engine.getErrorDescription(engine.joinChannel(null, "", null, "u"))
                + engine.getErrorDescription(99) + engine.setParameters("{\"key\":2}") + engine.setParameters("[1]") + engine.params.get("key"));
    }
}
