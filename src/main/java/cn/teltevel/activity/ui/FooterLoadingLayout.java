package cn.teltevel.activity.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.teltevel.activity.R;

/**
 * The pull-up footer (layout pull_to_load_footer): a hint that follows the state and a progress
 * bar while loading.
 */
public class FooterLoadingLayout extends FrameLayout implements ILoadingLayout {
	private View mContent;
	private TextView mHint;
	private View mProgress;
	private State mState = State.NONE;

	/**
	 * The layout starts in RESET, so the hint text is set before the footer is first shown.
	 */
	public FooterLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this);
		mContent = findViewById(R.id.pull_to_load_footer_content);
		mHint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		mProgress = findViewById(R.id.pull_to_load_footer_progressbar);
		setState(State.RESET);
	}

	/**
	 * This is 0 until the footer has been laid out.
	 */
	@Override
	public int getContentSize() {
		return mContent.getHeight();
	}

	@Override
	public State getState() {
		return mState;
	}

	/** Used by the header only. */
	@Override
	public void onPull(float scale) {
	}

	/**
	 * The progress bar shows only while REFRESHING. NONE, RESET and PULL_TO_REFRESH all share the
	 * pull-up hint.
	 */
	@Override
	public void setState(State state) {
		mState = state;
		mProgress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
		if (state == State.RELEASE_TO_REFRESH) {
			mHint.setText(R.string.pull_to_refresh_footer_hint_ready);
		} else if (state == State.REFRESHING) {
			mHint.setText(R.string.pushmsg_center_load_more_ongoing_text);
		} else {
			mHint.setText(R.string.pushmsg_center_pull_up_text);
		}
	}
}
