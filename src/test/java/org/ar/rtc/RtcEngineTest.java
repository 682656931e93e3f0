/*
 * Exercises the engine under Robolectric. Each test runs on an engine whose handler appends one
 * word per event to a shared string. Return codes and that string are concatenated into one value
 * and compared with an expected literal. Each literal reads left to right as a trace of the calls
 * in order.
 */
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

    /**
     * Destroys the engine after each test.
     */
    @After public void destroy() { RtcEngine.destroy(); }

    @Test public void lifecycleAndRendererView() {
        // The events string stays empty even after the join below, so the handler passed here
        // takes over from the recording one.
        assertSame(engine, RtcEngine.create(app, "app", new IRtcEngineEventHandler() {}));
        // The join returns 0, so the sum checks that the native handle is non-zero.
        assertNotEquals(0, engine.joinChannel(null, "a", null, "u") + engine.getNativehanlde());
        assertSame(engine.getEglBase().getEglBaseContext(), ((TextureViewRenderer) RtcEngine.CreateRendererView(app)).sharedContext);
        // After destroy, create with a null context gives null, destroy gives 0 and then -1, the
        // handle reads 0, and a new renderer view gets a null context because the EGL context was
        // released.
        assertEquals("null0-10null", "" + RtcEngine.create(null, "app", null) + RtcEngine.destroy() + RtcEngine.destroy() + engine.getNativehanlde()
                + ((TextureViewRenderer) RtcEngine.CreateRendererView(app)).sharedContext + events);
    }

    @Test public void channelSession() {
        engine.joinChannel(null, "a", null, "u");
        engine.setClientRole(2);
        engine.switchChannel(null, "b");
        android.os.SystemClock.sleep(2000);
        // Traced in order: rejoin -3, profile while joined -3, empty switch -2, empty token -2,
        // role 3 -2, state 3, leave 0, state 1, token after leave -3. The events show the switch's
        // leave after 0 seconds and the final leave after the 2000 ms sleep.
        assertEquals("-3-3-2-2-2301-3 join au role 2 leave 0 join bu leave 2", "" + engine.joinChannel(null, "b", null, "u") + engine.setChannelProfile(1)
                + engine.switchChannel(null, "") + engine.renewToken("") + engine.setClientRole(3) + engine.getConnectionState() + engine.leaveChannel()
                + engine.getConnectionState() + engine.renewToken("t") + events);
    }

    @Test public void extraChannels() {
        RtcChannel extra = engine.createRtcChannel("a");
        extra.setRtcChannelEventHandler(new IRtcChannelEventHandler() {
            public void onJoinChannelSuccess(RtcChannel channel, String uid, int elapsed) { events.append(channel.channelId() + uid); }
        });
        extra.joinChannel(null, null, "");
        // An empty uid yields a random number of digits after the id, and the engine returns null
        // for an empty channel id.
        assertTrue((events + "" + engine.createRtcChannel("")).matches("a\\d+null"));
    }

    @Test public void audio() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        String path = File.createTempFile("sound", null).getPath();
        IAudioEffectManager effects = engine.getAudioEffectManager();
        engine.setAudioMode(true);
        engine.setDefaultAudioRoutetoSpeakerphone(true);
        engine.registerAudioFrameObserver((data, samples, bytesPerSample, channels, rate) -> events.append(samples) != null);
        // The push returns -3 before an external source is enabled, and muting an empty uid
        // returns -2; the speaker is on because the default route is applied at join.
        assertEquals("-30-2" + AudioManager.MODE_IN_COMMUNICATION + "true", "" + engine.pushExternalAudioFrame(new byte[8], 0)
                + engine.joinChannel(null, "a", null, "u") + engine.muteRemoteAudioStream("", true) + audio.getMode()
                + audio.isSpeakerphoneOn());
        engine.adjustAudioMixingVolume(50);
        // Traced in order: missing file -2, start with cycle -1 0, pause 0, resume 0, stop 0,
        // second stop -3, both volumes 50, effect with a missing file -2, play 0, stop 0, second
        // stop -3.
        assertEquals("-20000-35050-200-3", "" + engine.startAudioMixing(path + "x", false, false, 1)
                + engine.startAudioMixing(path, false, false, -1) + engine.pauseAudioMixing() + engine.resumeAudioMixing() + engine.stopAudioMixing() + engine.stopAudioMixing()
                + engine.getAudioMixingPlayoutVolume() + engine.getAudioMixingPublishVolume()
                + effects.playEffect(1, "none") + effects.playEffect(1, path) + effects.stopEffect(1) + effects.stopEffect(1));
        engine.setExternalAudioSource(true, 48000, 2);
        // 8 bytes with 2 channels give 2 samples, which the observer appends after the join event.
        assertEquals("0 join au2", "" + engine.pushExternalAudioFrame(new byte[8], 0) + events);
    }

    @Test public void videoSettings() {
        engine.enableVideo();
        engine.setRemoteVideoStreamType("u", 2);
        engine.setVideoEncoderConfiguration(new VideoEncoderConfiguration());
        // The per-user stream type is read back under the composed key "remoteVideoStreamType:u".
        assertEquals("true2[640, 480, 15]", "" + engine.params.get("enableVideo") + engine.params.get("remoteVideoStreamType:u") + engine.params.get("videoEncoderConfiguration"));
    }

    @Test public void logFileAndDiagnostics() throws Exception {
        Path log = Files.write(File.createTempFile("rtc", null).toPath(), "\n".repeat(2000).getBytes());
        // Traced in order: empty path -2, valid path 0, size 0 -2, size 1 0, join 0, filter 0 0,
        // leave 0.
        assertEquals("-20-20000", "" + engine.setLogFile("") + engine.setLogFile(log.toString()) + engine.setLogFileSize(0) + engine.setLogFileSize(1)
                + engine.joinChannel(null, "a", null, "u") + engine.setLogFilter(0) + engine.leaveChannel());
        // The join line truncated the 2000-byte file to a single line, and the leave was not
        // logged because the filter was 0; the empty-name join then gives -2, which reads as
        // "invalid argument".
        assertEquals("1invalid argument0-22", Files.readAllLines(log).size() + engine.getErrorDescription(engine.joinChannel(null, "", null, "u"))
                + engine.setParameters("{\"key\":2}") + engine.setParameters("[1]") + engine.params.get("key"));
    }
}
