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

import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.url.Mypath;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.utils.NetUtil;


import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号：成功后更新本地用户数据，并把新号码放在 "mPhoneNumble" 里返回。
 */
public class MainChangeTelePhoneActivity extends Activity implements View.OnClickListener {
	private Context context;
	private EditText et_phone;
	private View btn_save;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_change_tel);
		context = this;
		userID = getIntent().getStringExtra("userID");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setText(getIntent().getStringExtra("PhoneNumble"));
		btn_save = findViewById(R.id.btn_save);
		findViewById(R.id.back).setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_save:
			final String telephone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(telephone)) {
				Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			btn_save.setClickable(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", userID);
			params.put("telephone", telephone);
			NetUtil.doPost(Mypath.updateUserphone_url, params, new ReplyCallBack("修改失败") {
				@Override
				protected void onSuccess(String body) {
					SharePrefUitl.saveStringData(context, "UserData", body);
					Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("mPhoneNumble", telephone);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onFinish(int what) {
					btn_save.setClickable(true);
				}
			});
			break;
		}
	}
}
