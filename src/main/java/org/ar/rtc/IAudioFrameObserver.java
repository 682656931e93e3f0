/*
 * Callback that receives captured audio frames along with their sample layout.
 */
package org.ar.rtc;

public interface IAudioFrameObserver {
    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
