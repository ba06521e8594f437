/*
 * Shows the read-only details of one service task, passed in as the serializable "task" extra of
 * the launching Intent. onCreate sets up the window and reads the task, then initView copies the
 * task's fields into the views. Price and rating go through MyTextView.setSpecifiedTextsColor so
 * that part of each label is shown in the highlight colour. The back icon closes the screen.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.view.MyTextView;

public class MainServeDetailActivity extends Activity {
	private ImageView back_img;
	private TextView tv_servetime,tv_servecontext,tv_address,tv_miaoshu,tv_evaluate;
	private MyTextView tv_serveprice,tv_Score;
	private TaskBean.Task task;
	private Intent intent;
	/**
	 * Holds all three rating labels; the score picks which one segment gets coloured, so the full
	 * string is always shown.
	 */
	public String text="好评/差评/一般";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_serve_details);
		intent=getIntent();
		// getSerializableExtra returns null when the extra is missing, and initView would then
		// fail on its first getter call.
		task=(TaskBean.Task) intent.getSerializableExtra("task");
		initView();
	}
	private void initView() {
		
		back_img=(ImageView) findViewById(R.id.back);
		tv_servetime=(TextView) findViewById(R.id.tv_servetime);
		tv_servecontext=(TextView) findViewById(R.id.tv_servecontext);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_serveprice=(MyTextView) findViewById(R.id.tv_serveprice);
		tv_miaoshu=(TextView) findViewById(R.id.tv_miaoshu);
		tv_evaluate=(TextView) findViewById(R.id.tv_evaluate);
		tv_Score=(MyTextView) findViewById(R.id.tv_Score);
		tv_servetime.setText(task.getTime3());
		tv_servecontext.setText(task.getName1());
		tv_miaoshu.setText(task.getContent());
		tv_address.setText(task.getAddress());
		// Only the amount is coloured, for example money "30" shows "30元/次" with "30" highlighted.
		tv_serveprice.setSpecifiedTextsColor(task.getMoney()+"元/次", task.getMoney(), Color.parseColor("#f9662c"));
		// An empty comment gets the placeholder text; getComment must not return null here.
		if(task.getComment().equals("")){
			tv_evaluate.setText("暂无评论");
		}else{
			tv_evaluate.setText(task.getComment());
		}
		// Score "1" colours the first segment of text, "2" the second and "3" the third; any other
		// value leaves tv_Score as the layout set it.
		if(task.getScore().equals("0")){
			tv_Score.setText("暂无评分");
		}else if(task.getScore().equals("1")){
			tv_Score.setSpecifiedTextsColor(text,"好评" , 	Color.parseColor("#f9662c"));
		}else if(task.getScore().equals("2")){
			tv_Score.setSpecifiedTextsColor(text,"差评" , Color.parseColor("#f9662c"));
		}else if(task.getScore().equals("3")){
			tv_Score.setSpecifiedTextsColor(text,"一般" , Color.parseColor("#f9662c"));
		}
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
