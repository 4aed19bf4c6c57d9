package com.galvonex.lab.ar.graphic;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL texture ids by name. Used from the GL thread and the UI thread, so every method is
 * synchronized; only upload and flush make GL calls.
 */
public class TextureCache {
	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private final List<Integer> released = new ArrayList<Integer>();

	/**
	 * Forgets every entry without GL calls, for when the GL context (and its ids) is gone.
	 */
	public synchronized void clear() {
		ids.clear();
		released.clear();
	}

	public synchronized boolean has(String name) {
		return ids.containsKey(name);
	}

	/**
	 * Entries do not age; a dropped entry is simply absent.
	 */
	public synchronized boolean isExpired(String name) {
		return false;
	}

	/**
	 * @return the texture id, or 0 if there is none
	 */
	public synchronized int getId(String name) {
		Integer id = ids.get(name);
		return id == null ? 0 : id;
	}

	/**
	 * Uploads the bitmap as a new texture named name. The bitmap is not kept.
	 */
	public synchronized int upload(GL10 gl, String name, Bitmap bitmap) {
		int[] tex = new int[1];
		gl.glGenTextures(1, tex, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		Integer old = ids.put(name, tex[0]);
		if (old != null) {
			released.add(old);
		}
		return tex[0];
	}

	/**
	 * Forgets the entries whose names start with prefix; their textures are deleted at the next
	 * flush on the GL thread.
	 */
	public synchronized void clearPrefix(String prefix) {
		for (Iterator<Map.Entry<String, Integer>> it = ids.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Integer> e = it.next();
			if (e.getKey().startsWith(prefix)) {
				released.add(e.getValue());
				it.remove();
			}
		}
	}

	/**
	 * Deletes all textures, released and current, and empties the cache. GL thread only.
	 */
	public synchronized void flush(GL10 gl) {
		released.addAll(ids.values());
		int[] del = new int[released.size()];
		for (int i = 0; i < del.length; i++) {
			del[i] = released.get(i);
		}
		if (del.length > 0) {
			gl.glDeleteTextures(del.length, del, 0);
		}
		clear();
	}

	/**
	 * Scales the bitmap to power-of-two sides so the quad's 0..1 texture coordinates still cover
	 * it; returns the input when its sides already are powers of two.
	 */
	public static Bitmap padToPowerOfTwo(Bitmap bitmap) {
		int w = nextPowerOfTwo(bitmap.getWidth()), h = nextPowerOfTwo(bitmap.getHeight());
		if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private static int nextPowerOfTwo(int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}
}
