/*
 * FrameLayout with only the constructor that layout inflation uses; it adds no behaviour of its
 * own.
 */
package com.talrolor.tfws.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 设置页面的内容容器
 */
public class ScrollLayout extends FrameLayout {

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
