/*
 * Shows a single grabbed task passed in as a Parcelable extra, including the poster's name, phone
 * and any rating. Tasks in state "1" or "2" hide four sections and show an action button. That
 * button posts state "3" and returns RESULT_OK so the caller reloads. The phone icon asks for
 * confirmation before placing a call.
 */
package com.norrilia.andthecow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.BaseActivity;
import com.norrilia.andthecow.domain.MyRobTaskData;
import com.norrilia.andthecow.utils.NetUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class RobTaskDetailActivity extends BaseActivity {

    private MyRobTaskData.DataBean mParcelableExtra;
    private ContextThemeWrapper themedContext;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_rob_task_detail);
        TextView textView = (TextView) findViewById(R.id.tv_title);

        // The item is read once; every view below is filled from it, so a missing extra would fail
        // on the first getter.
        mParcelableExtra = getIntent().getParcelableExtra("item");
        TextView tvTime = (TextView) findViewById(R.id.tv_time);

        TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        TextView tvMoney = (TextView) findViewById(R.id.tv_money);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        TextView tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvTel = (TextView) findViewById(R.id.tv_tel);
        TextView tvBtn = (TextView) findViewById(R.id.tv_btn);

        TextView tvComment = (TextView) findViewById(R.id.tv_comment);
        TextView tvScore = (TextView) findViewById(R.id.tv_score);

        ImageView img_callPhone = (ImageView) findViewById(R.id.img_callPhone);

        tv_miaoshu.setText("任务描述：" + mParcelableExtra.getContent());
        tvContent.setText("任务内容：" + mParcelableExtra.getName2());
        tvTime.setText("抢单时间：" + mParcelableExtra.getTime());

        String money = mParcelableExtra.getMoney();
        // Hides four sections for tasks that are still open, state "1" or "2"; the same test
        // controls tvBtn further down.
        if (TextUtils.equals(mParcelableExtra.getState(), "1")
                || TextUtils.equals(mParcelableExtra.getState(), "2")) {
            findViewById(R.id.fl2).setVisibility(View.GONE);
            findViewById(R.id.fl3).setVisibility(View.GONE);
            findViewById(R.id.ll3).setVisibility(View.GONE);
            findViewById(R.id.ll4).setVisibility(View.GONE);
        }
        // Unlike the list row, this shows the full amount and lists 10 percent as the fee: "50"
        // reads ￥50 with a fee of ￥5.00.
        if (!TextUtils.isEmpty(money)) {
            double d = Double.parseDouble(money);
            tvMoney.setText(Html.fromHtml("任务赏金：" + "<font color='#f9662c'> ￥"
                    + money + "元/次</font>"
                    + "<font color='gray'>（手续费￥"
                    + new DecimalFormat("0.00").format(d * 0.1) + "）</font>"));
        }
        tvAddress.setText("任务地址：" + mParcelableExtra.getAddress());
        tvName.setText("姓名：" + mParcelableExtra.getName());
        tvTel.setText("联系方式：" + mParcelableExtra.getTelephone());
        img_callPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = View.inflate(context, R.layout.dialog_textview_clean, null);
                TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
                try {
                    // The catch only logs, so the dialog still opens, without its message, if
                    // building the text throws.
                    tv_dialog_message.setText("是否要拨打 " + mParcelableExtra.getName() + ":" + mParcelableExtra.getTelephone() + "电话？");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Chooses a Holo dialog theme on Honeycomb and newer, and the older light theme
                // below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    themedContext =
                            new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                } else {
                    themedContext =
                            new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                builder.setView(view)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // ACTION_CALL places the call directly rather than opening the
                                // dialer, so the app needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + mParcelableExtra.getTelephone());
                                intent.setData(data);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("否", null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        textView.setText("抢单详情");
        if (TextUtils.equals(mParcelableExtra.getState(), "1")
                || TextUtils.equals(mParcelableExtra.getState(), "2")) {
            tvBtn.setVisibility(View.VISIBLE);
        } else {
            tvBtn.setVisibility(View.GONE);
        }
        // Always posts state "3", whatever the current state is, without waiting for the server's
        // reply. It then sets RESULT_OK so MyRobTaskActivity rebuilds its lists, and closes this
        // screen.
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url =
                        "http://203.0.113.10/task/index.php/home/task/ChangeTaskState";
                Map<String, String> params = new HashMap<>();
                params.put("taskID", mParcelableExtra.getTaskid());
                params.put("state", "3");
                NetUtil.doPost(url, params, null);
                setResult(RESULT_OK);
                finish();
            }
        });
        // tvComment first gets the stored comment. A score of "0" replaces it with a no-rating
        // text and leaves the score line empty. Scores "1", "2" and "3" each paint one of the
        // three rating words red, and any other value also leaves the score line empty.
        if (!TextUtils.isEmpty(mParcelableExtra.getScore())) {
            tvComment.setText(mParcelableExtra.getComment());
            String s = "";
            switch (mParcelableExtra.getScore()) {
                case "0":
                    tvComment.setText("暂无评价");
                    break;
                case "1":
                    s = "<font color='red'>好评</font>/差评/一般";
                    break;
                case "2":
                    s = "好评/<font color='red'>差评</font>/一般";
                    break;
                case "3":
                    s = "好评/差评/<font color='red'>一般</font>";
                    break;
            }
            tvScore.setText(Html.fromHtml(s));
        }
    }

    /**
     * Casts the context to Activity to start for a result with request code 1, so callers must
     * pass an Activity; MyRobTaskActivity reloads on any RESULT_OK.
     */
    public static void start(Context context, MyRobTaskData.DataBean item) {
        Intent starter = new Intent(context, RobTaskDetailActivity.class);
        starter.putExtra("item", item);
        ((Activity) context).startActivityForResult(starter, 1);
    }
}
