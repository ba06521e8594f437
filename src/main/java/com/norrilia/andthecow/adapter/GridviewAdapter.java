/*
 * Fills a grid with category names from class2. Each cell shows the name and an icon downloaded
 * from a URL built from the id that class2idmap holds for that name.
 */
package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrilia.andthecow.R;
import com.norrilia.andthecow.url.DownImage;

import java.util.List;
import java.util.Map;

public class GridviewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Map<String, String> class2idmap;
	private List<String> class2;
	
	public GridviewAdapter(Context context, List<String> class2, Map<String, String> class2idmap) {
		this.class2idmap = class2idmap;
		this.class2 = class2;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return class2.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.activity_class_mian_item, null);
		final ImageView img_class2 = (ImageView) view.findViewById(R.id.img_class2);
		TextView tv_class2name = (TextView) view.findViewById(R.id.tv_class2name);
		// The name doubles as the key for the id lookup; a name missing from the map yields null,
		// which string concatenation turns into "null" in the URL.
		tv_class2name.setText(class2.get(position));
		// 设置image
		initIconImg(class2idmap.get(class2.get(position)), img_class2);
		return view;
	}
	private void initIconImg(String class2ID,final ImageView img_class2) {
		// Loads from the icon folder, while the task adapters load from icon3.
		String iconUrl = "http://203.0.113.10/task/home/icon/" + class2ID + ".jpg";
		DownImage down_img = new DownImage(iconUrl);
		down_img.loadImage(new DownImage.ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				img_class2.setImageDrawable(drawable);
			}
		});
	}
}
