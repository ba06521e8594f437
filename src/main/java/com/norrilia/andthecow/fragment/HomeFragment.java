/*
 * Home screen fragment that shows a hot-task list and a grid of category shortcuts, and fills the
 * city label from a one-shot AMap location fix. onCreateView registers a broadcast receiver,
 * starts the location request, starts the hot-task fetch on a worker thread and then binds the
 * views; network replies are handed back to the UI thread. Tapping a hot task checks login, review
 * status and work state, and may first update the state on the server. The fields post, user,
 * userBean and hotTaskList are shared between the click handler, the state update and
 * onActivityResult, so they must be set in that order.
 */
package com.norrilia.andthecow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.norrilia.andthecow.CityListActivity;
import com.norrilia.andthecow.MainAllClassTask;
import com.norrilia.andthecow.MainClassTask;
import com.norrilia.andthecow.MainLoginActivity;
import com.norrilia.andthecow.MainMyKillpackage;
import com.norrilia.andthecow.MainNobleGole;
import com.norrilia.andthecow.MainPunchCard;
import com.norrilia.andthecow.MainSendTaskActivity;
import com.norrilia.andthecow.MainTaskDetailActivity;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.activity.RobTaskMasterActivity;
import com.norrilia.andthecow.adapter.HotTaskAdapter;
import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.TaskBean.Task;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.bean.UserBean.User;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.util.UserUtil;
import com.norrilia.andthecow.view.NoScrollListview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener and its own click listener, so the single onClick switch
 * handles every view registered in initView.
 */
public class HomeFragment extends BaseFragment implements AMapLocationListener, OnClickListener  {
	private TextView current_city_text;
	private Context context;
	private ImageView img_distribution,img_television,img_homemaking,img_repair,img_catering,img_driver,img_network,img_supermarket,img_commission,img_all,img_punchcard,img_skillpackage,img_Robtask,img_sendtask,img_Skilltalent,img_Noblegold,img_Backatanytime,img_class1,img_class2,img_class3,img_class4,img_class5,img_class6,img_class7,img_class8,img_class9,img_class0;
	private TextView tv_title,tv_right;
	private HotTaskAdapter hotTaskAdapter;
	private View view;
	private UserUtil userUtil;
	private Intent intent;
	private NoScrollListview listview_hot;
	/**
	 * Stays null until a successful location fix; the hot-task adapter receives whatever value it
	 * holds when the list reply is handled.
	 */
	private LatLonPoint startPoint;
	private UserBean userBean;
	private BroadcastReceiver receiver;
	/**
	 * The receiver's IntentFilter matches only this action string, so any sender that wants the
	 * home list reloaded must broadcast exactly this action.
	 */
	public static final String Action = "com.norrilia.state_change";
	/**
	 * Filled from shared preferences on each hot-task tap; UpdateUserstate later reads its user id
	 * and writes its new state, so it must be set first.
	 */
	private User user;
	/**
	 * Replaced wholesale by each successful load; the adapter is built on the same list object, so
	 * removing from it and notifying the adapter keeps the two in step.
	 */
	private ArrayList<Task> hotTaskList=new ArrayList<>();
	private AMapLocationClient mlocationClient;
	/**
	 * Index of the most recently tapped hot task, used later by UpdateUserstate and by the
	 * request-code-2 result to pick or remove that same row.
	 */
	private int post;
	private ContextThemeWrapper themedContext;
	@SuppressLint("InflateParams") @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
            // Applied before inflation so that the status bar treatment is already set when the
            // layout is first drawn.
            SystemStatus.setTranslucentStatus(getActivity());
		 // Inflated with a null parent, which is why the InflateParams lint warning is suppressed
		 // on this method.
		 view = inflater.inflate(R.layout.activity_home_main, null);
			context=getActivity();
			// Registered on the activity context and unregistered in onDestroyView, so each
			// registration lasts exactly as long as this fragment's view.
			receiver=new ChangeStateChangeReceiver();
			IntentFilter filter = new IntentFilter(Action);
			context.registerReceiver(receiver, filter);
			userUtil=new UserUtil(context);
			mlocationClient = new AMapLocationClient(context);  
		    mlocationClient.setLocationListener(this);
		    // One-shot, high-accuracy request with address lookup; address lookup is needed
		    // because onLocationChanged reads the city name and city code from the result.
		    AMapLocationClientOption mLocationOption = new AMapLocationClientOption(); 
		    mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);  
		    // The HTTP timeout is given in milliseconds, so 30000 allows 30 seconds.
		    mLocationOption.setHttpTimeOut(30000);  
		    mLocationOption.setNeedAddress(true);  
		    mLocationOption.setOnceLocation(true);  
		    mLocationOption.setOnceLocationLatest(true);     
		    // The protocol is set through a static method, so it applies to the location library
		    // as a whole and not only to this client.
		    AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);  
		    mlocationClient.setLocationOption(mLocationOption);
		    mlocationClient.startLocation();  
		    // lazyLoad can safely run before initView because its UI work is posted to the UI
		    // thread from a worker thread, so it runs only after onCreateView has returned and
		    // listview_hot has been assigned.
		    lazyLoad();
		 initView();
		 return view;
	 }
	/**
	 * Looks up every view in the inflated layout and points its click listener at this fragment;
	 * each id bound here needs a matching case in onClick.
	 */
	private void initView() {
		current_city_text=(TextView)view.findViewById(R.id.current_city_text);
		tv_title=(TextView)view.findViewById(R.id.tv_title);
		tv_right=(TextView)view.findViewById(R.id.tv_right);
		img_distribution=(ImageView)view.findViewById(R.id.img_distribution);
		img_television=(ImageView)view.findViewById(R.id.img_television);
		img_homemaking=(ImageView)view.findViewById(R.id.img_homemaking);
		img_repair=(ImageView)view.findViewById(R.id.img_repair);
		img_catering=(ImageView)view.findViewById(R.id.img_catering);
		img_driver=(ImageView)view.findViewById(R.id.img_driver);
		img_network=(ImageView)view.findViewById(R.id.img_network);
		img_supermarket=(ImageView)view.findViewById(R.id.img_supermarket);
		img_commission=(ImageView)view.findViewById(R.id.img_commission);
		img_all=(ImageView)view.findViewById(R.id.img_all);
		img_punchcard=(ImageView)view.findViewById(R.id.img_punchcard);
		img_skillpackage=(ImageView)view.findViewById(R.id.img_skillpackage);
		img_Robtask=(ImageView)view.findViewById(R.id.img_Robtask);
		img_sendtask=(ImageView)view.findViewById(R.id.img_sendtask);
		img_Skilltalent=(ImageView)view.findViewById(R.id.img_Skilltalent);
		img_Noblegold=(ImageView)view.findViewById(R.id.img_Noblegold);
		img_Backatanytime=(ImageView)view.findViewById(R.id.img_Backatanytime);
		img_class1=(ImageView)view.findViewById(R.id.img_class1);
		img_class2=(ImageView)view.findViewById(R.id.img_class2);
		img_class3=(ImageView)view.findViewById(R.id.img_class3);
		img_class4=(ImageView)view.findViewById(R.id.img_class4);
		img_class5=(ImageView)view.findViewById(R.id.img_class5);
		img_class6=(ImageView)view.findViewById(R.id.img_class6);
		img_class7=(ImageView)view.findViewById(R.id.img_class7);
		img_class8=(ImageView)view.findViewById(R.id.img_class8);
		img_class9=(ImageView)view.findViewById(R.id.img_class9);
		img_class0=(ImageView)view.findViewById(R.id.img_class0);
		listview_hot=(NoScrollListview)view.findViewById(R.id.listview_hot);
		current_city_text.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		img_distribution.setOnClickListener(this);
		img_television.setOnClickListener(this);
		img_homemaking.setOnClickListener(this);
		img_repair.setOnClickListener(this);
		img_catering.setOnClickListener(this);
		img_driver.setOnClickListener(this);
		img_network.setOnClickListener(this);
		img_supermarket.setOnClickListener(this);
		img_commission.setOnClickListener(this);
		img_all.setOnClickListener(this);
		img_punchcard.setOnClickListener(this);
		img_skillpackage.setOnClickListener(this);
		img_Robtask.setOnClickListener(this);
		img_sendtask.setOnClickListener(this);
		img_Skilltalent.setOnClickListener(this);
		img_Noblegold.setOnClickListener(this);
		img_Backatanytime.setOnClickListener(this);
		img_class1.setOnClickListener(this);
		img_class2.setOnClickListener(this);
		img_class3.setOnClickListener(this);
		img_class4.setOnClickListener(this);
		img_class5.setOnClickListener(this);
		img_class6.setOnClickListener(this);
		img_class7.setOnClickListener(this);
		img_class8.setOnClickListener(this);
		img_class9.setOnClickListener(this);
		img_class0.setOnClickListener(this);
	}
	@Override
	protected void lazyLoad() {
		new Thread() {
 			public void run() {
 				 String result=HttpService.get("http://203.0.113.10/task/index.php/home/task/requestTaskByhot");
				if(result!=null){
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							TaskBean taskBean= GsonUtil.jsonToBean(result, TaskBean.class);
							 if (taskBean.getCode()==200) {
								 // A new adapter and a new item listener are created on every
								 // reload, so a broadcast-triggered reload fully replaces the
								 // previous binding.
								 hotTaskList=taskBean.getData();
								 hotTaskAdapter=new HotTaskAdapter(context, hotTaskList,startPoint);
								 listview_hot.setAdapter(hotTaskAdapter);
								 listview_hot.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, final int position, long id) {
											 // Saved before any branch runs, because the dialog
											 // path reaches UpdateUserstate asynchronously and
											 // uses this index there.
											 post=position;
										if(userUtil.isLogin()){
											// The logged-in user is read back from the "UserData"
											// JSON in preferences; only the first element of its
											// data list is used.
											String res=SharePrefUitl.getStringData(context, "UserData", "");
											 userBean=GsonUtil.jsonToBean(res, UserBean.class);
											user = userBean.getData().get(0);
											 // Type "0" blocks the tap with a centered long toast,
											 // and no further state check is made.
											 if (user.getType().equals("0")) {
						    						Toast toast=	Toast.makeText(context, "你还没通过审核", Toast.LENGTH_LONG);
						    						toast.setGravity(Gravity.CENTER, 0, 0);
						    						toast.show();
											}else {
												 // State "1" routes through the confirmation dialog;
												 // any other state opens the task detail directly.
												 if (user.getState().equals("1")) {
													dialogview();													
												}else {
													 intent=new Intent(context, MainTaskDetailActivity.class);
													 // Request code 2 and the "home" tag mark this
													 // launch; onActivityResult uses request code 2 to
													 // remove the tapped row when the detail returns
													 // RESULT_OK.
													 intent.putExtra("task",hotTaskList.get(position));
													 intent.putExtra("tag", "home");
													 startActivityForResult(intent,2);
												}
												
											}
											}else {
												 // Logged-out users are sent to the login screen with
												 // no result expected, so the tap has to be repeated
												 // after logging in.
												 intent=new Intent(context,MainLoginActivity.class);
												 startActivity(intent);
											}
										}
											
										});
							}
						}
					});
					
					
				}else {
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
				}
 				
 			}
 		}.start();
	}
	/**
	 * Builds a yes/no dialog from a custom layout. Only the positive button acts, by requesting
	 * state "0"; the negative button has a null listener and just dismisses the dialog.
	 */
	private void dialogview() {
		AlertDialog.Builder builder;
		/** 自定义布局 */
		View view = View.inflate(context, R.layout.dialog_textview_clean, null);
		TextView messageView = (TextView) view
				.findViewById(R.id.tv_dialog_message);
		try {
			messageView.setText("您现在是下班，是否切换上班继续抢单？");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 根据系统版本选择对话框主题
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11 及以上使用 Holo 主题
				themedContext = new ContextThemeWrapper(
						getActivity(),
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				
			} else {
				themedContext = new ContextThemeWrapper(
						getActivity(), 
						android.R.style.Theme_Light_NoTitleBar);
				 				
			}
			
			// The builder is created with the themed wrapper rather than the plain context, so the
			// dialog takes the theme chosen above for the running SDK level.
			builder = new AlertDialog.Builder(themedContext);
		builder.setView(view)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateUserstate("0");
					}
				}).setNegativeButton("否", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Posts the user id and the requested state on a worker thread. Only a JSON reply with code
	 * 200 updates local data and opens the task detail; any other reply, or one that fails to
	 * parse, shows a toast instead.
	 */
	private void UpdateUserstate(String state) {
		new Thread(){
			@Override
			public void run() {
				String result=HttpService.updateUserstateByhttpClientpost("http://203.0.113.10/task/index.php/home/User/updateUserstate", user.getUserid(), state);
				if(result!=null){
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							// Remains null when parsing throws, so the null check below sends
							// unparseable replies to the failure toast.
							JSONObject jsonObject = null;
               			 try {
	               				jsonObject = new JSONObject(result);
	               			} catch (JSONException e) {
	               				e.printStackTrace();
	               			}
               			 if (jsonObject != null && jsonObject.optInt("code")==200) {
               				
               				// The preferences are rewritten with a one-element list holding the
               				// updated user, so the next hot-task tap reads the new state and skips
               				// the dialog.
               				user.setState(state);
               				List<User> list=new ArrayList<UserBean.User>();
           				 list.add(user);
							 userBean.setData(list);
							 SharePrefUitl.saveStringData(context,"UserData",GsonUtil.beanToJson(userBean));
							 intent=new Intent(context, MainTaskDetailActivity.class);
							 // Uses the saved tap index, so the detail opens for the task that was
							 // tapped before the dialog appeared.
							 intent.putExtra("task",hotTaskList.get(post));
							 intent.putExtra("tag", "home");
							 startActivityForResult(intent,2);
						} else {
							// The message text comes from ReplyCallBack.refusal, with the
							// network-unstable string passed as the fallback.
							Toast.makeText(context, ReplyCallBack.refusal(jsonObject, "当前网络不稳定"), Toast.LENGTH_SHORT).show();
						}
					}
					});
					
					
				}else {
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			}.start();
	}
	/**
	 * Error code 0 means success. The city name goes to the label, and the coordinates become
	 * startPoint and are also stored as a string with the city code.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {  
            if (amapLocation.getErrorCode() ==0) {  
        		current_city_text.setText(amapLocation.getCity());
        		startPoint=new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
        		SharePrefUitl.saveStringData(context, "Citycode", amapLocation.getCityCode());
        		SharePrefUitl.saveStringData(context, "startPoint", startPoint.toString());
        		// The client is released as soon as a fix succeeds; on failure the label shows a
        		// failure message and the client is kept until onDestroyView.
        		mlocationClient.onDestroy();
                } else {  
            	current_city_text.setText("定位失败");
                }  
}  
	}
	/**
	 * Dispatches on view id. Each category icon opens MainClassTask with a display name and a
	 * class1ID; the img_class icons also pass class2Name and class2ID, for example img_class3
	 * sends class1ID "8" and class2ID "45".
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.current_city_text:
			intent=new Intent(context,CityListActivity.class);
			// Request code 1 matches the branch in onActivityResult that reads back the chosen
			// city.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_title:
			Toast.makeText(context, "此功能暂未开发", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_right:
			Toast.makeText(context, "此功能暂未开发", Toast.LENGTH_SHORT).show();
			break;
		case R.id.img_distribution:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "生活配送");
			intent.putExtra("class1ID", "6");
			startActivity(intent);
			break;
		case R.id.img_television:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "娱乐影视");
			intent.putExtra("class1ID", "4");
			startActivity(intent);
			break;
		case R.id.img_homemaking:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "安保家政");
			intent.putExtra("class1ID", "2");
			startActivity(intent);
			break;
		case R.id.img_repair:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "维修");
			intent.putExtra("class1ID", "8");
			startActivity(intent);
			break;
		case R.id.img_catering:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "餐饮");
			intent.putExtra("class1ID", "1");
			startActivity(intent);
			break;
		case R.id.img_driver:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "司机交通");
			intent.putExtra("class1ID", "5");
			startActivity(intent);
			break;
		case R.id.img_network:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "网络IT");
			intent.putExtra("class1ID", "7");
			startActivity(intent);
			break;
		case R.id.img_supermarket:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "零售超市");
			intent.putExtra("class1ID", "3");
			startActivity(intent);
			break;
		case R.id.img_commission:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "代办");
			intent.putExtra("class1ID", "9");
			startActivity(intent);
			break;
		// Opens the all-categories screen without a login check, whereas img_Robtask below opens
		// the same screen only for logged-in users.
		case R.id.img_all:
			intent=new Intent(context, MainAllClassTask.class);
			 startActivity(intent);
			break;
		case R.id.img_punchcard:
			// The punch-card, skill-package, rob-task and send-task icons share one pattern:
			// logged-in users reach the target screen and all others go to login.
			if(userUtil.isLogin()){
			intent=new Intent(context, MainPunchCard.class);
			 startActivity(intent);
			}else {
				intent=new Intent(context,MainLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.img_skillpackage:
			if(userUtil.isLogin()){
				intent=new Intent(context, MainMyKillpackage.class);
				 startActivity(intent);
				}else {
					intent=new Intent(context,MainLoginActivity.class);
					startActivity(intent);
				}
			break;
		case R.id.img_Robtask:
			if(userUtil.isLogin()){
				intent=new Intent(context, MainAllClassTask.class);
				 startActivity(intent);
				}else {
					intent=new Intent(context,MainLoginActivity.class);
					startActivity(intent);
				}
			break;
		case R.id.img_sendtask:
			if(userUtil.isLogin()){
				intent=new Intent(context, MainSendTaskActivity.class);
				 startActivity(intent);
				}else {
					intent=new Intent(context,MainLoginActivity.class);
					startActivity(intent);
				}
			break;
		case R.id.img_Skilltalent:
			// 技能达人
			RobTaskMasterActivity.start(context);
			break;
		case R.id.img_Noblegold:
			//高贵金牌 
			intent=new Intent(context, MainNobleGole.class);
			 startActivity(intent);
			break;
		case R.id.img_Backatanytime:
			Toast.makeText(context, "此功能暂未开发", Toast.LENGTH_SHORT).show();
			break;
		case R.id.img_class1:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "餐饮");
			intent.putExtra("class1ID", "1");
			intent.putExtra("class2Name", "后厨");
			intent.putExtra("class2ID", "5");
			startActivity(intent);
			break;
		case R.id.img_class2:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "安保家政");
			intent.putExtra("class1ID", "2");
			intent.putExtra("class2Name", "钟点工");
			intent.putExtra("class2ID", "9");
			startActivity(intent);
			break;
		case R.id.img_class3:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "维修");
			intent.putExtra("class1ID", "8");
			intent.putExtra("class2Name", "管道疏通");
			intent.putExtra("class2ID", "45");
			startActivity(intent);
			break;
		case R.id.img_class4:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "生活配送");
			intent.putExtra("class1ID", "6");
			intent.putExtra("class2Name", "快递员");
			intent.putExtra("class2ID", "31");
			startActivity(intent);
			break;
		case R.id.img_class5:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "安保家政");
			intent.putExtra("class1ID", "2");
			intent.putExtra("class2Name", "保洁");
			intent.putExtra("class2ID", "6");
			startActivity(intent);
			break;
		case R.id.img_class6:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "代办");
			intent.putExtra("class1ID", "9");
			intent.putExtra("class2Name", "医院挂号");
			intent.putExtra("class2ID", "51");
			startActivity(intent);
			break;
		case R.id.img_class7:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "维修");
			intent.putExtra("class1ID", "8");
			intent.putExtra("class2Name", "开换锁");
			intent.putExtra("class2ID", "48");
			startActivity(intent);
			break;
		case R.id.img_class8:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "维修");
			intent.putExtra("class1ID", "8");
			intent.putExtra("class2Name", "电脑维修");
			intent.putExtra("class2ID", "49");
			startActivity(intent);
			break;
		case R.id.img_class9:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "司机交通");
			intent.putExtra("class1ID", "5");
			intent.putExtra("class2Name", "代驾司机");
			intent.putExtra("class2ID", "28");
			startActivity(intent);
			break;
		case R.id.img_class0:
			intent=new Intent(context, MainClassTask.class);
			intent.putExtra("className", "维修");
			intent.putExtra("class1ID", "8");
			intent.putExtra("class2Name", "家电维修");
			intent.putExtra("class2ID", "40");
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1 && resultCode==Activity.RESULT_OK){
			String city=data.getStringExtra("city");
			current_city_text.setText(city+"市");
		}else if (requestCode==2 && resultCode==Activity.RESULT_OK) {
			hotTaskList.remove(post);	
			hotTaskAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroyView() {
		// Mirrors the registration in onCreateView; the location client is released here as well,
		// even if a successful fix has already released it.
		context.unregisterReceiver(receiver);
		mlocationClient.onDestroy();
		super.onDestroyView();
	}
	/**
	 * Reloads the hot list for each matching broadcast unless its "tag" extra is "home"; a
	 * broadcast with no tag gets a null value, which fails the equals check, so it also triggers a
	 * reload.
	 */
	class ChangeStateChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String tag=intent.getStringExtra("tag");
			if(!"home".equals(tag)){
				lazyLoad();
			}
			
		}}
}
