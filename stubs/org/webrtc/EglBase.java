// Stand-in for the media library's EGL wrapper, not rebuilt: a context object, no GL.
package org.webrtc;

public class EglBase {
    public static class Context { }

    private Context context = new Context();

    public static EglBase create() { return new EglBase(); }
    public Context getEglBaseContext() { return context; }
    public void release() { context = null; }
}
