/*
 * Shows a list of tasks fetched from the server and lets the user open each one. onCreate shows a
 * loading dialog and rebuilds the saved start point from preferences. It then asks a background
 * thread to download the task list. On the UI thread, a reply with code 200 becomes the adapter's
 * data, and the start point goes with it. Tapping a row records its index in post and opens the
 * detail screen for a result. A RESULT_OK answer removes that row from tasks and refreshes the
 * list.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.norrilia.andthecow.adapter.NobleGoldAdapter;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.LoadingDialog;

import java.util.ArrayList;

public class MainNobleGole extends Activity {
	private Context context;
	private NobleGoldAdapter nobleGoldAdapter;
	private LatLonPoint startPoint;
	private LoadingDialog loading;
	/**
	 * Starts empty and is replaced by the server's list on a 200 reply; the adapter is built from
	 * this same list and onActivityResult removes from it.
	 */
	private ArrayList<TaskBean.Task> tasks = new ArrayList<TaskBean.Task>();
	private ListView nobleglod_listview;
	private ImageView back_img;
	/**
	 * Index of the last tapped row, kept so the row can be removed when the detail screen returns
	 * RESULT_OK.
	 */
	private int post;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
				SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_noblegold);
		context = this;
		loading = new LoadingDialog(context);
		loading.show();
		//读取本地保存的当前位置
		String temp =SharePrefUitl.getStringData(context, "startPoint", "0,0");
		String[] locations = temp.split(",");
		double lat = Double.parseDouble(locations[0]);
		double lon = Double.parseDouble(locations[1]);
		startPoint = new LatLonPoint(lat, lon);
		
		back_img = (ImageView) findViewById(R.id.back);
		nobleglod_listview = (ListView) findViewById(R.id.nobleglod_listview);
		// Called after both views are found, because the reply handler binds the adapter and
		// listener to nobleglod_listview.
		requestTaskBymoney();
		
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 按金额请求任务列表
	 */
	private void requestTaskBymoney() {
		final String path = "http://203.0.113.10/task/index.php/home/task/requestTaskBymoney";
		new Thread(){
			public void run() {
				// Blocking network call kept off the main thread; a null result is treated as a
				// network failure and shown as a toast.
				final String result = HttpService.get(path);
				if (result != null) {
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							loading.cancel();
							//解析json数据
							TaskBean taskBean = GsonUtil.jsonToBean(result, TaskBean.class);
							// Only code 200 binds the list; any other code closes the dialog and
							// leaves the screen empty.
							if (taskBean.getCode() == 200) {
								tasks = taskBean.getData();								
								//绑定数据适配器
								
								nobleGoldAdapter = new NobleGoldAdapter(context,tasks,startPoint);
								nobleglod_listview.setAdapter(nobleGoldAdapter);
								nobleglod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										post=position;
										Intent intent = new Intent(context, MainTaskDetailActivity.class);
										intent.putExtra("task", tasks.get(position));
										// Request code 1 is the one onActivityResult checks before
										// removing the row at post.
										startActivityForResult(intent, 1);						
									}
								});
							}
						}
					});			
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {				
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This can only happen after a tap, which needs the adapter already bound, so
		// nobleGoldAdapter is set here.
		if (requestCode == 1 && resultCode == RESULT_OK) {			
			tasks.remove(post);
			nobleGoldAdapter.notifyDataSetChanged();
		}
	}
}
