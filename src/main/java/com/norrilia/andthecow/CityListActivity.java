/*
 * Lists the city names read from the cities.txt asset. Tapping one finishes with RESULT_OK and
 * that name under the "city" extra. The back button finishes without setting a result, so the
 * caller sees a cancel.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norrilia.andthecow.systemstatus.SystemStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表：城市名来自 assets/cities.txt（一行一个，不带“市”），点一个就带着 "city" 返回。
 */
public class CityListActivity extends Activity {
	/**
	 * Filled once by readCities before the adapter is built. The adapter and the click handler
	 * read this same list, so a row position maps straight to a name.
	 */
	private final List<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, which is why it comes right after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.citylist);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run before the adapter is created, because the adapter is handed this list as it
		// stands.
		readCities();
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.city_item, R.id.cityName, cities));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", cities.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void readCities() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("cities.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is trimmed and blank lines are dropped, so a line of only spaces adds
				// no row.
				if (line.trim().length() > 0) {
					cities.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			// A read failure is only logged, and the list then shows whatever lines were read
			// before it, possibly none.
			e.printStackTrace();
		}
	}
}
