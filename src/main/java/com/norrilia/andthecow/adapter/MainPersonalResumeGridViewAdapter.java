package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrilia.andthecow.R;
import com.norrilia.andthecow.bean.UserClassBean;

import java.util.List;

/**
 * 简历里的技能网格,每格一个技能名(布局skillgridview_item)
 */
public class MainPersonalResumeGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserClassBean.UserClass> mList;

	public MainPersonalResumeGridViewAdapter(Context context, List<UserClassBean.UserClass> mList) {
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.skillgridview_item, null);
		}
		TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
		tv_text.setText(mList.get(position).getName());
		return convertView;
	}
}
