/*
 * Logs in or registers with a phone number and password. Both buttons share one validation path,
 * and login picks the URL and failure text by which button was tapped. Both buttons stay disabled
 * while a request runs. On a code 200 reply the body is saved as "UserData", a broadcast with
 * MyselfFragment.action limited to this app's package is sent, and the screen closes.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.norrilia.andthecow.fragment.MyselfFragment;
import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.utils.NetUtil;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.url.Mypath;
import com.norrilia.andthecow.util.SharePrefUitl;


import java.util.HashMap;
import java.util.Map;

/**
 * 登录 / 注册：手机号 + 密码。成功后保存用户数据，发广播通知“我的”页面，然后关闭。
 */
public class MainLoginActivity extends Activity implements View.OnClickListener {
	private Context context;
	private EditText user_name, user_password;
	private View but_login, but_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.acticity_login);
		context = this;
		user_name = (EditText) findViewById(R.id.user_name);
		user_password = (EditText) findViewById(R.id.user_password);
		but_login = findViewById(R.id.but_login);
		but_register = findViewById(R.id.but_register);
		findViewById(R.id.back).setOnClickListener(this);
		but_login.setOnClickListener(this);
		but_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.but_login:
		// The register button falls through into the login case. The difference is carried only by
		// the register flag passed to login.
		case R.id.but_register:
			String phone = user_name.getText().toString().trim();
			String password = user_password.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				// Both buttons are disabled together, so neither can start a second request while
				// one is pending.
				but_login.setClickable(false);
				but_register.setClickable(false);
				login(phone, password, v.getId() == R.id.but_register);
			}
			break;
		}
	}

	/** 登录和注册的回复都是 {"code":200,"data":[user]}，成功时整段保存为用户数据 */
	private void login(String phone, String password, final boolean register) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("telephone", phone);
		params.put("password", password);
		// For example, a register tap with valid input posts to register_url. If the refusal has
		// no msg, it shows the register failure text instead of the wrong-password text.
		NetUtil.doPost(register ? Mypath.register_url : Mypath.login_url, params,
				new ReplyCallBack(register ? "注册失败" : "手机号或密码错误") {
					@Override
					protected void onSuccess(String body) {
						SharePrefUitl.saveStringData(context, "UserData", body);
						// setPackage keeps the broadcast inside this app, so only its own
						// receivers get it.
						sendBroadcast(new Intent(MyselfFragment.action).setPackage(getPackageName()));
						Toast.makeText(context, register ? "注册成功" : "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onFinish(int what) {
						// Re-enables both buttons when the request ends, so a wrong password can
						// be corrected and retried.
						but_login.setClickable(true);
						but_register.setClickable(true);
					}
				});
	}
}
