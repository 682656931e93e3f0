// Stand-in for the media library's audio device manager, not rebuilt.
package org.webrtc;

public class ARAudioManager {
    public enum AudioDevice { SPEAKER_PHONE, EARPIECE }
}
