/*
 * Lets the user search places by keyword and pick one. The search button starts an asynchronous
 * POI query for the city code saved under "Citycode". onPoiSearched replaces the shared pois list
 * with the results and refreshes the adapter. Tapping a row finishes with RESULT_OK and that
 * PoiItem under the "PoiItem" extra. The adapter and the click handler read the same list, so row
 * positions always match the last search shown.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.SharePrefUitl;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地点：按关键字搜索周边地点，点一个就把 PoiItem 放在 "PoiItem" 里返回。
 */
public class LocationTestActivity extends Activity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
	private Context context;
	private EditText et_search_key;
	private ListView lvPoiList;
	private ArrayAdapter<PoiItem> adapter;
	/**
	 * Backing list of the adapter. Only onPoiSearched changes it, and it clears the list before
	 * each new result.
	 */
	private final List<PoiItem> pois = new ArrayList<PoiItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_location_test);
		context = this;
		et_search_key = (EditText) findViewById(R.id.et_search_key);
		lvPoiList = (ListView) findViewById(R.id.lvPoiList);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.bt_search).setOnClickListener(this);
		// The base class is given R.id.poiName so it can bind a text view. getView then overwrites
		// that text with the title and fills the address view.
		adapter = new ArrayAdapter<PoiItem>(context, R.layout.poi_result_list, R.id.poiName, pois) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The address line joins the city name, the getAdName value and the snippet with
				// no separator between them.
				PoiItem item = getItem(position);
				((TextView) view.findViewById(R.id.poiName)).setText(item.getTitle());
				((TextView) view.findViewById(R.id.poiAddress)).setText(item.getCityName() + item.getAdName() + item.getSnippet());
				return view;
			}
		};
		lvPoiList.setAdapter(adapter);
		lvPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Passes the PoiItem object itself, so the caller reads it back with the same
				// "PoiItem" key.
				intent.putExtra("PoiItem", pois.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_search:
			String keyword = et_search_key.getText().toString().trim();
			// An empty or all-space keyword stops here with a toast, and no query is sent.
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				break;
			}
			// The city argument is the saved "Citycode" value, or an empty string when none was
			// saved.
			PoiSearch.Query query = new PoiSearch.Query(keyword, "", SharePrefUitl.getStringData(context, "Citycode", ""));
			PoiSearch poiSearch = new PoiSearch(context, query);
			poiSearch.setOnPoiSearchListener(this);
			// Returns at once, and the result arrives later in onPoiSearched through the listener
			// set above. Each tap builds a new search, so after two quick taps the list shows
			// whichever reply arrives last.
			poiSearch.searchPOIAsyn();
			break;
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int code) {
		// Clearing first means a failed or empty search also removes the results of the previous
		// search.
		pois.clear();
		// Results are kept only when the code is 1000 and the result carries a POI list. Every
		// other case leaves the list empty and shows the not-found toast.
		if (code == 1000 && result != null && result.getPois() != null) {
			pois.addAll(result.getPois());
		}
		// Notifies even after a failure, so the cleared list is redrawn.
		adapter.notifyDataSetChanged();
		if (pois.isEmpty()) {
			Toast.makeText(context, "没有搜索到相关地点", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This screen only runs keyword searches, so the single-item callback is left empty.
	 */
	@Override
	public void onPoiItemSearched(PoiItem item, int code) {
	}
}
