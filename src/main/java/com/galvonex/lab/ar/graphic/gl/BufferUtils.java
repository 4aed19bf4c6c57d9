package com.galvonex.lab.ar.graphic.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Direct buffers in native byte order, as GL pointer calls need them.
 */
public final class BufferUtils {
	private BufferUtils() {}

	public static FloatBuffer createFloatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
