/*
 * Hosts a camera preview on a SurfaceView. Surface callbacks keep the destroyed flag and the
 * surface size, and surfaceDestroyed releases the camera. openCamera opens the camera, attaches
 * the holder and reads the supported preview sizes; setupPreview and startPreviewSafely then match
 * these against the screen through findBestSize before starting the preview. Preview frames go one
 * at a time to a FrameCopyThread, and the processing flag stays set until drawFrame posts a
 * bitmap. Preview failures and surface changes reach the handler given in setHandler as messages 0
 * and 1.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvonex.lab.ar.util.CompatReflection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用相機嵌入元件對應的資源。
 *
 */
public class SPCameraView extends SurfaceView implements
	Camera.PreviewCallback, SurfaceHolder.Callback {

	private static final String TAG = SPCameraView.class.getSimpleName();

	private Camera camera;

	private int surfaceWidth;
	private int surfaceHeight;
	private int previewWidth;
	private int previewHeight;
	/**
	 * The value 1 is treated as portrait: it selects a 90 degree display orientation and, in
	 * setupPreview, means a failed start only stops the preview.
	 */
	private int orientation = 1;

	private SurfaceHolder surfaceHolder;
	private List<Camera.Size> previewSizes;

	byte[] frameBuffer;
	Bitmap bitmap;

	/**
	 * destroyed starts true, so the view counts as unavailable until surfaceCreated runs.
	 */
	private boolean destroyed = true, previewing;
	/**
	 * The flag is set when a frame worker starts and cleared by drawFrame; while it is set, new
	 * frames are dropped.
	 */
	private boolean processing;
	private long lastFrameTime;

	private Context context;
	private Handler callbackHandler;

	/**
	 * 使用相機嵌入元件對應的資源。
	 *
	 * @param context 嵌入元件 呼叫方的相關資源環境
	 * @param attrs 預計嵌入 Layout Tree 的初始屬性組合
	 */
	public SPCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 使用相機嵌入元件對應的資源。
	 *
	 * @param context 嵌入元件 呼叫方的相關資源環境
	 */
	public SPCameraView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * 先在比率相近 (誤差 0.05 以內) 的尺寸中找高度最接近者；找不到時改從全部尺寸中找高度最接近者。
	 *
	 * @param sizes 相機提供的尺寸清單
	 * @param width 要期望的寬
	 * @param height 要期望的高
	 * @return 最適合要求尺寸的相機實例預覽大小 (可直接設定到 preview 格式中)
	 */
	private Camera.Size findBestSize(List<Camera.Size> sizes, int width, int height) {
		// For a wanted size of 800x480 (ratio 1.667), 640x480 (1.333) and 854x480 (1.779) fall
		// outside 0.05, while 800x480 matches with a height difference of 0 and wins. The strict <
		// keeps the first of equally close sizes.
		double ratio = (double) width / height;
		Camera.Size result = null;

		if (sizes == null || sizes.size() == 0) return null;

		double minDiff = Double.MAX_VALUE;

		for (Camera.Size inst : sizes) {
			if (Math.abs((double) inst.width / inst.height - ratio) > 0.05) continue;

			if (Math.abs(inst.height - height) < minDiff) {
				result = inst; // 新的候選者
				minDiff = Math.abs(inst.height - height);
			}
		}

		// When no size had a close ratio, the nearest height is taken regardless of shape.
		if (result == null) {
			minDiff = Double.MAX_VALUE;

			for (Camera.Size inst : sizes) {
				if (Math.abs(inst.height - height) < minDiff) {
					result = inst;
					minDiff = Math.abs(inst.height - height);
				}
			}
		}

		return result;
	}

	private void init() {
		orientation = 1;
		setupHolder();
	}

	/**
	 * The purpose is to find a correct size fits Parameters.setPreviewSize() method.
	 */

	private List<Camera.Size> loadPreviewSizes() {
		List<Camera.Size> result = new ArrayList<Camera.Size>();
		Camera.Parameters params = camera.getParameters();
		// The raw value is a comma list such as 640x480,320x240, which yields one Size per token.
		String sizeString = params.get("preview-size-values");

		if (sizeString == null) sizeString = params.get("preview-size-value");

		if (sizeString != null) {
			String[] tokens = sizeString.split(",");
			int i = 0, l = tokens.length;
			String token = null;
			if (l > 0) {
				for (; i < l; i++) {
					token = tokens[i];
					// Tokens without an x, or whose parts don't parse as integers, are skipped.
					if (!token.contains("x")) continue;
					try {
						String[] size = token.split("x");
						result.add(camera.new Size(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
					} catch (Exception e) {
					}
				}
			}
		}

		// The reflective lookup is tried only when parsing gave nothing; a null from it keeps the
		// empty list.
		if (result.size() == 0) {
			try { // Try compatible method!
				List<Camera.Size> list = CompatReflection.getSupportedPreviewSizes(params);
				result = list == null ? result : list;
			} catch (Exception notUsed) {
			}
		}

		return result;
	}

	/**
	 * 將目前的畫面繪製到 surface 上。
	 */
	final void drawFrame() {
		Canvas canvas = surfaceHolder.lockCanvas();

		if (bitmap == null || canvas == null) return;

		canvas.drawBitmap(bitmap, 0, 0, null);
		surfaceHolder.unlockCanvasAndPost(canvas);

		// Clearing the flag lets onPreviewFrame start the next worker.
		processing = false; // 設置成可以進行接收下一個畫面的狀態 ...
	}

	/**
	 * 設置當前攝影機的預覽尺寸並開始預覽。
	 *
	 * 依序嘗試：最適合螢幕的尺寸、相容方法取得的尺寸、surface 的尺寸。
	 */
	protected void setupPreview(int surfWidth, int surfHeight) {
		if (this.camera == null) return;

		if (startPreviewSafely()) {
			previewing = true;
		} else if (orientation == 1) {
				// In portrait a failed start only stops the preview and leaves previewing as it
				// was.
				camera.stopPreview();
		} else {
			boolean result = false;
			Point screen = AppUtils.getScreenSize(context);

			Camera.Parameters params = camera.getParameters();
			Camera.Size size = null;

			// 長寬資訊 ...
			int longSide, shortSide;

			// Sizes are matched in landscape terms: a 480x800 screen gives longSide 800 and
			// shortSide 480.
			if (screen.x > screen.y) {
				longSide = screen.x;
				shortSide = screen.y;
			} else {
				longSide = screen.y;
				shortSide = screen.x;
			}

			size = findBestSize(previewSizes, longSide, shortSide);
			if (size != null)
				try {
					// 設定寬高 ...
					previewWidth = size.width;
					previewHeight = size.height;
					params.setPreviewSize(previewWidth, previewHeight);

					camera.setParameters(params);
					camera.startPreview();
					result = true;
				} catch (Exception ignored) {
				}

			if (!result) {
				size = params.getPreviewSize();
				previewWidth = size.width;
				previewHeight = size.height;
				size = null;

				try {
					List<Camera.Size> list = CompatReflection.getSupportedPreviewSizes(params);
					size = findBestSize(list, longSide, shortSide);
				} catch (Exception noDeal) {
				}

				if (size != null)
					try {
						previewWidth = size.width;
						previewHeight = size.height;
						params.setPreviewSize(previewWidth, previewHeight);

						camera.setParameters(params);
						camera.startPreview();
						result = true;
					} catch (Exception notAllowed) {
					}

				// As a last resort the surface size kept by surfaceChanged is tried.
				if (!result)
					try {
						previewWidth = surfaceWidth;
						previewHeight = surfaceHeight;
						params.setPreviewSize(previewWidth, previewHeight);

						camera.setParameters(params);
						camera.startPreview();
						result = true;
					} catch (Exception notAllowed) {
					}
			}

			// previewing is true only if one of the three attempts started the preview.
			previewing = result;
		}
	}

	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback callback) {
		// No raw-image callback is requested; only the shutter and JPEG callbacks are passed.
		if (camera != null) camera.takePicture(shutter, null, callback);
	}

	protected void setHandler(Handler what) {
		callbackHandler = what;
	}

	/**
	 * 開啟相機並將預覽畫面設定到指定的 surface holder。設定失敗時釋放相機。
	 *
	 * @param holder 嵌入元件 所需要設定攝影機影像呈現的窗體
	 */
	protected void openCamera(SurfaceHolder holder) {
		// open - throws RuntimeException if the internal camera hardware immediately fails
		if (camera == null) {
			camera = Camera.open();

			try {
				camera.setPreviewDisplay(holder);
				// startPreviewSafely copies this list, so openCamera must have succeeded before
				// that method runs.
				previewSizes = loadPreviewSizes();
			} catch (IOException io) {
				// If attaching the holder throws IOException, the camera is released and the field
				// cleared, so a later call opens it again.
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * This camera view is not ready for use when surface isn't created.
	 * @return true if the surface is not available
	 */
	public boolean isDestroyed() {
		return destroyed;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	/**
	 * surface holder 初始化。亦即設定 callback 對相機的 surface applier instance。
	 */
	public void setupHolder() {
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	protected boolean startPreviewSafely() {
		boolean success = true;
		SessionManager session = SessionManager.getInstance();

		// The preview starts only when the session reports ready and logged in; otherwise the
		// method returns false without notifying the handler.
		if (session.isReady() && session.isLoggedIn()) {
			Camera.Size item = null;
			Point screen = AppUtils.getScreenSize(context);
			Camera.Parameters params = camera.getParameters();
			Camera.Size fallback = params.getPreviewSize();
			List<Camera.Size> spare = new ArrayList<Camera.Size>(previewSizes);

			// Adding the camera's current size means findBestSize never sees an empty list, so
			// item is null only if the search throws.
			spare.add(camera.new Size(fallback.width, fallback.height));
			try {
				if (screen.x > screen.y)
					item = findBestSize(spare, screen.x, screen.y);
				else
					item = findBestSize(spare, screen.y, screen.x);
			} catch (Exception notRight) {
			}

			// 假如連找不到一個合適的大小就無法再往下進行設定！
			if (item == null)
				success = false;
			else
				try {
					// 套用目前的參數
					previewWidth = item.width;
					previewHeight = item.height;
					params.setPreviewSize(previewWidth, previewHeight);
					camera.setParameters(params);

					// 配適角度 (僅支援: 0 或 90 度)
					CompatReflection.setDisplayOrientation(camera, orientation == 1 ? 90 : 0);
					camera.startPreview();
				} catch (Exception notAllowed) {
					success = false;
				}

			// 預覽失敗時通知呼叫方
			if (!success) {
				// Marking the session not ready makes later calls fail the check above.
				session.markNotReady();

				if (callbackHandler != null) callbackHandler.sendEmptyMessage(0);
			}
		} else
			success = false;

		return success;
	}

	protected Camera getCamera() {
		return camera;
	}

	/**
	 * 停止預覽並釋放相機。
	 */
	protected void releaseCamera() {
		if (camera != null) {
			// The preview is stopped before release, and the fields are reset even when no camera
			// was open.
			camera.stopPreview();
			camera.release();
		}
		camera = null;
		previewing = false;
	}

	/**
	 * Starts a worker thread for the frame unless a previous frame is still being processed.
	 */
	@Override
	public void onPreviewFrame(byte[] frame, Camera cam) {
		long curTime = System.currentTimeMillis();
		long interval = curTime - lastFrameTime;

		// Frames in the same millisecond as the last one, or arriving after the clock moved back,
		// are dropped without updating lastFrameTime.
		if (interval <= 0) return;

		lastFrameTime = curTime;

		// 準備進入實際的圖片處理 ...
		if (!processing) {
			// Only one worker runs at a time; frames that arrive while processing is set are
			// dropped, not queued.
			processing = true;
			FrameCopyThread worker = new FrameCopyThread(this, frame);
			worker.start();
		}
	}

	/**
	 * Device orientation.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setPreviewHeight(int height) {
		this.previewHeight = height;
	}

	public void setPreviewWidth(int width) {
		this.previewWidth = width;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Keep the surface size as the last preview size fallback
		surfaceWidth = width;
		surfaceHeight = height;

		// Message 1 tells the handler the surface changed; message 0 comes from startPreviewSafely
		// on failure.
		if (callbackHandler != null) callbackHandler.sendEmptyMessage(1);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (destroyed) destroyed = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroyed = true;

		// The camera is released as soon as the surface goes away.
		releaseCamera();
	}

	Handler handler = new Handler();

	final Runnable updateTask = new CameraRefreshRunnable(this);

}
