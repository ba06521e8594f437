/*
 * Builds rows for a list of tasks: the category name coloured by ColorJudge, the time, content,
 * address and reward, and an action button whose text depends on the task state. Positions travel
 * in view tags. The button and the row each get their position as a tag, and MyClickListener reads
 * it back and hands it to myOnClick. The caller then looks the task up by that position.
 */
package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.BaseAdapterHelper;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.util.ColorJudge;
import com.norrilia.andthecow.view.MyTextView;

import java.util.List;

/**
 * 我发布的任务(五个页签)的行,布局fragmentmysendtask_one_item。
 * 按钮的字跟着任务状态:0取消,1确定,3完成,4评价,其它状态或没有按钮监听时不显示按钮;
 * 点一行是看详情。
 */
public class OnePageAdapter extends BaseAdapterHelper<TaskBean.Task> {

	/**
	 * Action-button handler. When it is null, no row shows a button.
	 */
	private MyClickListener mListener;
	/**
	 * Row handler. When it is null, rows get no click listener.
	 */
	private MyClickListener detailListener;

	public OnePageAdapter(Context context, List<TaskBean.Task> tasks, MyClickListener mListener,
			MyClickListener detailListener) {
		super(tasks, context);
		this.mListener = mListener;
		this.detailListener = detailListener;
	}

	/**
	 * Variant with row clicks only. Without an action listener, no button is ever shown.
	 */
	public OnePageAdapter(Context context, List<TaskBean.Task> tasks, MyClickListener detailListener) {
		this(context, tasks, null, detailListener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row each time instead of reusing convertView, so a button hidden in one
		// row never stays hidden in another.
		View view = inflater.inflate(R.layout.fragmentmysendtask_one_item, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
		MyTextView tv_money = (MyTextView) view.findViewById(R.id.tv_money);
		TextView tv_btn = (TextView) view.findViewById(R.id.tv_btn);

		TaskBean.Task task = getItem(position);
		tv_name.setText(task.getName1());
		if (task.getName1() != null) {
			int color = ColorJudge.getColorRes(task.getName1());
			// A 0 result leaves the colour from the layout in place.
			if (color != 0) {
				tv_name.setTextColor(context.getResources().getColor(color));
			}
		}
		tv_time.setText(task.getTime());
		tv_content.setText("任务内容：" + task.getName2());
		tv_address.setText("任务地址：" + task.getAddress());
		tv_money.setSpecifiedTextsColor("任务赏金：￥" + task.getMoney() + "元/次",
				"￥" + task.getMoney() + "元/次", Color.parseColor("#f9662c"));

		String word = null;
		// States are compared as strings. States "2" and "5", null and any other value give no
		// button; for example, state "3" with a listener shows 完成.
		if (mListener != null) {
			if ("0".equals(task.getState())) {
				word = "取消";
			} else if ("1".equals(task.getState())) {
				word = "确定";
			} else if ("3".equals(task.getState())) {
				word = "完成";
			} else if ("4".equals(task.getState())) {
				word = "评价";
			}
		}
		if (word != null) {
			tv_btn.setText(word);
			// The tag carries the position to MyClickListener, which casts it back to Integer.
			tv_btn.setTag(position);
			tv_btn.setOnClickListener(mListener);
		} else {
			tv_btn.setVisibility(View.GONE);
		}

		if (detailListener != null) {
			view.setTag(position);
			view.setOnClickListener(detailListener);
		}
		return view;
	}

	/**
	 * 行里的点击,位置放在被点的View的tag里
	 */
	public static abstract class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view must carry an Integer tag, as getView sets, or this cast fails.
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
}
