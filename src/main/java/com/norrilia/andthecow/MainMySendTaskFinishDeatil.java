/*
 * Read-only view of a finished task the user posted, filled once in onCreate from the "task"
 * intent extra. Besides the task details and the taker's contact, it shows the comment text and a
 * rating chosen from a score code. Clicks can go back, open a confirm-then-call dialog, or open
 * the taker's resume. The screen sends no network requests and sets no result.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.view.MyTextView;

public class MainMySendTaskFinishDeatil extends Activity implements
		View.OnClickListener {
	private TextView tv_time, tv_content, tv_miaoshu, tv_address,tv_username,
			tv_userphone,tv_comment;
	private MyTextView tv_money,myTv_score;
	private Context context;
	private TaskBean.Task task;
	private ImageView img_callPhone, back_img;
	private Intent intent;
	private TextView bt_lookuserinfo;
	private ContextThemeWrapper themedContext;
	/**
	 * The full label set passed to MyTextView for scores 1 to 3. The second argument picks which
	 * word among the three is colored.
	 */
	public String text = "好评/差评/一般";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_sendingtask_finisheddetails);
		context = this;
		back_img = (ImageView) findViewById(R.id.back);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_money = (MyTextView) findViewById(R.id.tv_money);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_userphone = (TextView) findViewById(R.id.tv_userphone);
		img_callPhone = (ImageView) findViewById(R.id.img_callPhone);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		myTv_score = (MyTextView) findViewById(R.id.tv_score);
		bt_lookuserinfo = (TextView) findViewById(R.id.bt_lookuserinfo);
		intent = getIntent();
		// Requires a TaskBean.Task under "task". If it is missing, task is null and the first
		// getter call throws.
		task = (TaskBean.Task) intent.getSerializableExtra("task");

		String money = task.getMoney();
		tv_time.setText(task.getTime());
		tv_content.setText(task.getName2());
		tv_miaoshu.setText(task.getContent());
		tv_address.setText(task.getAddress());
		// Unlike the pending-task screen, the price always ends in "/次". Money "20" gives
		// "￥20元/次".
		tv_money.setSpecifiedTextsColor("￥"+money+"元/次", "￥"+money+"元/次",
				Color.parseColor("#f9662c"));
		tv_username.setText(task.getUsername());
		tv_userphone.setText(task.getTelephone2());
	// An empty comment shows the "no comment" placeholder. Any other text is shown as is.
	if(task.getComment().equals("")){
		tv_comment.setText("暂无评论");
	}else{
		tv_comment.setText(task.getComment());
	}
	// Score codes map as follows: "0" shows a placeholder, "1" is 好评, "2" is 差评 and "3" is 一般. For
	// "2", text and "差评" are passed with #FF0000. Any other code leaves the view as the layout
	// defines it.
	if(task.getScore().equals("0")){
		myTv_score.setText("暂无评分");
	}else if(task.getScore().equals("1")){
		myTv_score.setSpecifiedTextsColor(text, "好评",
				Color.parseColor("#FF0000"));
	}else if(task.getScore().equals("2")){
		myTv_score.setSpecifiedTextsColor(text, "差评",
				Color.parseColor("#FF0000"));
	}else if(task.getScore().equals("3")){
		myTv_score.setSpecifiedTextsColor(text, "一般",
				Color.parseColor("#FF0000"));
	}
		// There is no action button here, so only these three views get listeners.
		back_img.setOnClickListener(this);
		img_callPhone.setOnClickListener(this);
		bt_lookuserinfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.img_callPhone:
			callPhone();
			break;
		case R.id.bt_lookuserinfo:
			// 查看用户简历
			intent = new Intent(context, MainOtherResume.class);
			intent.putExtra("userID", task.getUserid2());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void callPhone() {
		View view = View.inflate(context, R.layout.dialog_textview_clean, null);
		TextView tv_dialog_message = (TextView) view
				.findViewById(R.id.tv_dialog_message);
		try {
			tv_dialog_message.setText("是否要拨打 " + task.getUsername() + ":"
					+ task.getTelephone2() + "电话？");
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Holo themes exist only from Honeycomb (API 11). Earlier devices use
		// Theme_Light_NoTitleBar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		} else {

			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar);

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		// "否" has a null listener and only dismisses the dialog. "是" starts the call.
		builder.setView(view)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials directly and needs the CALL_PHONE permission. Without
						// it, startActivity throws a SecurityException.
						Intent intent = new Intent(Intent.ACTION_CALL);
						Uri data = Uri.parse("tel:" + task.getTelephone2());
						intent.setData(data);
						startActivity(intent);

					}
				}).setNegativeButton("否", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
