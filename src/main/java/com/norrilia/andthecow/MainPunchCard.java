/*
 * Lets the signed-in user switch between state "0" (working) and "1" (off duty) and shows a clock
 * with today's weekday highlighted. The user is read from the JSON stored under "UserData", and
 * its state drives the icon and the two button backgrounds. A tap on the other state sends it to
 * the server. A 200 reply takes stated from the reply, writes the new state back to storage and
 * redraws the buttons. The activity is also the Runnable of a clock thread that posts a time
 * string to mHandler each second until onDestroy interrupts it.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.MyTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPunchCard extends Activity implements View.OnClickListener, Runnable {
	private ImageView back_img;
	private TextView tv_time;
	private MyTextView tv_week;
	private ImageView img_workstate;
	private TextView tv_working;
	private TextView tv_xiaban;
	private Context context;
	private String userID;
	/**
	 * "0" shows the working icon and "1" the off-duty icon; any other value leaves both icon and
	 * buttons as the layout set them.
	 */
	private String stated;
	private UserBean.User user;
	/**
	 * Created with no arguments on the main thread, so it uses that thread's Looper and
	 * handleMessage may update tv_time.
	 */
	private Handler mHandler;
	private Thread clock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_punchcard);
		context = this;
		back_img = (ImageView) findViewById(R.id.back);
		
		tv_week = (MyTextView) findViewById(R.id.tv_week);
		tv_time = (TextView) findViewById(R.id.tv_time);
		img_workstate = (ImageView) findViewById(R.id.img_workstate);
		tv_working = (TextView) findViewById(R.id.tv_working);
		tv_xiaban = (TextView) findViewById(R.id.tv_xiaban);
		back_img.setOnClickListener(this);
		tv_working.setOnClickListener(this);
		tv_xiaban.setOnClickListener(this);
		//本地取user数据
		setDataView();
	}
	
	private void setDataView() {
		// Expects a saved UserBean whose data holds at least one user.
		String res = SharePrefUitl.getStringData(context, "UserData", "");
		UserBean userBean = GsonUtil.jsonToBean(res, UserBean.class);
		user = userBean.getData().get(0);
		userID = user.getUserid();
		stated = user.getState();
		if (stated.equals("0")) {
			img_workstate.setImageResource(R.drawable.icon_working);
			tv_working.setBackgroundResource(R.drawable.textbuttonshape2);
			tv_xiaban.setBackgroundResource(R.drawable.textbuttonshape3);
		}else if (stated.equals("1")) {
			img_workstate.setImageResource(R.drawable.icon_xiaban);
			tv_working.setBackgroundResource(R.drawable.textbuttonshape1);
			tv_xiaban.setBackgroundResource(R.drawable.textbuttonshape4);
		}
		String textStr = tv_week.getText().toString();
		Calendar c = Calendar.getInstance();
		// The weekday comes from GMT+8, where DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday; the matching label in tv_week's text is coloured red.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String dayOfWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK)); 
		//高亮显示今天是星期几
		if ("1".equals(dayOfWeek))  
			tv_week.setSpecifiedTextsColor(textStr,"SUN",Color.parseColor("#FF0000"));  
		else if ("2".equals(dayOfWeek))  
			tv_week.setSpecifiedTextsColor(textStr,"MON",Color.parseColor("#FF0000"));  
		else if ("3".equals(dayOfWeek))  
			tv_week.setSpecifiedTextsColor(textStr,"TUE",Color.parseColor("#FF0000"));  
		else if ("4".equals(dayOfWeek))  
			tv_week.setSpecifiedTextsColor(textStr,"WED",Color.parseColor("#FF0000"));  
		else if ("5".equals(dayOfWeek))  
			tv_week.setSpecifiedTextsColor(textStr,"THU",Color.parseColor("#FF0000"));  
		else if ("6".equals(dayOfWeek))  
			tv_week.setSpecifiedTextsColor(textStr,"FRI",Color.parseColor("#FF0000"));  
		else if ("7".equals(dayOfWeek))  
			tv_week.setSpecifiedTextsColor(textStr,"STA",Color.parseColor("#FF0000")); 
		
		//显示当前时间
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is the "HH:mm:ss" string built in run().
				tv_time.setText((String)msg.obj);
			}
		};
		// Started only after mHandler is assigned, because run() sends through it straight away.
		clock = new Thread(this);
		clock.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: //返回
			finish();
			break;
		case R.id.tv_working: //上班状态
			// A tap on the state already in force sends no request.
			if(stated.equals("0")){//当前处于上班状态，不操作
				
			}else{
				UpdateUserstate("0");
			}
			break;
		case R.id.tv_xiaban: //下班状态
			if(stated.equals("1")){//当前处于下班状态，不操作
			}else{
				UpdateUserstate("1");
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * 向服务器提交上下班状态，成功后同步本地数据和界面
	 * @param state 0 上班，1 下班
	 */
	private void UpdateUserstate(final String state){
		final String path = "http://203.0.113.10/task/index.php/home/User/updateUserstate";
		new Thread() {
			public void run() {
				// Posts userID and the requested state; a null result means the request failed.
				final String result = HttpService.updateUserstateByhttpClientpost(path,userID,state);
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
							if (jsonObject != null && jsonObject.optInt("code")==200) {
								JSONObject object = jsonObject.optJSONObject("data");
								// stated takes the server's "data.state", while the stored copy
								// gets the requested state, so the reply must carry a data object.
								stated = object.optString("state");
								//修改本地数据stated
								String res = SharePrefUitl.getStringData(context, "UserData", "");
								UserBean userBean = GsonUtil.jsonToBean(res, UserBean.class);
								UserBean.User user = userBean.getData().get(0);
								user.setState(state);
								// Stored data is rewritten as a one-element list holding just this
								// updated user.
								List<UserBean.User> list = new ArrayList<UserBean.User>();
								list.add(user);
								userBean.setData(list);
								SharePrefUitl.saveStringData(context, "UserData", GsonUtil.beanToJson(userBean));
								if (stated.equals("0")) {
									img_workstate.setImageResource(R.drawable.icon_working);
									tv_working.setBackgroundResource(R.drawable.textbuttonshape2);
									tv_xiaban.setBackgroundResource(R.drawable.textbuttonshape3);
								}else if (stated.equals("1")) {
									img_workstate.setImageResource(R.drawable.icon_xiaban);
									tv_working.setBackgroundResource(R.drawable.textbuttonshape1);
									tv_xiaban.setBackgroundResource(R.drawable.textbuttonshape4);
								}
							} else {
								// The toast text comes from ReplyCallBack.refusal, given the reply
								// (null if parsing failed) and the fallback message.
								Toast.makeText(context, ReplyCallBack.refusal(jsonObject, "当前网络不稳定"), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt makes sleep throw InterruptedException, which ends the loop in run; an
		// interrupt that lands between sleeps makes the next sleep throw at once.
		clock.interrupt();
	}

	@Override
	public void run() {
		//每秒发送一次当前时间
		try {
			while(true){
				// Formats in the device's default time zone, unlike the weekday, which uses GMT+8.
				SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
				String str = sdf.format(new Date());
				// handleMessage reads only obj, so the what value of 100 is not checked.
				mHandler.sendMessage(mHandler.obtainMessage(100, str));				
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
