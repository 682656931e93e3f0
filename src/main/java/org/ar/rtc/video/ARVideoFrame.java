/*
 * Video frame type, declared with no fields or methods.
 */
package org.ar.rtc.video;

public class ARVideoFrame {
}
