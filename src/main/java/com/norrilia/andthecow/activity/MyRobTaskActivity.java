/*
 * Shows the signed-in user's grabbed tasks in a three-page ViewPager with RadioGroup tabs.
 * initData posts the user ID read from saved preferences, and sortList splits the reply by state
 * into one list per page. The tab buttons and the pager keep each other in step through the two
 * listeners. Tapping a row opens RobTaskDetailActivity for a result, and RESULT_OK triggers a
 * fresh load. A row's button posts the next state and moves the item between pages locally,
 * without waiting for the server's reply.
 */
package com.norrilia.andthecow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.base.BaseActivity;
import com.norrilia.andthecow.base.BaseAdapterHelper;
import com.norrilia.andthecow.base.BaseCallBack;
import com.norrilia.andthecow.base.BasePagerAdapter;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.domain.MyRobTaskData;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.utils.NetUtil;
import com.norrilia.andthecow.view.LoadingDialog;
import com.yolanda.nohttp.rest.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRobTaskActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    /**
     * Holds the whole parsed reply; list1, list2 and list3 are filtered views of it, one per pager
     * page.
     */
    private List<MyRobTaskData.DataBean> mDataBeanList = new ArrayList<>();
    private List<MyRobTaskData.DataBean> list1;
    private List<MyRobTaskData.DataBean> list2;
    private List<MyRobTaskData.DataBean> list3;
    private LoadingDialog loadingDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_send_order);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("我的抢单");

        mRadioGroup = (RadioGroup) findViewById(R.id.rg);
        mRadioGroup.check(R.id.rb0);
        mViewPager = (ViewPager) findViewById(R.id.vp);

        // With three pages and a limit of two, every page stays built, so listView1 is already set
        // when a row on page 0 is promoted.
        mViewPager.setOffscreenPageLimit(2);

        initData();
        initListener();
    }

    /**
     * Runs on create and again after the detail screen returns RESULT_OK; the hidden loading
     * dialog is closed in either callback.
     */
    @Override protected void initData() {
        String data = SharePrefUitl.getStringData(this, "UserData", "");
        UserBean userBean = GsonUtil.jsonToBean(data, UserBean.class);
        // Uses the first user in the saved UserData JSON, so a login must have stored it
        // beforehand.
        UserBean.User user = userBean.getData().get(0);
        // Either branch leaves each tab list empty before the new reply is sorted into it.
        if (list1 != null && list1.size() > 0){
            list1.clear();
        }else {
            list1 = new ArrayList<>();
        }
        if (list2 != null && list2.size() > 0){
            list2.clear();
        }else {
            list2 = new ArrayList<>();
        }
        if (list3 != null && list3.size() > 0){
            list3.clear();
        }else {
            list3 = new ArrayList<>();
        }
        String url = "http://203.0.113.10/task/index.php/home/task/requestMyRobTask";

        Map<String,String> params = new HashMap<>();
        params.put("userID",user.getUserid());
        NetUtil.doPost(url,params,new BaseCallBack(){
            @Override protected void onResult(String json, int code) {
                loadingDialog.cancel();
                if (code == 200){
                    Gson gson = new Gson();
                    MyRobTaskData data = gson.fromJson(json,MyRobTaskData.class);
                    mDataBeanList.clear();
                    mDataBeanList.addAll(data.getData());
                    sortList();
                }
                // Three entries, matching the three page positions handled in getView below.
                String[] titles = new String[]{"","",""};

                // A fresh pager adapter is set even when the code is not 200; in that case the
                // three lists stay empty.
                mViewPager.setAdapter(new BasePagerAdapter(titles,MyRobTaskActivity.this) {
                    @Override protected View getView(LayoutInflater inflater, ViewGroup container, int position) {
                        View view =  inflater.inflate(R.layout.vp_item,container,false);
                        switch (position){
                            case 0:
                                listView = (ListView) view.findViewById(R.id.lv);
                                listView.setAdapter(new MyAdapter(list1,mContext));
                                break;
                            case 1:
                                listView1 = (ListView) view.findViewById(R.id.lv);
                                listView1.setAdapter(new MyAdapter(list2,mContext));
                                break;
                            case 2:
                                listView2 = (ListView) view.findViewById(R.id.lv);
                                listView2.setAdapter(new MyAdapter(list3,mContext));
                                break;
                        }
                        return view;
                    }
                });
            }

            @Override public void onFailed(int what, Response<String> response) {
                loadingDialog.cancel();
                super.onFailed(what, response);
            }
        });
    }
    /**
     * Maps state "1" to page 0, "2" to page 1, and "4" or "5" to page 2; beans in any other state,
     * such as "3", land in no list.
     */
    private void sortList(){
        for (MyRobTaskData.DataBean bean : mDataBeanList){
            switch (bean.getState()){
                case "1":
                    list1.add(bean);
                    break;
                case "2":
                    list2.add(bean);
                    break;
                case "4":
                case "5":
                    list3.add(bean);
                    break;
            }
        }
    }
    public static void start(Context context){
        Intent starter = new Intent(context,MyRobTaskActivity.class);
        context.startActivity(starter);
    }

    /**
     * Filled in as the pager builds each page; listView1 is needed by MyAdapter to refresh page 1
     * after a move.
     */
    ListView listView,listView1,listView2;

    @Override protected void initListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reflects a swipe on the tabs; checking an already checked button does nothing, which ends
     * the loop with onCheckedChanged.
     */
    @Override public void onPageSelected(int position) {
        switch (position){
            case 0:
                mRadioGroup.check(R.id.rb0);
                break;
            case 1:
                mRadioGroup.check(R.id.rb1);
                break;
            case 2:
                mRadioGroup.check(R.id.rb2);
                break;
        }
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    /**
     * Switches pages without animation when a tab is tapped.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb0:
                mViewPager.setCurrentItem(0,false);
                break;
            case R.id.rb1:
                mViewPager.setCurrentItem(1,false);
                break;
            case R.id.rb2:
                mViewPager.setCurrentItem(2,false);
                break;
        }
    }

    /**
     * RobTaskDetailActivity sets RESULT_OK after changing a task's state, so the lists are fetched
     * and rebuilt.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            initData();
        }
    }

    /**
     * Row adapter shared by all three pages, each built over its own tab list.
     */
    class MyAdapter extends BaseAdapterHelper<MyRobTaskData.DataBean> {

        public MyAdapter(List<MyRobTaskData.DataBean> list, Context context) {
            super(list, context);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            final MyRobTaskData.DataBean item = getItem(position);

            // A new row is inflated on every call and convertView is ignored, so the listeners
            // below always bind to this row's item.
            View inflate = inflater.inflate(R.layout.fragment_myrobtask_item, null);

            TextView tvContent = (TextView) inflate.findViewById(R.id.tv_content);
            TextView tvAddress = (TextView) inflate.findViewById(R.id.tv_address);
            TextView tvMoney = (TextView) inflate.findViewById(R.id.tv_money);
            TextView tvTime = (TextView) inflate.findViewById(R.id.tv_time);
            TextView textView = (TextView) inflate.findViewById(R.id.tv_btn);

            TextView textDetail = (TextView) inflate.findViewById(R.id.tv_showDetail);
            // The row is inflated without a parent, so its root view is the row itself and a tap
            // anywhere opens the detail screen.
            textDetail.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    RobTaskDetailActivity.start(context,item);
                }
            });


            // Items on page 2, states "4" and "5", get no action button.
            if (item.getState().equals("4") || item.getState().equals("5")){
                textView.setVisibility(View.GONE);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String url = "http://203.0.113.10/task/index.php/home/task/ChangeTaskState";
                    Map<String,String> params = new HashMap<>();
                    params.put("taskID",item.getTaskid());
                    // State "1" advances to "2"; any other state, in practice "2" on page 1,
                    // advances to "3".
                    if (item.getState().equals("1")) {
                        params.put("state","2");
                    }else {
                        params.put("state","3");
                    }
                    NetUtil.doPost(url,params,null);
                    // Removes the item from this page's list; only an item that reaches "2" is
                    // added to list2, while one that reaches "3" leaves every page.
                    list.remove(item);
                    item.setState(params.get("state"));
                    if (item.getState().equals("2")) {
                        list2.add(item);
                    }
                    ((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
                    // Both page 1 and the current page are refreshed, because the item may have
                    // left one list and joined the other.
                    MyAdapter.this.notifyDataSetChanged();
                }
            });

            tvContent.setText("任务内容：" + item.getContent());
            tvAddress.setText("任务地址：" + item.getAddress());
            String money = item.getMoney();
            if (!TextUtils.isEmpty(money)){
                // The row shows 90 percent of the stored amount: "50" is shown as ￥45.00.
                double d = Double.parseDouble(money);
                tvMoney.setText(Html.fromHtml("任务赏金：" + "<font color='#f9662c'> ￥"
                        +new DecimalFormat("0.00").format(d*0.9)+ "元/次</font>"));
            }

            tvTime.setText("发单时间：" + item.getTime());
            return inflate;
        }
    }

}
