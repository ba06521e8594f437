/*
 * Shows tasks in rows with a category colour strip, an icon, the category name, the task text, the
 * reward and a driving distance, using the activity_main_item layout. Category colours come from a
 * JSON reply cached in shared preferences under "result", parsed once in the constructor into a
 * name-to-RGB map. Each getView call downloads the row icon by class2id and launches an AMap
 * driving route search from startPoint to the task's latitude and longitude. The search callback
 * puts the first path's length into the distance hint.
 */
package com.norrilia.andthecow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.bean.ClassColor;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.url.DownImage;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.CircleImageView;
import com.norrilia.andthecow.view.MyTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTaskAdapter extends BaseAdapter {
	
	private Context context;
	private LatLonPoint startPoint;
	private LayoutInflater mInflater;
	private ArrayList<TaskBean.Task> tasks;
	private String result;
	/**
	 * Keyed by name1; when names repeat, the last entry in the array wins.
	 */
	private Map<String, ClassColor> colors = new HashMap<String, ClassColor>();
	
	public HotTaskAdapter(Context context, ArrayList<TaskBean.Task> tasks, LatLonPoint startPoint) {
		result = SharePrefUitl.getStringData(context, "result", "");
		JSONObject jsonObject = null;
		try {
			// Unparsable text is only logged, which leaves the map empty and every strip at its
			// layout colour.
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The map is filled only when code is 200; an absent code reads as 0.
		if(jsonObject != null && jsonObject.optInt("code") == 200){
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObject2 = jsonArray.optJSONObject(i);
				ClassColor classColor = new ClassColor(jsonObject2.optInt("r"), jsonObject2.optInt("g"), jsonObject2.optInt("b"));
				colors.put(jsonObject2.optString("name1"), classColor);
			}
		}
		this.tasks = tasks;
		this.context = context;
		this.startPoint = startPoint;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the position itself rather than a task.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position; convertView is not reused.
		final View view = mInflater.inflate(R.layout.activity_main_item, null);
		TextView tv_vertical = (TextView) view.findViewById(R.id.tv_vertical);
		CircleImageView img_head = (CircleImageView) view.findViewById(R.id.img_head);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		MyTextView tv_money = (MyTextView) view.findViewById(R.id.tv_money);
		final TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		
		// When no colour is stored for this name1, the strip's background is left unchanged.
		ClassColor classColor = colors.get(tasks.get(position).getName1());
		if (classColor != null) {
			tv_vertical.setBackgroundColor(Color.rgb(classColor.getR(), classColor.getG(), classColor.getB()));
		}
		initIconImg(img_head, tasks.get(position).getClass2id());
		tv_name.setText(tasks.get(position).getName1());
		tv_content.setText(tasks.get(position).getContent());
		// Only the amount-and-unit substring is coloured orange within the full reward text.
		tv_money.setSpecifiedTextsColor("赏金  " + tasks.get(position).getMoney() + "元/次", tasks.get(position).getMoney() + "元/次", Color.parseColor("#f9662c"));
		LatLonPoint mEndPoint = new LatLonPoint(tasks.get(position).getLatitude(), tasks.get(position).getLongitude());

		// Each call starts its own search; the callback captures this row's tv_distance, so the
		// answer lands on the view it was started for.
		RouteSearch routeSearch = new RouteSearch(context);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, mEndPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);
		routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			
			@Override
			public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
				
			}
			
			@Override
			public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
				// Only the first path is used; when there are no paths, the hint stays unset.
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					DrivePath drivePath = result.getPaths().get(0);
					float dis = drivePath.getDistance();
					// At 1000 or more the value is divided by 1000 and shown in km, otherwise in
					// m, rounded half-up to one decimal: 1250 gives 1.3km and 999.96 gives
					// 1000.0m.
					if(dis >= 1000){
						BigDecimal b = new BigDecimal(dis/1000);
						b = b.setScale(1, BigDecimal.ROUND_HALF_UP);//四舍五入
						tv_distance.setHint("距离" + b + "km");
					}else if(dis < 1000){
						BigDecimal b = new BigDecimal(dis);
						b = b.setScale(1, BigDecimal.ROUND_HALF_UP);//四舍五入
						tv_distance.setHint("距离" + b + "m");
					}
				}
			}
			
			@Override
			public void onBusRouteSearched(BusRouteResult result, int rCode) {
				
			}
		}); 
		
		return view;
	}
	/**
	 * Builds the icon URL under icon3 from class2id and applies the downloaded drawable to the
	 * row's head image.
	 */
	private void initIconImg(final CircleImageView img_head, String class2id) {
		String iconUrl = "http://203.0.113.10/task/home/icon3/" + class2id + ".jpg";
		DownImage down_img = new DownImage(iconUrl);
		down_img.loadImage(new DownImage.ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				img_head.setImageDrawable(drawable);
			}
		});
	}
	
}
