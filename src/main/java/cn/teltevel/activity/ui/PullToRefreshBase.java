package cn.teltevel.activity.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.teltevel.activity.ui.ILoadingLayout.State;

/**
 * A vertical layout of a header, a refreshable view and a footer. Pulling down while the view
 * is at its top and releasing past PULL_DISTANCE refreshes; pulling up at its end (when pull
 * load is enabled) loads more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * This distance is measured in touch pixels, the unit of MotionEvent.getY.
	 */
	private static final int PULL_DISTANCE = 60;

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private HeaderLoadingLayout mHeader;
	private FooterLoadingLayout mFooter;
	private T mRefreshableView;
	private OnRefreshListener<T> mListener;
	private boolean mPullLoadEnabled;
	private boolean mScrollLoadEnabled;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mHeader = new HeaderLoadingLayout(context);
		// createRefreshableView runs inside this constructor, so fields declared in a subclass are
		// not yet initialised when it is called.
		mRefreshableView = createRefreshableView(context);
		mFooter = new FooterLoadingLayout(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A height of 0 with weight 1 lets the view fill the space between header and footer.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Both stay hidden until a pull shows them, or until scroll load shows the footer.
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	/** With scroll load on, the footer's hint stays shown under the view. */
	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
		mFooter.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setLastUpdatedLabel(label);
	}

	/** Ends the running refresh, whichever way it was started. */
	public void onPullDownRefreshComplete() {
		// Both sides are reset, because either one may have started the refresh.
		mHeader.setState(State.RESET);
		mHeader.setVisibility(GONE);
		mFooter.setState(State.RESET);
		mFooter.setVisibility(mScrollLoadEnabled ? VISIBLE : GONE);
	}

	private boolean isRefreshing() {
		return mHeader.getState() == State.REFRESHING || mFooter.getState() == State.REFRESHING;
	}

	/** Watches the whole gesture (the refreshable view takes the touch) and passes it on. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dy is measured from the last ACTION_DOWN. On a DOWN event it is computed but not used.
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// While a refresh runs, moves change no state.
			if (isRefreshing()) {
				break;
			}
			if (dy > 0 && isReadyForPullDown()) {
				mHeader.setVisibility(VISIBLE);
				// For example, a pull of dy 30 gives alpha 0.5 and PULL_TO_REFRESH, while dy 90
				// gives alpha 1 and RELEASE_TO_REFRESH.
				mHeader.onPull(Math.min(1f, dy / PULL_DISTANCE));
				mHeader.setState(dy > PULL_DISTANCE ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			} else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) {
				mFooter.setVisibility(VISIBLE);
				mFooter.setState(-dy > PULL_DISTANCE ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header is checked first, and a cancel starts a refresh just as a release does.
			if (mHeader.getState() == State.RELEASE_TO_REFRESH) {
				mHeader.setState(State.REFRESHING);
				if (mListener != null) {
					mListener.onPullDownToRefresh(this);
				}
			} else if (mFooter.getState() == State.RELEASE_TO_REFRESH) {
				mFooter.setState(State.REFRESHING);
				if (mListener != null) {
					mListener.onPullUpToRefresh(this);
				}
			} else if (!isRefreshing()) {
				onPullDownRefreshComplete();
			}
			break;
		}
		// Every event still reaches the children. Returning true keeps the rest of the gesture
		// coming here.
		super.dispatchTouchEvent(ev);
		return true;
	}
}
