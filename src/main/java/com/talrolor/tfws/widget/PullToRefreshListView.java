/*
 * Adds a pull-to-refresh header to a ListView and tracks the gesture in onTouchEvent. A touch that
 * starts while the first row is visible records its Y position. Moving switches the hint between
 * the pull and release texts. Lifting the finger more than the header's height below the start
 * sets refreshing, shows the progress bar and calls the listener once. refreshing stays set until
 * onRefreshComplete, so further pulls are ignored until then.
 */
package com.talrolor.tfws.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.R;

/**
 * 下拉刷新的ListView：在列表顶部往下拉过表头的高度再松开，就调用 OnRefreshListener.onRefresh
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private View headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private float startY = -1;
	private boolean refreshing = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is added with no data object and cannot be selected. It still counts in
		// getHeaderViewsCount.
		addHeaderView(headView, null, false);
		showState();
	}

	public void setOnRefreshListener(OnRefreshListener pListener) {
		refreshListener = pListener;
	}

	/**
	 * 刷新完成，显示最后更新的时间
	 */
	public void onRefreshComplete(String pLastUpdated) {
		refreshing = false;
		lastUpdatedTextView.setText(pLastUpdated);
		showState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A startY of -1 marks a touch that began while the first position was scrolled away.
			// Such a gesture never changes the hint and never refreshes.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing) {
				tipsTextView.setText(text(pulled(ev) ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label,
						pulled(ev) ? R.string.pull_to_refresh_release_label_en : R.string.pull_to_refresh_pull_label_en));
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: with a header 80 px tall, a touch down at y 5 and up at y 600 gives 595 >
			// 80, so onRefresh runs. Lifting at y 60 instead only clears the gesture. With no
			// listener set, nothing happens.
			if (startY >= 0 && !refreshing && pulled(ev) && refreshListener != null) {
				refreshing = true;
				showState();
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		}
		// The event still reaches ListView, so scrolling and clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}

	private boolean pulled(MotionEvent ev) {
		// The pull must be strictly greater than the header's measured height, which is 0 before
		// layout.
		return ev.getY() - startY > headView.getHeight();
	}

	private void showState() {
		headView.findViewById(R.id.head_progressBar).setVisibility(refreshing ? View.VISIBLE : View.GONE);
		headView.findViewById(R.id.head_arrowImageView).setVisibility(refreshing ? View.GONE : View.VISIBLE);
		tipsTextView.setText(refreshing ? text(R.string.pull_to_refresh_refreshing_label, R.string.pull_to_refresh_refreshing_label_en)
				: text(R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_pull_label_en));
	}

	private String text(int pHK, int pEN) {
		// Only the exact language value "en" selects the English string.
		boolean en = ((AppContext) getContext().getApplicationContext()).getLanguage().equals("en");
		return getContext().getString(en ? pEN : pHK);
	}
}
