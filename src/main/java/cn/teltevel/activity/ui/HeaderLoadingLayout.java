package cn.teltevel.activity.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.teltevel.activity.R;

/**
 * The pull-down header (layout pull_to_refresh_header): a hint that follows the state, the last
 * update time and a progress bar while refreshing.
 */
public class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout {
	private View mContent;
	private TextView mHint;
	private TextView mTime;
	private View mProgress;
	private State mState = State.NONE;

	public HeaderLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mContent = findViewById(R.id.pull_to_refresh_header_content);
		mHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTime = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		mProgress = findViewById(R.id.pull_to_refresh_header_progressbar);
		// The layout starts in RESET, so the hint is set before the header is first shown.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mTime.setText(label);
	}

	/**
	 * This is 0 until the header has been laid out.
	 */
	@Override
	public int getContentSize() {
		return mContent.getHeight();
	}

	@Override
	public State getState() {
		return mState;
	}

	/**
	 * The scale runs from 0 to 1. For example, a pull of 30 against PULL_DISTANCE 60 gives alpha
	 * 0.5.
	 */
	@Override
	public void onPull(float scale) {
		mContent.setAlpha(scale);
	}

	@Override
	public void setState(State state) {
		// The progress bar shows only while REFRESHING. NONE, RESET and PULL_TO_REFRESH share the
		// normal hint.
		mState = state;
		mProgress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
		if (state == State.RELEASE_TO_REFRESH) {
			mHint.setText(R.string.pull_to_refresh_header_hint_ready);
		} else if (state == State.REFRESHING) {
			mHint.setText(R.string.pull_to_refresh_header_hint_loading);
		} else {
			mHint.setText(R.string.pull_to_refresh_header_hint_normal);
		}
	}
}
