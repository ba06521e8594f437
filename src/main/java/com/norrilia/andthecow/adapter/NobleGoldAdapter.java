/*
 * Adds nothing to HotTaskAdapter. It passes the tasks and start point straight through, so rows
 * look and behave the same.
 */
package com.norrilia.andthecow.adapter;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.norrilia.andthecow.bean.TaskBean;

import java.util.ArrayList;

/**
 * 贵族金的任务行,和热门任务同一种行(HotTaskAdapter)
 */
public class NobleGoldAdapter extends HotTaskAdapter {

	public NobleGoldAdapter(Context context, ArrayList<TaskBean.Task> tasks, LatLonPoint startPoint) {
		super(context, tasks, startPoint);
	}
}
