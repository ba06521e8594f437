/*
 * Shows plain strings for the SpinerPopWindow drop-down, one text row each. It also declares the
 * interface through which a chosen row is reported.
 */
package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.BaseAdapterHelper;

import java.util.List;

/**
 * 下拉列表SpinerPopWindow的行(布局spiner_item_layout)
 */
public class SpinerAdapter extends BaseAdapterHelper<String> {

	/**
	 * Reports the chosen row by its position in the list.
	 */
	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	public SpinerAdapter(Context context, List<String> objects) {
		super(objects, context);
	}

	/** 换成这些行;选中的位置不在列表里标出 */
	public void refreshData(List<String> objects, int selIndex) {
		// Replaces the whole list and redraws it by calling reloadData with append false.
		reloadData(objects, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when possible. The text is set on every call, so a recycled row shows
		// the right string.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spiner_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(getItem(position));
		return convertView;
	}
}
