/*
 * Collects a rating and a written review for the task passed in the intent extra "task" and posts
 * them to the comment endpoint. The radio group sets score, submit checks that both fields are
 * filled, and addComment sends them on a background thread. On a 200 reply, the task's state is
 * set to "5", the task is broadcast locally to FiverFragment.ACTION listeners, and the screen
 * finishes with RESULT_OK.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.bean.TaskBean.Task;
import com.norrilia.andthecow.fragment.FiverFragment;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAppraiseActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Stays null until a radio button is checked; submit relies on this to detect a missing
	 * rating.
	 */
	private String score;
	private RadioGroup rg_button;
	private EditText et_appraise;
	private TextView bt_submit;
	private ImageView back_img;
	private Intent intent;
	private Context context;
	private Task task;
	private String taskID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_appraise);
		context = this;
		intent = getIntent();
		task = (Task) intent.getSerializableExtra("task");
		taskID = task.getTaskid();
		back_img = (ImageView) findViewById(R.id.back);
		rg_button = (RadioGroup) findViewById(R.id.rg_button);
		et_appraise = (EditText) findViewById(R.id.et_appraise);
		bt_submit = (TextView) findViewById(R.id.bt_submit);
		back_img.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		initdata();
	}

	private void initdata() {
		rg_button
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A checked id that matches none of the three buttons leaves score
						// unchanged.
						switch (checkedId) {
						case R.id.rabt_one:
							score = "1";
							break;
						case R.id.rabt_two:
							score = "3";
							break;
						case R.id.rabt_three:
							score = "2";
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_submit:
			// The rating is checked before the text, so only the first missing field is reported.
			if (score == null) {
				Toast.makeText(context, "请您为本次服务打分", Toast.LENGTH_SHORT).show();
			} else if (et_appraise.getText().toString().equals("")) {
				Toast.makeText(context, "请您为本次服务写点内容", Toast.LENGTH_SHORT).show();
			} else {
				addComment();
			}
			break;
		}
	}

	private void addComment() {
		final String path = "http://203.0.113.1/task/index.php/home/task/addcomment";
		new Thread() {
			public void run() {
				// The review text is read from the EditText on this worker thread, at the moment
				// the request is sent.
				final String result = HttpService
						.addCommentByhttpClientpost(path, taskID,
								et_appraise.getText().toString(), score);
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
							// A non-200 or unparseable reply shows no message and leaves the
							// screen open.
							if (jsonObject != null && jsonObject.optInt("code") == 200) {
								task.setState("5");
								Intent intent = new Intent(FiverFragment.ACTION);
								intent.putExtra("task", task);
								LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								// RESULT_OK tells the calling screen the review was accepted.
								setResult(RESULT_OK);
								finish();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			;
		}.start();
	}

}
