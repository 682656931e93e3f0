/*
 * Declares playing and stopping of sound effects, each keyed by a numeric sound id.
 */
package org.ar.rtc;

public interface IAudioEffectManager {
    int playEffect(int soundId, String filePath);
    int stopEffect(int soundId);
}
