/*
 * Lists the top task takers, one row per MasterBean, capped at ten rows. initData fetches them
 * with a GET request. The list is sorted by MasterBean's own ordering and handed to the adapter
 * built in onCreate. Each row loads its avatar asynchronously and opens ServiceActivity for that
 * user.
 */
package com.norrilia.andthecow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.BaseActivity;
import com.norrilia.andthecow.base.BaseAdapterHelper;
import com.norrilia.andthecow.base.BaseCallBack;
import com.norrilia.andthecow.domain.MasterData;
import com.norrilia.andthecow.url.DownImage;
import com.norrilia.andthecow.utils.NetUtil;
import com.norrilia.andthecow.view.CircleImageView;
import com.norrilia.andthecow.view.LoadingDialog;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RobTaskMasterActivity extends BaseActivity {

    private ListView mListView;
    private BaseAdapterHelper mAdapter;
    private List<MasterData.MasterBean> mMasterBeanList = new ArrayList<>();
    private LoadingDialog loadingDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before the layout is set and is cancelled in both the success and
        // failure callbacks.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        setContentView(R.layout.activity_rob_task_master);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("抢单达人");

        mListView = (ListView) findViewById(R.id.lv);
        // Built over the empty list at first; rows appear once initData's reply is passed to
        // reloadData.
        mAdapter = new BaseAdapterHelper<MasterData.MasterBean>(mMasterBeanList,this) {

            @Override public int getCount() {
                // Caps the rows at ten: twelve fetched entries show ten, and three show three.
                return super.getCount() <= 10 ? super.getCount() :10;
            }

            @Override public View getView(int position, View convertView, ViewGroup parent) {
                final MasterData.MasterBean item = getItem(position);
                // A new row is inflated on every call, so each avatar callback writes into the row
                // it was started for.
                View view = inflater.inflate(R.layout.lv_item_master,null);

                final CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvSkills = (TextView) view.findViewById(R.id.tv_skills);
                TextView tvSkillCount = (TextView) view.findViewById(R.id.tv_skillCount);
                TextView tvShowMore = (TextView) view.findViewById(R.id.tv_showMore);

                tvName.setText(item.getUsername());

                // The avatar address is built from userid2, the same ID later passed to
                // ServiceActivity.
                DownImage down = new DownImage("http://203.0.113.10/task/home/header/" + item.getUserid2()+"_header.png");
                down.loadImage(new DownImage.ImageCallBack() {
                    @Override public void getDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });

                tvSkills.setText(item.getName());
                tvSkillCount.setText(item.getCount());

                tvShowMore.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        ServiceActivity.start(context,item.getUserid2());
                    }
                });
                return view;
            }
        };
        mListView.setAdapter(mAdapter);

        initData();
    }

    @Override protected void initData() {
        String url = "http://203.0.113.10/task/index.php/home/task/requestTaskuser";
        NetUtil.doGet(url,null,new BaseCallBack(){
            @Override protected void onResult(String json, int code) {
                loadingDialog.cancel();
                if (code == 200){
                    Gson gson = new Gson();
                    MasterData data = gson.fromJson(json, MasterData.class);
                    // Replaces the field with the parsed list, then sorts it in place with the
                    // bean's natural ordering before reloading the adapter.
                    mMasterBeanList = data.getData();
                    Collections.sort(mMasterBeanList);
                    mAdapter.reloadData(mMasterBeanList,false);
                }
            }

            @Override public void onFailed(int what, Response<String> response) {
                loadingDialog.cancel();
                super.onFailed(what, response);
            }
        });
    }

    public static void start(Context context){
        Intent starter = new Intent(context, RobTaskMasterActivity.class);
        context.startActivity(starter);
    }
}
