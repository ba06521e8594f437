/*
 * Text entry screen for a task description of at most MAX_LENGTH characters, which hands the text
 * back to the calling activity. A TextWatcher keeps the "n/150" counter current and removes input
 * beyond the limit. The done button rejects empty input, otherwise it returns the text in the
 * "data" extra with RESULT_OK and closes.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.systemstatus.SystemStatus;

public class MainTaskDescription extends Activity implements View.OnClickListener{
	
	private ImageView back_img;
	private EditText et_miaoshu;
	private TextView tv_wancheng;
	private TextView tvCharacterLimit;
	private Context context;
	/**
	 * Shared by the counter, the overflow check and the warning toast.
	 */
	final int MAX_LENGTH = 150;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_taskdescription);
		context=this;
		back_img=(ImageView) findViewById(R.id.back);
		et_miaoshu=(EditText) findViewById(R.id.et_miaoshu);
		tv_wancheng=(TextView) findViewById(R.id.tv_wancheng);
		tvCharacterLimit=(TextView) findViewById(R.id.shuzi);
		tvCharacterLimit.setText("0/"+MAX_LENGTH);
		back_img.setOnClickListener(this);
		tv_wancheng.setOnClickListener(this);
		et_miaoshu.addTextChangedListener(mTextWatcher);
	}
	
	/**
	 * onTextChanged stores the new text in temp, and afterTextChanged reads it; for a single edit,
	 * onTextChanged runs before afterTextChanged.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp=s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The selection is read before any deletion, so editStart is the cursor just after the
			// inserted text.
			editStart = et_miaoshu.getSelectionStart();
			editEnd = et_miaoshu.getSelectionEnd();
			tvCharacterLimit.setText(temp.length()+"/"+MAX_LENGTH);
			// Typing a 151st character at the end gives editStart 151, and the delete below
			// removes range 150 to 151, bringing the text back to 150 characters.
			if (temp.length() > MAX_LENGTH) {
				Toast.makeText(context, "标题不能超过"+MAX_LENGTH+"个字", Toast.LENGTH_SHORT).show();
				// drop the character just typed before the cursor
				s.delete(editStart - 1, editEnd);
				// setText fires this watcher again; the text is now within the limit, so that pass
				// only refreshes the counter.
				et_miaoshu.setText(s);
				// setText resets the cursor, so it is moved back to the end of the text.
				et_miaoshu.setSelection(s.length());
			}
		}
	};

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_wancheng:
			// TextUtils.isEmpty checks length only, so text made only of spaces is accepted.
			if(TextUtils.isEmpty(et_miaoshu.getText().toString())){
				Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent();
				// The caller reads the description from the "data" extra of the result Intent.
				intent.putExtra("data", et_miaoshu.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

}
