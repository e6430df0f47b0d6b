/*
 * Extends ListView with a header that signals pull-to-refresh and a footer that signals load-more,
 * both inflated in the constructor. dispatchTouchEvent measures the vertical drag from the
 * touch-down point. On release it calls startRefresh or startLoadMore, which set a busy flag, show
 * progress and call the listener. The idle-scroll listener and the footer click also reach
 * startLoadMore. The owner must call stopRefresh or stopLoadMore when its work ends, since the
 * busy flags block new triggers until then.
 */
package cn.teltevel.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltevel.activity.R;

/**
 * A ListView with a pull-down refresh header and a load-more footer. Pulling down at the top
 * and releasing refreshes; a scroll that stops on the footer, pulling up at the end, or tapping
 * the footer loads more.
 */
public class XListView extends ListView {
	/**
	 * Drag distance in MotionEvent pixels that must be passed to arm a refresh or load-more.
	 */
	private static final int PULL_DISTANCE = 50;

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mHeaderProgress;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	/**
	 * Set while a refresh or load runs and cleared only by stopRefresh or stopLoadMore, so
	 * repeated triggers are ignored meanwhile.
	 */
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * Y of the last ACTION_DOWN. Every later event of the gesture measures dy from it.
	 */
	private float mDownY;

	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Must follow the footer lookup, since it hides mFooterContent. Load-more starts disabled.
		setPullLoadEnable(false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer, so the last index is the footer. With
				// 10 rows the count is 12, and position 11 must be visible when the scroll stops.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Until this runs, pulls at the top cannot start another refresh.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderContent.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This guard also covers the footer click and the idle-scroll trigger.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_loadoing);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** Watches the whole gesture (list rows may take the touch) and passes it on as usual. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		boolean atTop = getFirstVisiblePosition() == 0;
		boolean atEnd = getLastVisiblePosition() >= getCount() - 1;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEnablePullRefresh && !mPullRefreshing && atTop && dy > 0) {
				mHeaderContent.setVisibility(View.VISIBLE);
				// A 30-pixel pull shows the normal hint and an 80-pixel pull shows the ready hint,
				// matching what release will do.
				mHeaderHint.setText(dy > PULL_DISTANCE ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (mEnablePullLoad && !mPullLoading && atEnd && dy < -PULL_DISTANCE) {
				mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel acts only past PULL_DISTANCE. Otherwise the header is hidden and
			// the footer hint reset, unless a refresh or load is still running.
			if (mEnablePullRefresh && !mPullRefreshing && atTop && dy > PULL_DISTANCE) {
				startRefresh();
			} else if (mEnablePullLoad && !mPullLoading && atEnd && dy < -PULL_DISTANCE) {
				startLoadMore();
			} else {
				if (!mPullRefreshing) {
					mHeaderContent.setVisibility(View.GONE);
				}
				if (!mPullLoading) {
					mFooterHint.setText(R.string.xlistview_footer_hint_normal);
				}
			}
			break;
		}
		// The event is always forwarded, so rows and scrolling still get the touch.
		return super.dispatchTouchEvent(ev);
	}
}
