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

import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.url.Mypath;
import com.norrilia.andthecow.util.SharePrefUitl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称：成功后更新本地用户数据，并把新昵称放在 "mNikeName" 里返回。
 */
public class MainChangeNikeNameActivity extends Activity implements View.OnClickListener {
	private Context context;
	private EditText et;
	private View btn_save;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_change_nike_name);
		context = this;
		userID = getIntent().getStringExtra("userID");
		et = (EditText) findViewById(R.id.et);
		et.setText(getIntent().getStringExtra("Nickname"));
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
			final String nickname = et.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			btn_save.setClickable(false);
			new Thread() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", userID);
					params.put("nickname", nickname);
					final String result = HttpService.post(Mypath.updateUserNikeName_url, params);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_save.setClickable(true);
							if (result == null) {
								Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
								return;
							}
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null && jsonObject.optInt("code") == 200) {
								saveNickname(nickname);
								Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.putExtra("mNikeName", nickname);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(context, jsonObject == null ? "修改失败" : jsonObject.optString("msg", "修改失败"),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
			break;
		}
	}

	/** UserBean.User 没有 setNickname，所以直接改保存的 JSON 里第一个用户的 nickname */
	private void saveNickname(String nickname) {
		try {
			JSONObject userData = new JSONObject(SharePrefUitl.getStringData(context, "UserData", ""));
			userData.getJSONArray("data").getJSONObject(0).put("nickname", nickname);
			SharePrefUitl.saveStringData(context, "UserData", userData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
