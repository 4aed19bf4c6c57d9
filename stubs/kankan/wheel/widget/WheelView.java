// Stand-in for the wheel widget's WheelView: a plain wheel (current item, adapter, listeners), tapped up or down to scroll.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		requestLayout();
		invalidate();
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		// Unlike the library's WheelView, this requests no redraw, so the change shows only at the
		// next invalidate.
		this.cyclic = cyclic;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * The animated flag is ignored, and the item jumps at once instead of scrolling smoothly as in
	 * the library.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	/** Adds a changing listener. */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Adds a scrolling listener. */
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Scrolls by itemsToScroll: scrolling started, the move, then scrolling finished, even when nothing moved. */
	public void scroll(int itemsToScroll, int timeMs) {
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingStarted(this);
		}
		setCurrentItem(currentItem + itemsToScroll, timeMs > 0);
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingFinished(this);
		}
	}

	private float textPx() {
		return (adapter == null ? 24 : adapter.getTextSize()) * getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textPx());
		float width = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			width = Math.max(width, paint.measureText(adapter.getItemText(i).toString()));
		}
		int w = (int) width + getPaddingLeft() + getPaddingRight() + (int) textPx();
		int h = (int) (textPx() * 1.5f * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float size = textPx(), row = size * 1.5f;
		float centre = getHeight() / 2f;
		paint.setTextSize(size);
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			CharSequence text = adapter.getItemText(cyclic && adapter.getItemsCount() > 0 ? ((currentItem + i) % adapter.getItemsCount() + adapter.getItemsCount()) % adapter.getItemsCount() : currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text.toString(), getWidth() / 2f, centre + i * row + size / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The library's wheel scrolls by drag and fling; here each released touch moves
			// exactly one item.
			scroll(event.getY() < getHeight() / 2f ? -1 : 1, 0);
		}
		return isEnabled();
	}
}
