/*
 * Supplies a ScrollView as the refreshable view and decides whether a pull may start from its
 * scroll offset.
 */
package cn.teltevel.activity.ui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Pull to refresh around a ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Ready to pull down only at the very top.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView view = getRefreshableView();
		// The end is reached when offset plus visible height covers the first child. For example,
		// 600 + 400 >= 1000. With no child it is never ready.
		return view.getChildCount() > 0
				&& view.getScrollY() + view.getHeight() >= view.getChildAt(0).getHeight();
	}
}
