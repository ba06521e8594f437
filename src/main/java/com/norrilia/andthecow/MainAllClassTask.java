/*
 * Shows a list of tasks, filtered by a category picked from a drop-down popup, and lets the stored
 * user open a task only if their login, review and on-duty status allow it. onCreate reads the
 * saved location and, for a logged-in user, refreshes the cached user record in the background.
 * initView then loads categories, from SharedPreferences key "result" or from the server, and that
 * callback starts the first full task request. Each network call runs on a plain Thread and posts
 * its outcome back with runOnUiThread, where the tasks field is replaced and initsetAdapter
 * rebuilds the list. When a detail screen returns RESULT_OK for request code 1, the row whose
 * index is kept in post is removed.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.norrilia.andthecow.adapter.ClassTaskAdapter;
import com.norrilia.andthecow.adapter.SpinerAdapter;
import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.TaskBean.Task;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.util.UserUtil;
import com.norrilia.andthecow.view.LoadingDialog;
import com.norrilia.andthecow.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的任务页面
 */
public class MainAllClassTask extends Activity implements View.OnClickListener,SpinerAdapter.IOnItemSelectListener{
	private ImageView bt_down;
	private RelativeLayout layout;
	private TextView tv_WidthLayout;
	private ListView jobListView; 
	private TextView titlTview;
	private TextView mTView;
	private ClassTaskAdapter classTaskAdapter;
	private Context context;
	private Intent intent;
	/**
	 * Replaced as a whole by each successful task request and handed to a new ClassTaskAdapter, so
	 * the adapter and this field hold the same list until the next response.
	 */
	private ArrayList<Task> tasks=new ArrayList<Task>();
	private ImageView back;
	private UserUtil userUtil;
    private UserBean userBean;//用户信息
	private UserBean.User user;//用户
	/**
	 * Row index of the last tapped task; UpdateUserstate and onActivityResult read it later to
	 * open or remove that same row.
	 */
	private int post;
	/**
	 * Category reply shared between the background thread in getByType and the runnable it posts
	 * to the UI thread.
	 */
	private String  result;
	private LatLonPoint startPoint;//自己的位置
	private LoadingDialog loading;//加载dialog
	private ContextThemeWrapper themedContext;
	/**
	 * Category names shown in the popup; after loading, index 0 holds "全部", which means no filter.
	 */
	private ArrayList<String> mListType = new ArrayList<String>();
	/**
	 * Maps each category name1 to its class1id; when a name repeats, the id from its last
	 * occurrence wins.
	 */
	private Map<String, String> class1idmap= new HashMap<String, String>();
	private SpinerPopWindow mSpinerPopWindow;
	private SpinerAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
	    SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_allclasstask_main);
		context=this;
		loading=new LoadingDialog(context);
		loading.show();
		userUtil=new UserUtil(context);
		// Location is stored as "x,y"; when nothing was saved, the default "0,0" parses to the
		// point (0.0, 0.0).
		String points=SharePrefUitl.getStringData(context, "startPoint", "0,0");
		String[] pointsArray=points.split(",");
		double x=Double.parseDouble(pointsArray[0]);
		double y=Double.parseDouble(pointsArray[1]);
		startPoint=new LatLonPoint(x,y);
		// Only a logged-in user has a cached UserData record worth refreshing.
		if(userUtil.isLogin()){
		requestUserInfo();
		}
		 initView();
	}
	/**
	 * 获取用户信息
	 */
	private void requestUserInfo() {
		// The cached user JSON supplies the user id; the first element of its data list is taken
		// as the current user.
		String result=SharePrefUitl.getStringData(context, "UserData", "");
		 UserBean userBean =GsonUtil.jsonToBean(result,UserBean.class);
         UserBean.User user=userBean.getData().get(0);
	final	String path= "http://203.0.113.1/task/index.php/home/User/requestUserInfo?userID="+user.getUserid();
		new Thread(){
			public void run(){
				final String result=HttpService.get(path);
				if(result!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The cache is overwritten only when ReplyCallBack accepts the reply, so a
					// rejected response keeps the old record.
					if (ReplyCallBack.isOk(result)) {
						SharePrefUitl.saveStringData(context, "UserData", result);
					}
				}
			});	
			}else{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
					}
				});
			}
			}
		}.start();
	}
	private void initView(){
		back  = (ImageView) findViewById(R.id.back);
	    titlTview=(TextView) findViewById(R.id.textView1);
		mTView=(TextView)findViewById(R.id.tv_value);
		layout=(RelativeLayout) findViewById(R.id.onclick);
		tv_WidthLayout=(TextView) findViewById(R.id.tv_WidthLayout);
		jobListView = (ListView) findViewById(R.id.jobListView);
		bt_down=(ImageView)findViewById(R.id.bt_down);
		bt_down.setImageResource(R.drawable.icon_down);
		mSpinerPopWindow = new SpinerPopWindow(context);
		mSpinerPopWindow.setItemListener(this);
		// Dismissing the popup by any means restores the closed arrow and the border that
		// showSpinWindow changed.
		mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				bt_down.setImageResource(R.drawable.icon_down);
				tv_WidthLayout.setBackgroundResource(R.drawable.textviewboder1); 
			}
		});
		back.setOnClickListener(this);
		layout.setOnClickListener(this);
		titlTview.setText("全部");
		// Categories load first, and getByType's callback starts the task request, so the loading
		// dialog shown in onCreate stays up across both.
		getByType();
	}
	/**
	 * 加载全部任务
	 */
	private void requestAllTask(){
		final	String path= "http://203.0.113.1/task/index.php/home/task/requestAllTask";
			new Thread(){
				public void run(){
					final String result=HttpService.get(path);
					if(result!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading.cancel();
						TaskBean taskBean = GsonUtil.jsonToBean(result, TaskBean.class);
						// On a non-200 code, tasks keeps whatever it held, but the adapter is
						// still rebuilt from it.
						if (taskBean.getCode() == 200) {
							tasks = taskBean.getData();
						} else {
							Toast toast = Toast.makeText(getApplicationContext(), "没有更多的数据", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						initsetAdapter();
					}
				});	
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is cancelled on both branches, so a network failure does
							// not leave it spinning.
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
				}
				}
			}.start();
	}
	/**
	 * 获取分类
	 */
	private void getByType() {
		
		new Thread(){
			public void run(){
				
		 // A non-empty cached category reply skips the network request; the cache is written below
		 // only once a 200 code has been seen.
		 if(SharePrefUitl.getStringData(context, "result", "").equals("")){
			 String path= "http://203.0.113.1/task/index.php/home/task/requestAllClass";
			  result=HttpService.get(path);
			 
			 
		 }else{
		 result=SharePrefUitl.getStringData(context, "result", "");
		 }
			if(result!=null){
					
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 JSONObject jsonObject =null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
								// If parsing fails or the code is not 200, the popup gets no
								// adapter, but the task request at the end still runs.
								if(jsonObject!=null && jsonObject.optInt("code")==200){
								SharePrefUitl.saveStringData(context, "result",result);
								JSONArray jsonArray=jsonObject.optJSONArray("data");
								ArrayList<String> list2=new ArrayList<String>();
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject2=jsonArray.optJSONObject(i);
									list2.add(jsonObject2.optString("name1"));
									class1idmap.put(jsonObject2.optString("name1"), jsonObject2.optString("class1id"));
								}
								// Example: names [A, B, A] become [A, B], and prepending "全部"
								// gives [全部, A, B], so popup position 0 selects all tasks.
								mListType	=removeDuplicates(list2);
								mListType.add(0,"全部");
								mAdapter=new SpinerAdapter(context, mListType);
								mAdapter.refreshData(mListType,0);
								mSpinerPopWindow.setAdatper(mAdapter);
							}
								requestAllTask();
					}
				});	
			}else{				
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
    //去除list重复元素
	public static ArrayList removeDuplicates(ArrayList al ){ 
	
		// Keeps the first occurrence of each element in its original order; each contains() call
		// scans newal, so the cost grows quadratically with list size.
		ArrayList newal = new ArrayList() ; 
		Iterator it = al.iterator() ; 
		while (it.hasNext() ){ 
		Object obj = it.next() ;
		if (!newal.contains(obj)){ 
		newal.add(obj) ; 
		}
		}
		return newal ; 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.onclick:
				showSpinWindow();
				break;
		}
	}
	/*
	 * 显示下拉列表框
	 * */
	private void showSpinWindow(){
		// The popup is sized to the anchor text view's current width, so it lines up under the
		// field.
		mSpinerPopWindow.setWidth(tv_WidthLayout.getWidth());
		mSpinerPopWindow.showAsDropDown(tv_WidthLayout);
		bt_down.setImageResource(R.drawable.icon_up);
		tv_WidthLayout.setBackgroundResource(R.drawable.textviewboder); 
	}
	
	@Override
	public void onItemClick(int pos) {
		if(pos >= 0 && pos <= mListType.size()){
			// The chosen name is shown in the field and, unless it is "全部", is looked up in
			// class1idmap to find the category id for the request.
			String value = mListType.get(pos);
			mTView.setText(value);
			bt_down.setImageResource(R.drawable.icon_down);
			if (value.equals("全部")) {
                loading.show();
                requestAllTask();
			} else {
                loading.show();
                getrequestTaskByclass1ID(class1idmap.get(mTView.getText().toString()));
			}
			// The list is cleared right away so old rows disappear while the new request runs; its
			// response later replaces tasks and rebuilds the adapter.
			tasks.clear();
			if (classTaskAdapter != null) {
				classTaskAdapter.notifyDataSetChanged();
			}
		}
	}
	/*
	 * 根据分类ID请求任务
     */
	private void getrequestTaskByclass1ID(final String class1ID){
		// Same flow as requestAllTask; the only difference is the class1ID filter in the query
		// string.
		final	String path= "http://203.0.113.1/task/index.php/home/task/requestTaskByclass1ID?class1ID="+class1ID;
			new Thread(){
				public void run(){
					final String result=HttpService.get(path);
					if(result!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading.cancel();
						TaskBean taskBean = GsonUtil.jsonToBean(result, TaskBean.class);
						if (taskBean.getCode() == 200) {
							tasks = taskBean.getData();
						} else {
							Toast toast = Toast.makeText(getApplicationContext(), "没有更多的数据", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						initsetAdapter();
					}
				});	
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
				}
				}
			}.start();
	}
	/**
	 * 初始化listview
	 */
	private void initsetAdapter(){
		// A new adapter is built on every response, so the list always shows the current tasks
		// reference with distances from startPoint.
		classTaskAdapter=new ClassTaskAdapter(context, tasks, startPoint);
		jobListView.setAdapter(classTaskAdapter);
		jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				post=position;
				// A user who is not logged in goes to login. Type "0" means not yet approved.
				// State "1" means off duty and brings up the switch prompt. Any other user opens
				// the task with request code 1.
				if(userUtil.isLogin()){
					String res=SharePrefUitl.getStringData(context, "UserData", "");
					userBean =GsonUtil.jsonToBean(res,UserBean.class);
					// The user and userBean cached here are reused by UpdateUserstate when the
					// off-duty prompt is accepted.
					user=userBean.getData().get(0);
					if(user.getType().equals("0")){
						Toast toast = Toast.makeText(context, "你还没通过审核", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
                         if(user.getState().equals("1")){
							 dialogview();
						 }else {
							 intent = new Intent(context, MainTaskDetailActivity.class);
							 intent.putExtra("task", tasks.get(position));
							 startActivityForResult(intent, 1);
						 }
					}
				}else{
					intent=new Intent(context,MainLoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 弹出切换是否上班点dialog
	 */
	private void dialogview(){
		View view=View.inflate(context,R.layout.dialog_textview_clean, null);
		TextView tv_dialog_message= (TextView) view.findViewById(R.id.tv_dialog_message);
		try {
			tv_dialog_message.setText("您现在是下班，是否切换上班继续抢单？");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The Holo light dialog theme is used from Honeycomb on, and the plain light no-title
		// theme before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar);
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(themedContext);
		alert.setView(view).setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passing "0" switches the user on duty; on success, UpdateUserstate goes on to
				// open the task at post.
				UpdateUserstate("0");
			}
		}).setNegativeButton("否", null);
		AlertDialog myDialog = alert.create();
		myDialog.show();
	}
	/*
	 *更改用户状态 0上班，1下班
	 */
	private void UpdateUserstate(final String state){
		new Thread() {
			public void run() {
				// Relies on user, userBean and post set by the list item click, so it must only
				// run after a row has been tapped.
				final String result = HttpService.updateUserstateByhttpClientpost("http://203.0.113.1/task/index.php/home/User/updateUserstate", user.getUserid(), state);
				if (result != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(jsonObject!=null && jsonObject.optInt("code")==200){
								// The cached UserData is rewritten as a one-user list with the new
								// state, so later taps skip the off-duty prompt.
								user.setState(state);
								List<UserBean.User> list=new ArrayList<UserBean.User>();
								list.add(user);
								userBean.setData(list);
								SharePrefUitl.saveStringData(context, "UserData", GsonUtil.beanToJson(userBean));
								intent = new Intent(context, MainTaskDetailActivity.class);
								intent.putExtra("task", tasks.get(post));
								startActivityForResult(intent, 1);
							} else {
								// ReplyCallBack.refusal builds the message from the reply, with
								// the network text as the fallback when parsing produced null.
								Toast.makeText(context, ReplyCallBack.refusal(jsonObject, "当前网络不稳定"), Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
			};
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK means the detail screen finished with the task, so its row
		// is removed in place without reloading.
		if(requestCode==1&&resultCode==RESULT_OK){
			tasks.remove(post);
			classTaskAdapter.notifyDataSetChanged();
		}
	}
}
