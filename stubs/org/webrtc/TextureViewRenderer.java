// Stand-in for the media library's renderer view, not rebuilt: keeps its context, draws nothing.
package org.webrtc;

import android.content.Context;

public class TextureViewRenderer extends android.view.TextureView {
    public EglBase.Context sharedContext;

    public TextureViewRenderer(Context context) { super(context); }
    public void init(EglBase.Context sharedContext, Object rendererEvents) { this.sharedContext = sharedContext; }
}
