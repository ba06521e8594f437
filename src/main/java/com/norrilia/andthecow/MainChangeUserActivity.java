/*
 * Shared screen for editing one user field. A subclass passes the layout, the EditText id, the
 * extra that seeds the field, the request parameter name, the URL, the result extra and the
 * empty-input message. Saving posts userID plus the trimmed value. On a code 200 reply, the whole
 * reply body replaces the "UserData" preference, and the screen finishes with RESULT_OK carrying
 * the new value.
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

import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改一项用户资料(昵称、手机号)：成功后保存服务器回的用户数据，并把新值返回。
 */
public abstract class MainChangeUserActivity extends Activity implements View.OnClickListener {
	/**
	 * Configuration fixed per subclass at construction time. onCreate and onClick only read these
	 * values.
	 */
	private final int layout, field;
	private final String inExtra, param, url, outExtra, emptyMessage;
	private Context context;
	private EditText et;
	private View btn_save;
	private String userID;

	/**
	 * Protected because only subclasses supply the configuration, through the no-argument
	 * constructors Android uses to create them.
	 */
	protected MainChangeUserActivity(int layout, int field, String inExtra, String param, String url,
			String outExtra, String emptyMessage) {
		this.layout = layout;
		this.field = field;
		this.inExtra = inExtra;
		this.param = param;
		this.url = url;
		this.outExtra = outExtra;
		this.emptyMessage = emptyMessage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(layout);
		context = this;
		// Read from the starting intent and put into the request without any check.
		userID = getIntent().getStringExtra("userID");
		et = (EditText) findViewById(field);
		// Prefills the field with the current value, so the user edits rather than retypes it.
		et.setText(getIntent().getStringExtra(inExtra));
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
			// Declared final because the reply callback below returns it to the caller.
			final String value = et.getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
				Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
				break;
			}
			// Disabled so only one save request runs at a time. onFinish turns it back on.
			btn_save.setClickable(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", userID);
			params.put(param, value);
			NetUtil.doPost(url, params, new ReplyCallBack("修改失败") {
				@Override
				protected void onSuccess(String body) {
					// Stores the raw reply body, so the saved user data is exactly what the server
					// returned, not just the edited field.
					SharePrefUitl.saveStringData(context, "UserData", body);
					Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra(outExtra, value);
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
