/*
 * Video source interface; it declares no methods.
 */
package org.ar.rtc.mediaio;

public interface IVideoSource {
}
