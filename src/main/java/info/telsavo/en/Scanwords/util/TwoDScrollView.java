package info.telsavo.en.Scanwords.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Scroller around the crossword grid: scrolls its one child both ways, and turns a two-finger
 * pinch into zoom steps for the GameField of its package.
 */
public abstract class TwoDScrollView extends FrameLayout {
	// The zoom modes of GameField.resize, the same in both packages.
	public static final int ZOOM_START = 0;
	public static final int ZOOM_IN = 1;
	public static final int ZOOM_OUT = 2;
	public static final int ZOOM_FINISH = 4;
	// How far the fingers must spread or close, in pixels, for one zoom step.
	private static final int PINCH_STEP = 10;

	private final int touchSlop;
	private float lastX;
	private float lastY;
	private boolean pinching;
	private float pinchDistance;

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Passes a zoom mode on to the GameField's resize.
	 */
	protected abstract void zoom(int mode);

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// The grid keeps its own size in both directions, however large.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps the grid within view: no scrolling past its right or bottom edge, nor before 0.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
			y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		}
		super.scrollTo(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps reach the cells; a drag or a second finger is taken over here.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			return Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (ev.getPointerCount() > 1) {
				pinch(ev);
			} else if (!pinching) {
				scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pinching) {
				pinching = false;
				zoom(ZOOM_FINISH);
			}
			break;
		}
		return true;
	}

	private void pinch(MotionEvent ev) {
		float distance = (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
		if (!pinching) {
			pinching = true;
			pinchDistance = distance;
			zoom(ZOOM_START);
		} else if (distance - pinchDistance >= PINCH_STEP) {
			pinchDistance = distance;
			zoom(ZOOM_IN);
		} else if (pinchDistance - distance >= PINCH_STEP) {
			pinchDistance = distance;
			zoom(ZOOM_OUT);
		}
	}
}
