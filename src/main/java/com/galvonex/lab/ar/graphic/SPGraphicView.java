package com.galvonex.lab.ar.graphic;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * Translucent GL view drawn over the camera preview. It renders only when asked to.
 */
public class SPGraphicView extends GLSurfaceView {

	public SPGraphicView(Context context, GLSurfaceView.Renderer renderer) {
		super(context);
		// alpha for the clear colour and glReadPixels, depth for the markers
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);
		setRenderer(renderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
}
