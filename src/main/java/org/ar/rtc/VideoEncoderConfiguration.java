package org.ar.rtc;

public class VideoEncoderConfiguration {
}
