/*
 * Builds one row per Task, showing its time, content, address and price. A tap on a row opens
 * MainServeDetailActivity for that task.
 */
package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrilia.andthecow.MainServeDetailActivity;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.BaseAdapterHelper;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.view.MyTextView;

import java.util.List;

/**
 * 简历里的服务案例(布局serveliset_item),点一行打开案例详情MainServeDetailActivity
 */
public class MainPersonalResumeListViewAdapter extends BaseAdapterHelper<TaskBean.Task> {

	public MainPersonalResumeListViewAdapter(Context context, List<TaskBean.Task> tasks) {
		super(tasks, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.serveliset_item, null);
		TextView tv_servetime = (TextView) view.findViewById(R.id.tv_servetime);
		TextView tv_servecontext = (TextView) view.findViewById(R.id.tv_servecontext);
		TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
		MyTextView tv_serveprice = (MyTextView) view.findViewById(R.id.tv_serveprice);

		// Declared final so the click listener below captures this row's own task.
		final TaskBean.Task task = getItem(position);
		// 服务时间:完成时间,没有时用发布时间
		String time = TextUtils.isEmpty(task.getTime3()) ? task.getTime() : task.getTime3();
		tv_servetime.setText(time);
		tv_servecontext.setText(task.getContent());
		tv_address.setText(task.getAddress());
		// Passes the full price text and its currency-and-amount prefix to MyTextView. For money
		// 50 these are ￥50元/次 and ￥50.
		tv_serveprice.setSpecifiedTextsColor("￥" + task.getMoney() + "元/次", "￥" + task.getMoney(),
				Color.parseColor("#f9662c"));

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainServeDetailActivity.class);
				// Task is Serializable, which is what lets it travel whole as the "task" intent
				// extra.
				intent.putExtra("task", task);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
