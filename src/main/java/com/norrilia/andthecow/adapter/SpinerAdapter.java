package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrilia.andthecow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表SpinerPopWindow的行(布局spiner_item_layout)
 */
public class SpinerAdapter extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private LayoutInflater mInflater;
	private List<String> mObjects = new ArrayList<String>();
	private int mSelectItem = 0;

	public SpinerAdapter(Context context, List<String> objects) {
		mInflater = LayoutInflater.from(context);
		refreshData(objects, 0);
	}

	public void refreshData(List<String> objects, int selIndex) {
		mObjects = objects == null ? new ArrayList<String>() : objects;
		mSelectItem = selIndex < 0 ? 0 : selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(mObjects.get(position));
		return convertView;
	}
}
