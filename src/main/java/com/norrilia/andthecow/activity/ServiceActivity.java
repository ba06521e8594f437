/*
 * Shows the service cases for one user id in a list. onCreate shows a loading dialog, sets the
 * title, binds an adapter over mServiceBeanList to the ListView and then calls initData, which
 * posts the id passed through start() to the server. The JSON reply is parsed with Gson into
 * ServiceData and handed to the adapter through reloadData. The dialog is cancelled on both the
 * success path and the failure path.
 */
package com.norrilia.andthecow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.BaseActivity;
import com.norrilia.andthecow.base.BaseAdapterHelper;
import com.norrilia.andthecow.base.BaseCallBack;
import com.norrilia.andthecow.domain.ServiceData;
import com.norrilia.andthecow.utils.NetUtil;
import com.norrilia.andthecow.view.LoadingDialog;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务案例Activity
 */

public class ServiceActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Backing list handed to the adapter when it is built; it starts empty, so the list shows no
     * rows until the request answers.
     */
    private List<ServiceData.ServiceBean> mServiceBeanList = new ArrayList<>();
    private BaseAdapterHelper mAdapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        loadingDialog = new LoadingDialog(this);
        // The dialog is shown before the request is sent and is closed only from the two network
        // callbacks in initData.
        loadingDialog.show();
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("服务案例");
        mListView = (ListView) findViewById(R.id.lv);
        mAdapter = new BaseAdapterHelper<ServiceData.ServiceBean>(mServiceBeanList, this) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call, so the visibility changes below always
                // start from the layout's own state and never carry over from another row.
                View view = inflater.inflate(R.layout.lv_item_service, null);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
                TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
                TextView tvComment = (TextView) view.findViewById(R.id.tv_comment);
                TextView tvScore = (TextView) view.findViewById(R.id.tv_score);

                // The first row hides fl_top and the last row hides fl_bottom; with a single item
                // both are hidden.
                if(position == 0){
                    view.findViewById(R.id.fl_top).setVisibility(View.INVISIBLE);
                }
                if(position == getList().size() - 1) {
                    view.findViewById(R.id.fl_bottom).setVisibility(View.INVISIBLE);
                }

                ServiceData.ServiceBean item = getItem(position);
                tvTime.setText("服务时间：" + item.getTime());
                tvContent.setText("服务内容：" + item.getContent());
                tvAddress.setText("服务地址：" + item.getAddress());
                // Html.fromHtml lets only the amount, with its yuan sign, take the orange colour.
                tvMoney.setText(Html.fromHtml("服务价格：<font color='#f9662c'>￥" + item.getMoney() + "</font>"));
                tvComment.setText("服务评价：" + item.getComment());

                String itemScore = item.getScore();
                String score = "服务评分：好评/差评/一般";
                // A score of "1", "2" or "3" turns one of the three labels red; null, empty or any
                // other value keeps the default text with none highlighted.
                if(!TextUtils.isEmpty(itemScore)) {
                    switch(itemScore){
                        case "1":
                            score = "服务评分：<font color='red'>好评</font>/差评/一般";
                            break;
                        case "2":
                            score = "服务评分：好评/<font color='red'>差评</font>/一般";
                            break;
                        case "3":
                            score = "服务评分：好评/差评/<font color='red'>一般</font>";
                            break;
                    }
                }
                tvScore.setText(Html.fromHtml(score));
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        initData();
    }

    @Override
    protected void initData() {
        String url = "http://203.0.113.10/task/index.php/home/task/requestUserCaseByuserID";
        Map<String,String> params = new HashMap<>();
        // The user id comes from the "id" extra that start() puts on the intent; if that extra is
        // absent, the map holds a null value.
        String id = getIntent().getStringExtra("id");
        params.put("userID",id);

        NetUtil.doPost(url, params, new BaseCallBack() {
            @Override
            protected void onResult(String result, int responseCode) {
                // The dialog is cancelled before the status check, so a non-200 reply also closes
                // it without touching the list.
                loadingDialog.cancel();
                if (responseCode == 200) {
                    Gson gson = new Gson();
                    ServiceData data = gson.fromJson(result, ServiceData.class);
                    mAdapter.reloadData(data.getData(), false);
                }
            }
            @Override
            public void onFailed(int what, Response<String> response) {
                loadingDialog.cancel();
                super.onFailed(what, response);
            }
        });
    }

    /**
     * Launches this screen with the user id whose service cases should be loaded; initData reads
     * it back under the same key.
     */
    public static void start(Context context,String id) {
        Intent starter = new Intent(context, ServiceActivity.class);
        starter.putExtra("id",id);
        context.startActivity(starter);
    }
}
