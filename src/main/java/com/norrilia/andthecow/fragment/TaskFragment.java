/*
 * The category list is read on a worker thread from the cached "result" preference, or fetched
 * with a GET of requestAllClass when nothing is cached, then parsed on the UI thread into classes
 * and the adapter, and cached when the reply is valid. Picking a row stores class1ID and class2ID
 * and swaps the two panels; the place and description come back from child activities through
 * onActivityResult. sendTask checks the fields in order, requires a login, and posts the form with
 * the stored user id; a successful post resets the form.
 */
package com.norrilia.andthecow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.norrilia.andthecow.LocationTestActivity;
import com.norrilia.andthecow.MainLoginActivity;
import com.norrilia.andthecow.MainTaskDescription;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.url.Mypath;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.util.UserUtil;
import com.norrilia.andthecow.utils.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布任务：先在 ll_linearLayout1 里选一个小分类，再在 ll_linearLayout2 里填写表单并提交。
 * MainActivity 的返回键会直接清空这里的公开字段。
 */
public class TaskFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The two request codes tell onActivityResult which child activity answered.
	 */
	private static final int REQUEST_PLACE = 1;
	private static final int REQUEST_CONTENT = 2;

	public String class1ID, class2ID;
	public TextView tv, tv_dingwei, tv_neirong;
	public EditText et_username, et_userphone, et_taskMoney;
	public LinearLayout ll_linearLayout1, ll_linearLayout2;

	private Context context;
	private View view;
	private ListView class_list;
	private ArrayAdapter<String> adapter;
	/**
	 * Holds the raw JSON rows in the same order as the adapter's strings, so one list position
	 * indexes both.
	 */
	private final List<JSONObject> classes = new ArrayList<JSONObject>();
	/**
	 * Stay 0.0 until a place is picked in onActivityResult; clearForm leaves them as they are.
	 */
	private double latitude, longitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.activity_task_main, null);
		ll_linearLayout1 = (LinearLayout) view.findViewById(R.id.ll_linearLayout1);
		ll_linearLayout2 = (LinearLayout) view.findViewById(R.id.ll_linearLayout2);
		class_list = (ListView) view.findViewById(R.id.class_list);
		tv = (TextView) view.findViewById(R.id.tv);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_userphone = (EditText) view.findViewById(R.id.et_userphone);
		tv_dingwei = (TextView) view.findViewById(R.id.tv_dingwei);
		tv_neirong = (TextView) view.findViewById(R.id.tv_neirong);
		et_taskMoney = (EditText) view.findViewById(R.id.et_taskMoney);
		tv.setOnClickListener(this);
		tv_dingwei.setOnClickListener(this);
		tv_neirong.setOnClickListener(this);
		view.findViewById(R.id.bt_sendTask).setOnClickListener(this);

		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		class_list.setAdapter(adapter);
		class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				JSONObject row = classes.get(position);
				// optString gives "" for a missing key, and sendTask's isEmpty check then rejects
				// the empty class2ID as no category chosen.
				class1ID = row.optString("class1id");
				class2ID = row.optString("class2id");
				tv.setText(row.optString("name"));
				ll_linearLayout1.setVisibility(View.GONE);
				ll_linearLayout2.setVisibility(View.VISIBLE);
			}
		});
		// lazyLoad returns early while context is null, so it is called here once context is set.
		lazyLoad();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads only when the fragment is shown again with an empty list, such as after a failed
		// load or a reply without code 200.
		if (!hidden && classes.isEmpty()) {
			lazyLoad();
		}
	}

	/** 小分类来自 MainActivity 缓存的 "result"；还没有缓存时向服务器请求一次 */
	@Override
	protected void lazyLoad() {
		// Visibility hints can arrive before onCreateView has set context.
		if (context == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String cached = SharePrefUitl.getStringData(context, "result", "");
				// A cached reply skips the network; an empty default means nothing is cached yet,
				// and HttpService.get gives null when the request fails.
				final String result = cached.equals("") ? HttpService.get(Mypath.requestAllClass) : cached;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a failed GET yields null here; a cached string never does.
						if (result == null) {
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						} else {
							showClasses(result);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Checks for code 200 and a data array before touching the cache or the lists, so a bad reply
	 * leaves the previous list shown and is not cached.
	 */
	private void showClasses(String result) {
		JSONArray data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optInt("code") != 200) {
				return;
			}
			data = jsonObject.optJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (data == null) {
			return;
		}
		// Caches only validated replies; saving a reply that came from the cache just writes the
		// same string again.
		SharePrefUitl.saveStringData(context, "result", result);
		// classes and the adapter are cleared and refilled together so their positions stay in
		// step.
		classes.clear();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			classes.add(row);
			// Each row shows the first-level name and the item name, as in "name1 - name".
			names.add(row.optString("name1") + " - " + row.optString("name"));
		}
		adapter.clear();
		adapter.addAll(names);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv:
			ll_linearLayout1.setVisibility(View.VISIBLE);
			ll_linearLayout2.setVisibility(View.GONE);
			break;
		case R.id.tv_dingwei:
			startActivityForResult(new Intent(context, LocationTestActivity.class), REQUEST_PLACE);
			break;
		case R.id.tv_neirong:
			startActivityForResult(new Intent(context, MainTaskDescription.class), REQUEST_CONTENT);
			break;
		case R.id.bt_sendTask:
			sendTask();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child activity or one that returns no Intent leaves the form unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_PLACE) {
			PoiItem item = data.getParcelableExtra("PoiItem");
			if (item != null) {
				// City name, ad name and title are joined with no separator, and this text is what
				// sendTask posts as the address.
				tv_dingwei.setText(item.getCityName() + item.getAdName() + item.getTitle());
				latitude = item.getLatLonPoint().getLatitude();
				longitude = item.getLatLonPoint().getLongitude();
			}
		} else if (requestCode == REQUEST_CONTENT) {
			tv_neirong.setText(data.getStringExtra("data"));
		}
	}

	private void sendTask() {
		String name = et_username.getText().toString().trim();
		String phone = et_userphone.getText().toString().trim();
		String address = tv_dingwei.getText().toString().trim();
		String content = tv_neirong.getText().toString().trim();
		String money = et_taskMoney.getText().toString().trim();
		// The first empty field wins, so a missing category is reported before any empty text
		// field.
		String missing = TextUtils.isEmpty(class2ID) ? "请选择任务分类"
				: TextUtils.isEmpty(name) ? "请输入联系人"
				: TextUtils.isEmpty(phone) ? "请输入联系电话"
				: TextUtils.isEmpty(address) ? "请选择任务地点"
				: TextUtils.isEmpty(content) ? "请填写任务描述"
				: TextUtils.isEmpty(money) ? "请输入赏金" : null;
		if (missing != null) {
			Toast.makeText(context, missing, Toast.LENGTH_SHORT).show();
			return;
		}
		// Login is checked after validation, so the filled form is still there when the user comes
		// back from the login screen.
		if (!new UserUtil(context).isLogin()) {
			startActivity(new Intent(context, MainLoginActivity.class));
			return;
		}
		// The user id comes from the first user in the stored "UserData" JSON.
		UserBean userBean = GsonUtil.jsonToBean(SharePrefUitl.getStringData(context, "UserData", ""), UserBean.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userBean.getData().get(0).getUserid());
		params.put("class1ID", class1ID);
		params.put("class2ID", class2ID);
		params.put("name", name);
		params.put("telephone", phone);
		params.put("address", address);
		params.put("content", content);
		params.put("money", money);
		// With no place picked these post as "0.0".
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		NetUtil.doPost(Mypath.addTask, params, new ReplyCallBack("发布失败") {
			@Override
			protected void onSuccess(String body) {
				Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
				// Only the success override acts here: it shows a toast and resets the form.
				clearForm();
			}
		});
	}

	private void clearForm() {
		// Nulling the ids makes the next sendTask demand a new category pick.
		class1ID = null;
		class2ID = null;
		tv.setText("任务分类");
		et_username.getText().clear();
		et_userphone.getText().clear();
		tv_dingwei.setText("");
		tv_neirong.setText("");
		et_taskMoney.getText().clear();
		// Shows the category list again, as at the start.
		ll_linearLayout1.setVisibility(View.VISIBLE);
		ll_linearLayout2.setVisibility(View.GONE);
	}
}
