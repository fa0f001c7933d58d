package com.belrozo.videobox.view.video;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the engine's GL texture view: keeps the render mode it was given.
 */
public class ZPGLTextureView extends View {

    private int renderMode = 1;

    public ZPGLTextureView(Context context) {
        super(context);
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }
}
