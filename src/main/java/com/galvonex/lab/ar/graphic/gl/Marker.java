package com.galvonex.lab.ar.graphic.gl;

import android.graphics.RectF;

import java.nio.FloatBuffer;

/**
 * One textured quad per result: its placement (rotation about Y, translation, scale), vertices,
 * touch bounds, textures and model matrix.
 */
public class Marker {
	public float rotation, translateX, translateY, translateZ;
	public float scaleX = 1, scaleY = 1, scaleZ = 1;
	private FloatBuffer vertices;
	private final RectF bounds = new RectF();
	private int textureId, highlightTextureId;
	private float[] modelMatrix;
	private FloatBuffer transformMatrix;

	/**
	 * Four x,y,z corners in strip order: left-bottom, left-top, right-bottom, right-top.
	 */
	public void setVertices(float[] corners) {
		vertices = BufferUtils.createFloatBuffer(corners);
	}

	public FloatBuffer getVertices() {
		return vertices;
	}

	/**
	 * Kept as given; y grows upward, so top is below bottom.
	 */
	public void setBounds(float left, float top, float right, float bottom) {
		bounds.set(left, top, right, bottom);
	}

	public RectF getBounds() {
		return bounds;
	}

	public void setTextureId(int id) {
		textureId = id;
	}

	public int getTextureId() {
		return textureId;
	}

	public void setHighlightTextureId(int id) {
		highlightTextureId = id;
	}

	public int getHighlightTextureId() {
		return highlightTextureId;
	}

	public void setModelMatrix(float[] matrix) {
		modelMatrix = matrix;
		transformMatrix = BufferUtils.createFloatBuffer(matrix);
	}

	public float[] getModelMatrix() {
		return modelMatrix;
	}

	public FloatBuffer getTransformMatrix() {
		return transformMatrix;
	}
}
