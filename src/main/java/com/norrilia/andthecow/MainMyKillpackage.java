/*
 * Lets the user choose skill categories and saves that choice to the server. Loading runs as a
 * chain: requestClassByuserID fetches the user's current classes, getByType loads the full class
 * list and pre-checks the matches, and groupByClass1 groups the list by class1id for the adapter.
 * Tapping finish runs delSkill to clear the user's skills, then calls addClass once per selected
 * skill. Each network call runs on its own thread, and the result is handled back on the UI
 * thread.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norrilia.andthecow.adapter.KillpackageAdapter;
import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.SkillBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.bean.UserClassBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 1,技能包设置
 * 
 * 
 */

public class MainMyKillpackage extends Activity implements View.OnClickListener{
	private Context context;
	private ListView listView;
	private String result;
	private KillpackageAdapter killpackageAdapter;
	private ImageView back;
	private LoadingDialog loading;
	private String userID;
	private UserBean.User user;
	private Intent intent;
	private TextView tv_finish;
	private String activityID;
	/**
	 * One inner list per class1id, in the order that class1id first appears in the full list.
	 */
	private List<List<SkillBean.Skill>> mList = new ArrayList<List<SkillBean.Skill>>();
	/**
	 * Stays empty unless the user-class request returns code 200, in which case nothing is
	 * pre-checked.
	 */
	List<UserClassBean.UserClass> userClasses = new ArrayList<>();
	/**
	 * Replaced by the adapter's own set after grouping, so the adapter's check state decides what
	 * gets submitted.
	 */
	private HashSet<SkillBean.Skill> select = new HashSet<SkillBean.Skill>();
	/**
	 * Reset to 0 on each finish tap before the submissions start.
	 */
	private int addedCount=0;// 已成功提交的技能数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemStatus.setTranslucentStatus(MainMyKillpackage.this);
		setContentView(R.layout.activity_killpackage_main);
		context = this;
		loading = new LoadingDialog(context);
		loading.show();
		String res = SharePrefUitl.getStringData(context, "UserData", "");
		UserBean beam = GsonUtil.jsonToBean(res, UserBean.class);
		user = beam.getData().get(0);
		userID = user.getUserid();

		intent = getIntent();
		// Decides whether closing after submission also sets RESULT_OK; it may be absent.
		activityID = intent.getStringExtra("activityID");
		back = (ImageView) findViewById(R.id.back);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		listView = (ListView) findViewById(R.id.class_list);
		back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);

		requestClassByuserID();
	}
	private void requestClassByuserID() {
		 // The user id goes in the query string of the class lookup.
		 String url = "http://203.0.113.1/task/index.php/home/task/requestClassByuserID?userID=" + userID; // 接口地址
		new Thread() {
			public void run() {
				String result =HttpService.get(url);
				if (result != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject root = null;
							try {
								root = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							int code = root != null ? root.optInt("code") : 0;
							if (code == 200) {
								UserClassBean userClassBean = GsonUtil.jsonToBean(result, UserClassBean.class);
								userClasses=userClassBean.getData();
							}
							// Called even when the code is not 200, so the full list still loads,
							// just without pre-checked items.
							getByType();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}
	

	private void getByType() {
		new Thread() {
			public void run() {
				// Uses a cached list from the "result" preference when it is non-empty, and
				// otherwise fetches it.
				if(SharePrefUitl.getStringData(context, "result", "").equals("")){
					result = HttpService.get("http://203.0.113.1/task/index.php/home/task/requestAllClass");
				}else{
					result =SharePrefUitl.getStringData(context, "result", "");
				}
				if (result != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.cancel();
							JSONObject root = null;
							try {
								root = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							int code = root != null ? root.optInt("code") : 0;
							if (code == 200) {
								SkillBean skillBean = new Gson().fromJson(result,SkillBean.class);
								List<SkillBean.Skill> dataBeans = skillBean.getData();
								if (userClasses.size() !=0) {
									// Marks a skill as checked if any user class has the same
									// class2id; the inner loop stops at the first match.
									for (int i = 0; i < dataBeans.size(); i++) {
										for (int j = 0; j < userClasses.size(); j++) {
											if (dataBeans.get(i).getClass2id().equals(userClasses.get(j).getClass2id())) {
												dataBeans.get(i).setCheck(true);
												break;
											}
										}
									}
								}
								groupByClass1(dataBeans);
							}
							
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}
	/**
	 * Recursively takes the first skill, appends it to the group sharing its class1id or starts a
	 * new group, removes it, and recurses. For class1ids A, B, A this gives [[A1, A2], [B]]. It
	 * needs a non-empty list, empties the list passed in, and recurses once per element. Each
	 * level sets a new adapter over mList as the recursion unwinds, and the outermost call's
	 * adapter and selection set are the ones left in place.
	 */
	private void groupByClass1(List<SkillBean.Skill> skills) {
		List<SkillBean.Skill> newGroup = new ArrayList<SkillBean.Skill>();
		SkillBean.Skill st = skills.get(0);
		if (mList.size() > 0) {
			boolean groupExists = false;
			for (int i = 0; i < mList.size(); i++) {
				List<SkillBean.Skill> group = mList.get(i);
				if (group.get(0).getClass1id().equals(st.getClass1id())) {
					group.add(st);
					groupExists = true;
					break;
				}
			}
			if (!groupExists) {
				newGroup.add(st);
				mList.add(newGroup);
			}
		} else {
			newGroup.add(st);
			mList.add(newGroup);
		}
		skills.remove(st);
		if (skills.size() > 0) {
			groupByClass1(skills);
		}
		killpackageAdapter = new KillpackageAdapter(context, mList);
		listView.setAdapter(killpackageAdapter);
		select=killpackageAdapter.getSelect();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_finish:
			loading.show();
			addedCount=0;
			delSkill();
			break;
		}
	}
	/**
	 * Any non-null reply counts as a successful delete; with nothing selected, the screen closes
	 * at once with RESULT_OK.
	 */
	private void delSkill() {//删除所有技能
		new Thread() {
			public void run() {
				String result =HttpService.delSkillByhttpClientpost("http://203.0.113.1/task/index.php/home/skill/delSkill",userID);
				if (result != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Each selected skill is posted on its own thread; the replies are
							// counted on the UI thread, so addedCount is only touched there.
							for (final SkillBean.Skill skill : select) {
								addClass(skill);
							}
							if (select.isEmpty()) {
								loading.cancel();
								setResult(RESULT_OK);
								finish();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}
	private void addClass(final SkillBean.Skill skill) {//提交技能
		new Thread() {
			public void run() {
				String result =HttpService.addclassByhttpClientpost("http://203.0.113.1/task/index.php/home/skill/addclass",userID,skill);
				if (result != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject root = null;
							try {
								root = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							int code = root != null ? root.optInt("code") : 0;
							if (code == 200) {
								addedCount=addedCount+1;
								// The reply that brings the count up to the selection size closes
								// the screen; for example, with 3 selected, the third success.
								// RESULT_OK is set only when an activityID was passed in.
								if (addedCount == select.size()&&activityID!=null) {
									loading.cancel();
									setResult(RESULT_OK);
									finish();
								}else if (addedCount == select.size()) {
									loading.cancel();
									finish();
								}
							} else {
								// A non-200 reply shows the server's refusal text, or the fallback
								// message, and does not advance the count, so the screen stays
								// open.
								loading.cancel();
								Toast.makeText(context, ReplyCallBack.refusal(root, "当前网络不稳定"), Toast.LENGTH_SHORT).show();
							}
							
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}
}
