/*
 * Base list adapter backed by an ArrayList that can be replaced. Subclasses supply getView and
 * read their items from mList.
 */
package com.talrolor.tfws.view;

import java.util.ArrayList;

import android.app.Activity;
import android.widget.BaseAdapter;

/**
 * 以 ArrayList 为数据的列表适配器；子类只需实现 getView
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	protected ArrayList<T> mList;

	public ArrayListAdapter(Activity pContext) {
		mContext = pContext;
	}

	/**
	 * Swaps in the new list and redraws the list. The list is kept by reference, not copied.
	 */
	public void setList(ArrayList<T> pList) {
		mList = pList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the ListView asks for no items before
		// setList is called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item IDs are positions, so they change whenever the list is replaced or reordered.
		return position;
	}
}
