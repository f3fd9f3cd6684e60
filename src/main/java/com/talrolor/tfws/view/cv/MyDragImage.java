/*
 * Makes an ImageView act as a drag source: it carries an option ID (SOID), remembers an initial
 * size and position, and permits dragging only while canDrag is true. While dragged it tints
 * itself with a color filter, and it clears the tint once the drop ends, whether it succeeded or
 * not. resetSize puts the layout size back to the stored width and height.
 */
package com.talrolor.tfws.view.cv;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrolor.tfws.R;

public class MyDragImage extends ImageView implements IDragSource {

	private static final String TAG = "MyDragImage";
	
	// 编码相关====================================
	private int SOID = 0;
	// 编码相关====================================
	
	// 初始状态下的宽高
	private int MyW = 0;
	/**
	 * With MyW, the initial size that resetSize restores; both are 0 until set.
	 */
	private int MyH = 0;
	
	// 最初X,Y坐标
	private int MyX = 0;
	/**
	 * With MyX, the original coordinates; they are only stored and returned here.
	 */
	private int MyY = 0;
	
	private boolean canDrag = true;

	public MyDragImage(Context context) {
		super(context);
	}

	public MyDragImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDragImage(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	public int getSOID() {
		return SOID;
	}

	public void setSOID(int sOID) {
		SOID = sOID;
	}

	public int getMyW() {
		return MyW;
	}

	public void setMyW(int myW) {
		this.MyW = myW;
	}

	public int getMyH() {
		return MyH;
	}

	public void setMyH(int myH) {
		this.MyH = myH;
	}

	public int getMyX() {
		return MyX;
	}

	public void setMyX(int myX) {
		this.MyX = myX;
	}

	public int getMyY() {
		return MyY;
	}

	public void setMyY(int myY) {
		this.MyY = myY;
	}
	
	public boolean isCanDrag() {
		return canDrag;
	}

	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
	}
	
	// 允许拖拽==============================
	@Override
	public boolean allowDrag() {
		return this.canDrag;
	}
	// 允许拖拽==============================

	// 制作拖拽对象==========================
	@Override
	public ClipData clipDataForDragDrop() {
		// Supplies no clip data; drop targets reach the dragged view through dragDropView.
		return null;
	}
	// 制作拖拽对象==========================

	// 经常进行拖拽的View对象================
	@Override
	public View dragDropView() {
		return this;
	}
	// 经常进行拖拽的View对象================
	
	// 开始拖拽=============================
	@Override
	public void onDragStarted() {
		this.setColorFilter(getResources().getColor(R.color.imagecell_nearly_empty));
		this.invalidate();
	}
	// 开始拖拽=============================

	// 拖拽完成=============================
	@Override
	public void onDropCompleted(IDropTarget pTarget, boolean pSuccess) {
		// The tint is cleared whatever pSuccess is, so a failed drop also restores the normal
		// look.
		this.clearColorFilter();
		this.invalidate();
	}
	// 拖拽完成=============================
	
	// 重置大小==============================
	public void resetSize() {
		// Needs existing layout params, as a view gets when attached or given params; unset MyW
		// and MyH would shrink the image to 0 by 0.
		ViewGroup.LayoutParams para;
		para = this.getLayoutParams();
		para.width=this.getMyW();
		para.height=this.getMyH();
		
		this.setLayoutParams(para);
	}
	// 重置大小==============================
}
