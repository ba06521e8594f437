/*
 * Shows one task the user posted and offers a single action button whose label and effect depend
 * on the task's state string, which comes from the "task" extra of the launching intent. onCreate
 * fills the detail views and labels the button, and onClick checks the same state again to choose
 * between cancelling the task, moving it to state 2, confirming completion, or opening the
 * appraisal screen. Each network action runs a blocking HTTP post on a new thread, parses the
 * reply on the UI thread, and on code 200 sets RESULT_OK and finishes. The appraisal screen is
 * started with request code 2, and onActivityResult passes its success back the same way.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.view.MyTextView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 任务详情:
 * 其中任务状态:
 * 0:未接单,在等待别人接单中
 * 1:有人接单,可以确认订单
 * 3:正在接单,可以确认完成任务
 * 4:已经确认完成任务,可以评价对方
 * */
public class MainMySendTaskDeatil extends Activity implements View.OnClickListener {
	private TextView tv_time, tv_content, tv_miaoshu, tv_address,tv_username,
			tv_userphone;
	private MyTextView tv_money;
	private Context context;
	/**
	 * Read once in onCreate, then used by every click handler and background thread. It must be
	 * non-null before any click.
	 */
	private TaskBean.Task task;
	private ImageView img_callPhone, back_img;
	private Intent intent;
	private Button bt_sure_finish;
	private TextView bt_lookuserinfo;
	/**
	 * Rebuilt on each callPhone call so the dialog uses a theme that exists on the running API
	 * level.
	 */
	private ContextThemeWrapper themedContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_sendingtask_details);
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
		bt_sure_finish = (Button) findViewById(R.id.btn_Submit);
		bt_lookuserinfo = (TextView) findViewById(R.id.bt_lookuserinfo);
		intent = getIntent();
		// The caller must put a TaskBean.Task under the "task" key. If the extra is missing, task
		// is null and the getState() call below throws.
		task = (TaskBean.Task) intent.getSerializableExtra("task");
		// Only "0", "1", "3" and "4" are matched. Any other value, such as "2", leaves the views
		// and button text as the layout defines them, and onClick then does nothing for the button
		// because it matches the same four values.
		if (task.getState().equals("0")) {
			bt_sure_finish.setText("取消");
			String money = task.getMoney();
			tv_time.setText(task.getTime());
			tv_content.setText(task.getName2());
			tv_miaoshu.setText(task.getContent());
			tv_address.setText(task.getAddress());
			// In state 0 the price ends in "/次", and the full string is passed as both arguments.
			// For money "20", both are "￥20元/次".
			tv_money.setSpecifiedTextsColor("￥"+money+"元/次", "￥"+money+"元/次",
					Color.parseColor("#f9662c"));
			tv_username.setText("暂无信息");
			tv_userphone.setText("暂无信息");
			// In state 0 no taker exists yet, so the resume link and call icon are hidden. This
			// keeps onClick from reaching callPhone or MainOtherResume with the placeholder data.
			bt_lookuserinfo.setVisibility(View.GONE);
			img_callPhone.setVisibility(View.GONE);

		} else if (task.getState().equals("1")) {
			bt_sure_finish.setText("确定");
			String money = task.getMoney();
			tv_time.setText(task.getTime());
			tv_content.setText(task.getName2());
			tv_miaoshu.setText(task.getContent());
			tv_address.setText(task.getAddress());
			// States 1, 3 and 4 drop the "/次" suffix (money "20" gives "￥20元") and show the
			// taker's name and phone from getUsername and getTelephone2.
			tv_money.setSpecifiedTextsColor("￥"+money+"元", "￥"+money+"元",
					Color.parseColor("#f9662c"));
			tv_username.setText(task.getUsername());
			tv_userphone.setText(task.getTelephone2());
		} else if (task.getState().equals("3")) {
			bt_sure_finish.setText("完成");
			String money = task.getMoney();
			tv_time.setText(task.getTime());
			tv_content.setText(task.getName2());
			tv_miaoshu.setText(task.getContent());
			tv_address.setText(task.getAddress());
			tv_money.setSpecifiedTextsColor("￥"+money+"元", "￥"+money+"元",
					Color.parseColor("#f9662c"));
			tv_username.setText(task.getUsername());
			tv_userphone.setText(task.getTelephone2());
		} else if (task.getState().equals("4")) {
			bt_sure_finish.setText("评价");
			String money = task.getMoney();
			tv_time.setText(task.getTime());
			tv_content.setText(task.getName2());
			tv_miaoshu.setText(task.getContent());
			tv_address.setText(task.getAddress());
			tv_money.setSpecifiedTextsColor("￥"+money+"元", "￥"+money+"元",
					Color.parseColor("#f9662c"));
			tv_username.setText(task.getUsername());
			tv_userphone.setText(task.getTelephone2());
		}
		// Listeners are attached in every state. Views hidden in state 0 cannot receive clicks, so
		// their cases never run there.
		back_img.setOnClickListener(this);
		bt_sure_finish.setOnClickListener(this);
		img_callPhone.setOnClickListener(this);
		bt_lookuserinfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_Submit:
			// The button's action is chosen from the task state, not from its label, so this chain
			// must stay in step with the one in onCreate.
			if (task.getState().equals("0")) {// 可以取消订单
				delTask();

			} else if (task.getState().equals("1")) {
				// State "1" asks the server to set the task to state 2.
				ChangeTaskState();

			} else if (task.getState().equals("3")) {
				usermakesure();
			} else if (task.getState().equals("4")) {
				// 评价对方
				intent = new Intent(context, MainAppraiseActivity.class);
				intent.putExtra("task", task);
				// Request code 2 must match the check in onActivityResult, or a completed
				// appraisal will not close this screen.
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.img_callPhone:
			callPhone();
			break;
		case R.id.bt_lookuserinfo:
	// 查看用户简历
					intent = new Intent(context, MainOtherResume.class);
					// The resume screen receives the taker's id from getUserid2 under the "userID"
					// key.
					intent.putExtra("userID",task.getUserid2());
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
		// The parent is null because AlertDialog.setView attaches the inflated view later.
		View view = View.inflate(context, R.layout.dialog_textview_clean, null);
		TextView tv_dialog_message = (TextView) view
				.findViewById(R.id.tv_dialog_message);
		// Any exception while building the message is only printed. The dialog still opens,
		// showing the layout's default text.
		try {
			tv_dialog_message.setText("是否要拨打 " + task.getUsername() + ":"
					+ task.getTelephone2() + "电话？");
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Holo themes exist only from Honeycomb (API 11). Older devices fall back to
		// Theme_Light_NoTitleBar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		} else {

			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar);

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		// The "否" button has a null listener, so it only dismisses the dialog. Only "是" places the
		// call.
		builder.setView(view)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once, with no dialer step, and needs the CALL_PHONE
						// permission. Without it, startActivity throws a SecurityException.
						Intent intent = new Intent(Intent.ACTION_CALL);
						Uri data = Uri.parse("tel:" + task.getTelephone2());
						intent.setData(data);
						startActivity(intent);

					}
				}).setNegativeButton("否", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*
	 * 取消已经发布的任务
	 */
	protected void delTask() {
		// The HTTP call blocks, so it runs on a new thread. A null result is taken as a failed
		// request.
		new Thread() {
			public void run() {
				// Only the task id is sent to the deltask endpoint.
				String result = HttpService
						.delTaskByhttpClientpost(
								"http://203.0.113.10/task/index.php/home/task/deltask",
								task.getTaskid());
				if (result != null) {
					// The reply is handled on the UI thread because success calls setResult and
					// finish, and failure shows a Toast.
					runOnUiThread(new Runnable() {
						public void run() {
							JSONObject jsonObject = null;
							try {
								// A reply that is not valid JSON is logged and leaves jsonObject
								// null. The screen then stays open with no message.
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// optInt returns 0 when "code" is absent or not numeric, so only an
							// explicit 200 counts as success.
							if (jsonObject != null && jsonObject.optInt("code") == 200) {
								// 取消任务成功
								setResult(RESULT_OK);
								finish();
							}
						}
					});
				} else {
					// A null reply from HttpService shows the "network unstable" toast, and the
					// screen stays open.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "当前网络不稳定",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/*
	 * 将任务状态改为2
	 */
	protected void ChangeTaskState() {
		// Form-encoded body. For task id "15" it is "taskID=15&state=2".
		String data = "taskID=" + task.getTaskid()
				+ "&state=2";

		new Thread() {
			public void run() {
				String result = HttpService
						.requestByPost(
								"http://203.0.113.10/task/index.php/home/task/ChangeTaskState",
								data);
				if (result != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Uses the same success rule as delTask: only code 200 closes the
							// screen with RESULT_OK, and anything else leaves it open silently.
							if (jsonObject != null && jsonObject.optInt("code") == 200) {
								setResult(RESULT_OK);
								finish();

							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "当前网络不稳定",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	protected void usermakesure() {
		// Unlike ChangeTaskState, the body carries only the id (for example "taskID=15") and no
		// state field.
		String data = "taskID=" + task.getTaskid();
		new Thread() {
			public void run() {
				String result = HttpService
						.requestByPost(
								"http://203.0.113.10/task/index.php/home/task/usermakesure",
								data);
				if (result != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Uses the same success rule: code 200 sets RESULT_OK and finishes,
							// and any other code does nothing.
							if (jsonObject != null && jsonObject.optInt("code") == 200) {
								setResult(RESULT_OK);
								finish();

							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "当前网络不稳定",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the appraisal screen closes this one. A cancelled appraisal
		// leaves it open.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
