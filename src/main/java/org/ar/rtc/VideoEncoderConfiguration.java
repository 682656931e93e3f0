/*
 * Video encoder settings, defaulting to 640 by 480 at 15 frames per second.
 */
package org.ar.rtc;

public class VideoEncoderConfiguration {
    public int width = 640, height = 480, frameRate = 15;
}
