/*
 * Changes a password by phone number. onClick checks the phone, the new password and the repeated
 * password, in that order, and stops at the first problem with a toast. changePassword then posts
 * telephone and password to the update URL. The submit button stays disabled while the request
 * runs. A code 200 reply shows a success toast and closes the screen; any other reply shows the
 * server's msg or the fallback text.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.utils.NetUtil;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.url.Mypath;


import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码：手机号 + 两次新密码。
 */
public class MainChangePassword extends Activity implements View.OnClickListener {
	private Context context;
	private EditText et_phone, user_password, user_password1;
	private View btn_Submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_changepassword);
		context = this;
		et_phone = (EditText) findViewById(R.id.et_phone);
		user_password = (EditText) findViewById(R.id.user_password);
		user_password1 = (EditText) findViewById(R.id.user_password1);
		btn_Submit = findViewById(R.id.btn_Submit);
		findViewById(R.id.back).setOnClickListener(this);
		btn_Submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_Submit:
			final String telephone = et_phone.getText().toString().trim();
			// Both password fields are trimmed before comparing, so spaces typed around a password
			// are not part of it.
			final String password = user_password.getText().toString().trim();
			if (TextUtils.isEmpty(telephone)) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(user_password1.getText().toString().trim())) {
				Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				// Disabled before posting, so a second tap cannot send a duplicate request while
				// the first is pending.
				btn_Submit.setClickable(false);
				changePassword(telephone, password);
			}
			break;
		}
	}

	private void changePassword(String telephone, String password) {
		// Only telephone and password are sent. The repeat field is checked locally and never
		// leaves the device.
		Map<String, String> params = new HashMap<String, String>();
		params.put("telephone", telephone);
		params.put("password", password);
		NetUtil.doPost(Mypath.updateUserpaswordByPhone_url, params, new ReplyCallBack("修改失败") {
			@Override
			protected void onSuccess(String body) {
				Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFinish(int what) {
				// Runs as the request ends, so after a refusal or a failure the button becomes
				// usable again for a retry.
				btn_Submit.setClickable(true);
			}
		});
	}
}
