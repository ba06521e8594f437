/*
 * Lets the user send a text message as feedback. onCreate reads the user id from the cached
 * "UserData" record. Submitting trims the text and rejects empty input with a toast. Otherwise it
 * disables the submit button and posts the id and text to HttpService on a background thread. A
 * 200 reply thanks the user and closes the screen; any other reply, or none, re-enables the button
 * and shows a toast.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFeedBackActivity extends Activity implements View.OnClickListener {
    private Context context;
    private ImageView back_img;
    private TextView submit;
    private EditText content;
    private String contentStr;
    /**
     * Read once in onCreate from the first user of the cached record.
     */
    private String userID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SystemStatus.setTranslucentStatus(this);
        setContentView(R.layout.activity_feed_back);
        context = this;
        String res = SharePrefUitl.getStringData(context, "UserData","");
        // Assumes the cached record parses and holds at least one user.
        UserBean userBean = GsonUtil.jsonToBean(res, UserBean.class);
        UserBean.User user = userBean.getData().get(0);
        userID = user.getUserid();
        initview();
    }

    private void initview() {
        back_img = (ImageView)findViewById(R.id.back);
        submit = (TextView)findViewById(R.id.tv_submit);
        content = (EditText)findViewById(R.id.et_feedBackContent);
        back_img.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_submit:
                // Trimming makes whitespace-only input count as empty: "   " becomes "" and is
                // rejected.
                contentStr = content.getText().toString().trim();
                if (TextUtils.isEmpty(contentStr)){
                    Toast toast = Toast.makeText(getApplicationContext(), "起码说两句吧", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {
                    // Disabled so a second tap cannot send a duplicate while the request is in
                    // flight. Every failure path turns it back on.
                    submit.setClickable(false);
                    feedBack();
                }
                break;
        }
    }

    private void feedBack() {
        new Thread(){
            @Override
            public void run() {
                // contentStr was set on the UI thread before this thread started, so the
                // background thread sees the submitted text.
                final String result = HttpService.feedbackByhttpClientpost("http://203.0.113.10/task/index.php/home/User/feedback", userID, contentStr);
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
                            // jsonObject is null when the reply is not JSON, which counts as a
                            // failure.
                            if (jsonObject != null && jsonObject.optInt("code") == 200) {
                                Toast toast = Toast.makeText(getApplicationContext(), "感谢您的反馈", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // On success the screen closes, so the button stays disabled.
                                finish();
                            } else {
                                submit.setClickable(true);
                                Toast.makeText(context, ReplyCallBack.refusal(jsonObject, "当前网络不稳定"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submit.setClickable(true);
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

}
