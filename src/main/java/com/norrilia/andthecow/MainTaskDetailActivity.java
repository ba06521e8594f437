/*
 * Detail screen for one open task, from which the user can phone the poster or claim the task.
 * onCreate reads the "task" and "tag" extras, fills the views and derives the handling fee from
 * the reward. callPhone asks for confirmation and then dials directly. robTask reads the stored
 * user's id and posts the claim on a background thread. On a 200 reply it broadcasts
 * HomeFragment.Action with the tag, returns RESULT_OK and closes; otherwise it shows a toast.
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

import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.fragment.HomeFragment;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.MyTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTaskDetailActivity extends Activity implements View.OnClickListener{
    
    private ImageView back_img,img_callPhone;
    private Context context;
    private ContextThemeWrapper themedContext;
    private Button bt_robTask;
    private TextView tv_address,tv_content,tv_username,tv_userphone,tv_commission,tv_name1;
    private MyTextView tv_shangjin;
    private TaskBean.Task task;
    private Intent intent;
    /**
     * Taken from the launching Intent and only forwarded in the broadcast sent after a successful
     * claim.
     */
    private String tag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemStatus.setTranslucentStatus(this);
        setContentView(R.layout.activity_task_details);
        context=this;
        intent=getIntent();
        task=(TaskBean.Task) intent.getSerializableExtra("task");
        tag=intent.getStringExtra("tag");
        back_img=(ImageView) findViewById(R.id.back);
        img_callPhone=(ImageView) findViewById(R.id.img_callPhone);
        tv_name1=(TextView) findViewById(R.id.tv_name1);
        tv_address=(TextView) findViewById(R.id.tv_address);
        tv_content=(TextView) findViewById(R.id.tv_content);
        tv_username=(TextView) findViewById(R.id.tv_username);
        tv_userphone=(TextView) findViewById(R.id.tv_userphone);
        tv_shangjin=(MyTextView) findViewById(R.id.tv_shangjin);
        tv_commission=(TextView) findViewById(R.id.tv_commission);
        bt_robTask=(Button) findViewById(R.id.bt_robTask);
        back_img.setOnClickListener(this);
        bt_robTask.setOnClickListener(this);
        img_callPhone.setOnClickListener(this);
        // The reward must parse as a float, or Float.parseFloat throws and onCreate fails; for
        // example "25" gives a commission of 2.5.
        String money=task.getMoney();
        // commission is 10% of the reward
        float commission=(float) (Float.parseFloat(money)*0.1);
        
        tv_name1.setText(task.getName2());
        tv_address.setText(task.getAddress());
        tv_content.setText(task.getContent());
        tv_username.setText(task.getName());
        tv_userphone.setText(task.getTelephone());
        // The whole label is passed as the part to colour, so the entire text is highlighted.
        tv_shangjin.setSpecifiedTextsColor("赏金："+money+"元/次", "赏金："+money+"元/次", Color.parseColor("#f9662c"));
        // Set as a hint rather than as text, so it only shows while the view has no text of its
        // own.
        tv_commission.setHint("(手续费："+commission+"元)");
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.img_callPhone:
            callPhone();
            break;
        case R.id.bt_robTask:
            robTask();
            break;

        default:
            break;
        }
    }

    private void callPhone() {
        View view =View.inflate(context,R.layout.dialog_textview_clean , null);
        TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
        try {
            tv_dialog_message.setText("是否要拨打 "+task.getName()+":"+task.getTelephone()+"电话？");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same theme choice as the other confirmation dialogs: Holo from API 11, a plain light
        // theme before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);     
        }else{
            themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setView(view).setPositiveButton("是",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call without the dialer screen and needs the CALL_PHONE
                // permission granted.
                Intent intent=new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:"+task.getTelephone());
                intent.setData(data);
                startActivity(intent);
            }
        }).setNegativeButton("否", null);
        AlertDialog dialog2 = builder.create();
        dialog2.show();
    }
    
    private void robTask() {
        // The user is read from the JSON saved under "UserData"; its data list must hold at least
        // one entry, or get(0) throws.
        String res=SharePrefUitl.getStringData(context, "UserData", "");
        UserBean userBean = GsonUtil.jsonToBean(res, UserBean.class);
        UserBean.User user=userBean.getData().get(0);
        final String userID=user.getUserid();
        // The HTTP post runs off the main thread, because Android forbids network calls there;
        // each outcome is posted back with runOnUiThread, since views and toasts must be touched
        // on the UI thread.
        new Thread(){
            public void run() {
                final String result = HttpService.RobTaskByhttpClientpost("http://203.0.113.10/task/index.php/home/task/RobTask",task.getTaskid(),userID);
                // A null result is treated as a network failure and gets the generic message.
                if(result!=null){     
                    runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject jsonObject = null;
                            try {
                                // A reply that is not valid JSON leaves jsonObject null, which
                                // sends control to the error branch.
                                jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only a reply with code 200 counts as a successful claim.
                            if(jsonObject!=null && jsonObject.optInt("code")==200){
                                Intent intent=new Intent(HomeFragment.Action);
                                intent.putExtra("tag", tag);
                                sendBroadcast(intent);
                                // The result is set before finish, so the calling activity
                                // receives RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // jsonObject may be null here; the reply and the fallback text are
                                // both handed to ReplyCallBack.refusal to build the message.
                                Toast.makeText(context, ReplyCallBack.refusal(jsonObject, "当前网络不稳定"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
        }.start();
    }

}
