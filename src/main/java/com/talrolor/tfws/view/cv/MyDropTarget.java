/*
 * Makes a RelativeLayout a single-item drop slot: while canDrop is true it accepts a dragged
 * MyDragImage, moves it from its old RelativeLayout parent into itself with zero margins, then
 * stops accepting. On drag exit it removes all its children and accepts drops again.
 */
package com.talrolor.tfws.view.cv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class MyDropTarget extends RelativeLayout implements IDropTarget {

	private static final String TAG = "MyDropTarget";
	
	// 是否能作为落点
	private boolean canDrop = true;
	
	public MyDropTarget(Context context) {
		super(context);
	}

	public MyDropTarget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDropTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isCanDrop() {
		return canDrop;
	}

	public void setCanDrop(boolean canDrop) {
		this.canDrop = canDrop;
	}
	
	// 软件重要协定==========================
	@Override
	public boolean allowDrop(IDragSource pSource) {
		// The decision ignores the source; only this slot's own flag counts.
		return this.canDrop;
	}
	// 软件重要协定==========================
	
	// 经常使用的View对象====================
	@Override
	public View dragDropView() {
		return this;
	}
	// 经常使用的View对象====================
	
	// 软件重要协定==========================
	@Override
	public void onDrop(IDragSource pSource) {
		// The source's view must be a MyDragImage; any other view type throws ClassCastException.
		MyDragImage sourceView = (MyDragImage) pSource.dragDropView();

		if (sourceView != null) {
			
			// 首先把原来的View保存下来，放入到新的容器中
			if (sourceView.getParent() != null) {
				// A view can have only one parent, so it is removed from its old RelativeLayout
				// before addView.
				RelativeLayout rlcontainer = (RelativeLayout) sourceView.getParent();
				rlcontainer.removeView(sourceView);
			}
			RelativeLayout.LayoutParams lp_v = (RelativeLayout.LayoutParams) sourceView.getLayoutParams();
			// Zeroed margins put the image at this slot's top-left instead of its offset in the
			// old container.
			lp_v.setMargins(0, 0, 0, 0);
			sourceView.setLayoutParams(lp_v);
			this.addView(sourceView);
			// The slot is now occupied, so later drops are refused until onDragExit resets it.
			this.canDrop = false;
		}
	}
	// 软件重要协定==========================
	
	// 软件重要协定==========================
	@Override
	public void onDragEnter(IDragSource pSource) {
		Log.w("dragenter","enter...");
	}
	// 软件重要协定==========================

	// 软件重要协定==========================
	@Override
	public void onDragExit(IDragSource pSource) {
		Log.w("dragexit","exit...");
		// 清空容器，恢复为可落点状态
		this.removeAllViews();
		this.canDrop = true;
	}
	// 软件重要协定==========================
}
