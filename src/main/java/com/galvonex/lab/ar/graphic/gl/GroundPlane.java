package com.galvonex.lab.ar.graphic.gl;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A faint square grid on the floor below the viewer, drawn in the sensor frame (Z up), so the
 * floor is the XY plane moved by offsetY along Z.
 */
public class GroundPlane {
	public float offsetY;
	private final FloatBuffer lines;
	private final int vertexCount;
	private float red = 1, green = 1, blue = 1, alpha = 1;

	/**
	 * @param lineWidth the width of one screen pixel at marker depth; GL lines are drawn one pixel
	 * wide, so it needs no further use
	 */
	public GroundPlane(float width, float depth, int divisions, float lineWidth) {
		vertexCount = (divisions + 1) * 4;
		float[] v = new float[vertexCount * 3];
		float hw = width / 2, hd = depth / 2;
		int k = 0;
		for (int i = 0; i <= divisions; i++) {
			float x = -hw + width * i / divisions, y = -hd + depth * i / divisions;
			// a line along Y at x, then a line along X at y
			float[] ends = { x, -hd, x, hd, -hw, y, hw, y };
			for (int j = 0; j < 8; j += 2) {
				v[k++] = ends[j];
				v[k++] = ends[j + 1];
				v[k++] = 0;
			}
		}
		lines = BufferUtils.createFloatBuffer(v);
	}

	public void setColor(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}

	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(0, 0, offsetY);
		gl.glColor4f(red, green, blue, alpha);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lines);
		gl.glDrawArrays(GL10.GL_LINES, 0, vertexCount);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}
}
