package cn.teltevel.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports horizontal flings to its listener: a finger moving right is a
 * right swipe, moving left a left swipe. Touches still reach the children.
 */
public class DetectTouchGestureLayout extends LinearLayout {
	/**
	 * Measured in pixels, not dp.
	 */
	private static final int MIN_DISTANCE = 100;

	private onSwipeGestureListener listener;
	private GestureDetector detector;

	public interface onSwipeGestureListener {
		void onRightSwipe();
		void onLeftSwipe();
	}

	public DetectTouchGestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the down event was not seen.
				if (listener == null || e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Needs at least 100 px across and more horizontal than vertical travel. dx 120
				// with dy 150 is ignored.
				if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(dy)) {
					return false;
				}
				if (dx > 0) {
					listener.onRightSwipe();
				} else {
					listener.onLeftSwipe();
				}
				return true;
			}
		});
	}

	public void setSwipeGestureListener(onSwipeGestureListener listener) {
		this.listener = listener;
	}

	/** Watches every touch of the gesture, then passes it on as usual. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		// Always true, so the layout keeps receiving the gesture even when no child takes it.
		return true;
	}
}
