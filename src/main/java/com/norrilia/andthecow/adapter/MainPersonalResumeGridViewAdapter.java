/*
 * Fills a grid with one cell per UserClass, showing its name in tv_text.
 */
package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.BaseAdapterHelper;
import com.norrilia.andthecow.bean.UserClassBean;

import java.util.List;

/**
 * 简历里的技能网格,每格一个技能名(布局skillgridview_item)
 */
public class MainPersonalResumeGridViewAdapter extends BaseAdapterHelper<UserClassBean.UserClass> {

	public MainPersonalResumeGridViewAdapter(Context context, List<UserClassBean.UserClass> mList) {
		super(mList, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is offered and inflates only otherwise. The text is set on
		// every call, so a reused cell never keeps an old name.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.skillgridview_item, null);
		}
		TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
		tv_text.setText(getItem(position).getName());
		return convertView;
	}
}
