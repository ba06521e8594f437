/*
 * Holds a collapsible grid of sub-categories under a category panel. The view starts hidden.
 * setContentView replaces any earlier grid with a fresh one from layout_expand. A tap on a cell
 * opens MainClassTask with the category's name and id plus the tapped sub-category's name and id.
 */
package com.norrilia.andthecow.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.norrilia.andthecow.MainClassTask;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.adapter.GridviewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分类面板下面可以展开的子分类网格(布局layout_expand),开始时收起;
 * 点一个子分类打开该子分类的任务列表MainClassTask
 */
public class ExpandView extends FrameLayout {

	public ExpandView(Context context) {
		this(context, null);
	}

	public ExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts GONE, so it takes no space until the caller shows it.
		setVisibility(View.GONE);
	}

	public void setContentView(final Context context, List<String> names,
			final Map<String, String> class2ids, final String className, final String class1id) {
		// A null name list becomes an empty one, so the grid has no cells and the click handler
		// never indexes a null list.
		final List<String> class2 = names == null ? new ArrayList<String>() : names;
		// Clears the previous grid so repeated calls don't stack one grid on another.
		removeAllViews();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_expand, this, false);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setAdapter(new GridviewAdapter(context, class2, class2ids));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String class2Name = class2.get(position);
				Intent intent = new Intent(context, MainClassTask.class);
				intent.putExtra("className", className);
				intent.putExtra("class1ID", class1id);
				intent.putExtra("class2Name", class2Name);
				// The id is looked up by the tapped name; a name missing from the map sends a null
				// class2ID.
				intent.putExtra("class2ID", class2ids.get(class2Name));
				context.startActivity(intent);
			}
		});
		addView(view);
	}
}
