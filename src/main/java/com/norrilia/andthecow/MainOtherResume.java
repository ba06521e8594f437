/*
 * Shows another user's profile, whose ID comes from the "userID" intent extra. Three requests run
 * in a fixed chain: user info, then class entries, then tasks with their scores. Each step starts
 * the next from the UI thread once a reply arrives, whatever its code. A null reply at any step
 * closes the loading dialog, shows a toast and ends the chain. The avatar loads on its own through
 * DownImage, alongside the chain. The task step counts good, bad and average scores into the three
 * counters and fills the list.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.adapter.MainPersonalResumeGridViewAdapter;
import com.norrilia.andthecow.adapter.MainPersonalResumeListViewAdapter;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.bean.UserClassBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.url.DownImage;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.view.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainOtherResume extends Activity implements View.OnClickListener {
	private ListView listView;
	private GridView gridView;
	private TextView et_userName;
	private TextView tv_sex;
	private TextView et_userPhone;
	private TextView et_userAge;
	private TextView et_userIDNumble;
	private TextView tv_userAddress ;
	private TextView tv_haoping;
	private RatingBar ratingBar1;
	private TextView tv_chaping;
	private RatingBar ratingBar2;
	private TextView tv_yiban;
	private RatingBar ratingBar3;
	private ImageView back_img;
	private ImageView img_head;
	private Context context;
	private LoadingDialog loading;
	/**
	 * Appended to every request URL and to the avatar path; a missing extra is null, and string
	 * concatenation turns it into the text "null".
	 */
	private String userID;//被查看用户的ID
	/**
	 * The three counters start at zero and only grow while the task reply is tallied; a non-200
	 * task reply shows them as zero.
	 */
	private int goodCount = 0; //好评任务数量
	private int badCount = 0;//差评数量
	private int averageCount = 0;//一般的任务数量
	//填充数据适配器
	private MainPersonalResumeGridViewAdapter mainPersonalResumeGridViewAdapter;
	private MainPersonalResumeListViewAdapter personalResumeListViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_ortherfresume);
		context = this;
		loading = new LoadingDialog(context);
		loading.show();
		// Read before initView, because initView starts the avatar load and the request chain, and
		// both use userID.
		userID = getIntent().getStringExtra("userID");
		initView();
	
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.list);
		gridView = (GridView) findViewById(R.id.grivte);
		et_userName = (TextView) findViewById(R.id.et_userName);//姓名
		tv_sex = (TextView) findViewById(R.id.tv_sex);//性别
		et_userPhone = (TextView) findViewById(R.id.et_userPhone);//电话
		et_userAge = (TextView) findViewById(R.id.et_userAge);//年龄
		et_userIDNumble = (TextView) findViewById(R.id.et_userIDNumble);//身份证号码
		tv_userAddress = (TextView) findViewById(R.id.tv_userAddress);//用户居住地址
		
		tv_haoping = (TextView) findViewById(R.id.tv_haoping);//好评次数
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);//好评和总评星数 
		tv_chaping = (TextView) findViewById(R.id.tv_chaping);//差评次数
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);//差评和总评星数 
		tv_yiban = (TextView) findViewById(R.id.tv_yiban);//一般次数
		ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);//一般评价和总评星数 
		
		back_img = (ImageView) findViewById(R.id.back);
		img_head = (ImageView) findViewById(R.id.img_head);//头像
		back_img.setOnClickListener(this);
		// The avatar gets this listener, but onClick handles only R.id.back, so a tap on it falls
		// to the default branch and does nothing.
		img_head.setOnClickListener(this);
		//异步网络请求头像资源
		initUserImg();
		//请求该用户的个人信息并展示
		requestUserInfo();
	}
	/**
	 * 请求该用户的用户信息
	 */
	private void requestUserInfo() {
		//创建请求的路径
		final String path = "http://203.0.113.10/task/index.php/home/User/requestUserInfo?userID="+userID;
		new Thread(){
			public void run() {
				final String result = HttpService.get(path);
				if (result != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//解析json数据信息
							UserBean userBean = GsonUtil.jsonToBean(result,UserBean.class);
							if (userBean.getCode()==200) {
								// Uses only the first user in data; an empty list throws
								// IndexOutOfBoundsException here.
								UserBean.User user = userBean.getData().get(0);
								et_userName.setText(user.getUsername());
								tv_sex.setText(user.getSex());
								et_userPhone.setText(user.getTelephone());
								et_userAge.setText(user.getAge());
								tv_userAddress.setText(user.getAddress());
								String idNumble = user.getId();
								// Masks characters 6 to 13 with eight asterisks:
								// "123456789012345678" gives substring "78901234" and becomes
								// "123456********5678". replace changes every occurrence of that
								// substring, and an ID shorter than 14 characters throws
								// StringIndexOutOfBoundsException.
								idNumble = idNumble.replace(idNumble.substring(6,14), "********");
								//隐秘展示身份证号码
								et_userIDNumble.setText(idNumble);
							}						
							//个人信息加载完毕后开始加载该用户的等级信息
							requestClassByuserID();
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is closed here because the chain stops on a failure and
							// no later step would close it.
							loading.cancel();
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}
	/**
	 * 请求该用户的等级信息
	 */
	private void requestClassByuserID() {
		
		final String path = "http://203.0.113.10/task/index.php/home/task/requestClassByuserID?userID="+userID;
		new Thread(){
			public void run() {
				final String result = HttpService.get(path);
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
							// The code is checked with org.json first, so Gson parses only a 200
							// reply; malformed JSON leaves jsonObject null and skips the grid.
							if (jsonObject != null && jsonObject.optInt("code")==200) {
								//解析Json数据为bean


								 UserClassBean userClassBean = GsonUtil.jsonToBean(result, UserClassBean.class);
								 List<UserClassBean.UserClass> mList = userClassBean.getData();
								// The grid is made visible only when class data arrived.
								gridView.setVisibility(View.VISIBLE);
								//装入数据适配器
								mainPersonalResumeGridViewAdapter = new MainPersonalResumeGridViewAdapter(context, mList);
								gridView.setAdapter(mainPersonalResumeGridViewAdapter);							
							}
							//加载等级信息完毕后加载任务信息,包括评价
							requestUserCaseByuserID();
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
	/**
	 * 请求该用户的任务信息
	 */
	private void requestUserCaseByuserID() {
				
		final String path = "http://203.0.113.10/task/index.php/home/task/requestUserCaseByuserID?userID="+userID;
		new Thread(){
			public void run() {
				final String result = HttpService.get(path);
				if (result != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Closed at the start of the last step in the chain, before the reply
							// is parsed.
							loading.cancel();
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null && jsonObject.optInt("code")==200) {
																
								//解析Json数据为bean
								TaskBean taskBean = GsonUtil.jsonToBean(result,TaskBean.class);
								List<TaskBean.Task> tasks = taskBean.getData();	
								//统计好评、差评、一般评价的次数并赋值
								for(int i = 0;i<tasks.size();i++){
									if (tasks.get(i).getScore().equals("1")) { //好评级别
										goodCount++;
									}else if (tasks.get(i).getScore().equals("2")) { //差评级别
										badCount++;
									}
									else if (tasks.get(i).getScore().equals("3")) { //一般评价
										averageCount++;
									}
								}
								//设值
								tv_haoping.setText("好评："+ goodCount+"次");
								// The three bars get fixed ratings of 5, 0 and 2.5, whatever the
								// counts are.
								ratingBar1.setRating(5f);
								tv_chaping.setText("差评："+ badCount+"次");
								ratingBar2.setRating(0);
								tv_yiban.setText("一般："+ averageCount+"次");
								ratingBar3.setRating(2.5f);
								
								listView.setVisibility(View.VISIBLE);
								//装入数据适配器
								personalResumeListViewAdapter = new MainPersonalResumeListViewAdapter(context, tasks);
								//设置适配数据
								listView.setAdapter(personalResumeListViewAdapter);
							}else {								
								//设值
								tv_haoping.setText("好评："+ goodCount+"次");
								tv_chaping.setText("差评："+ badCount+"次");
								tv_yiban.setText("一般："+ averageCount+"次");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: //返回
			finish();	
			break;
		default:
			break;
		}
	}
	/**
	 * 设置用户头像
	 */
	private void initUserImg() {
		//获取图片的路径
		
		DownImage downImage = new DownImage("http://203.0.113.10/task/home/header/"+userID+"_header.png");
		//加载图片
		downImage.loadImage(new DownImage.ImageCallBack() {
			
			@Override
			public void getDrawable(Drawable drawable) {
				img_head.setImageDrawable(drawable);
			}
		});
	}

}
