/*
 * Builds the profile screen: a header image, a nickname, an earnings line and a set of entries
 * that open other screens. onCreateView registers LoginStateChangeReceiver on the hosting activity
 * for action and makes this fragment the click listener of every entry. When UserUtil reports a
 * login, it reads the stored user and refreshes the name, the earnings and the header image. The
 * same refresh runs when the login-state broadcast arrives, and, without the earnings, when the
 * profile center screen returns. lazyLoad and initUserImg build their requests from the user
 * field, so it must be assigned before either is called.
 */
package com.norrilia.andthecow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.MainFeedBackActivity;
import com.norrilia.andthecow.MainLoginActivity;
import com.norrilia.andthecow.MainMyCenter;
import com.norrilia.andthecow.MainMyKillpackage;
import com.norrilia.andthecow.MainMyResume;
import com.norrilia.andthecow.MainMysendtask;
import com.norrilia.andthecow.MainPunchCard;
import com.norrilia.andthecow.MainSettingActivity;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.activity.MyRobTaskActivity;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.url.DownImage;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.util.UserUtil;
import com.norrilia.andthecow.view.CircleImageView;
import com.norrilia.andthecow.view.MyTextView;
import com.norrilia.andthecow.view.RectImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyselfFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private View view;
    private UserUtil userUtil;
    /**
     * Reused by every branch of onClick to hold the intent being started.
     */
    private Intent intent;
    /**
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver;//广播
    /**
     * The receiver is registered with the activity's registerReceiver, so it gets intents sent
     * with sendBroadcast for this action, not through LocalBroadcastManager.
     */
    public static final String action="com.norrilia.login_state_change";




    private CircleImageView userHeader;
    private TextView userName;
    private MyTextView money;
    private LinearLayout ll_mysendtask,ll_myrobtask;
    private RectImageView img_skillpackage,img_introduction,img_punchcard,img_wallet,img_identification,img_mynews,img_checkver,img_feedback;

    /**
     * Null until a logged-in path loads it from the stored UserData.
     */
    private UserBean.User user;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_myself_main, null);
        context = getActivity();
       //注册接收是否登录
        receiver=new LoginStateChangeReceiver();
        IntentFilter filter=new IntentFilter(action);
        // Registered once per created view; onDestroyView undoes it, so the two stay paired over
        // the view's lifetime.
        context.registerReceiver(receiver,filter);


        userUtil = new UserUtil(context);

        userHeader = (CircleImageView) view.findViewById(R.id.userHeader);
        userName = (TextView) view.findViewById(R.id.userName);
        money = (MyTextView) view.findViewById(R.id.money);
        ll_mysendtask = (LinearLayout) view.findViewById(R.id.ll_mysendtask);
        ll_myrobtask = (LinearLayout) view.findViewById(R.id.ll_myrobtask);
        img_skillpackage = (RectImageView) view.findViewById(R.id.img_skillpackage);
        img_introduction = (RectImageView) view.findViewById(R.id.img_introduction);
        img_punchcard = (RectImageView) view.findViewById(R.id.img_punchcard);
        img_wallet = (RectImageView) view.findViewById(R.id.img_wallet);
        img_identification = (RectImageView) view.findViewById(R.id.img_identification);
        img_mynews = (RectImageView) view.findViewById(R.id.img_mynews);
        img_checkver = (RectImageView) view.findViewById(R.id.img_checkver);
        img_feedback = (RectImageView) view.findViewById(R.id.img_feedback);
        // One listener serves all clickable views; onClick dispatches on the view id.
        userHeader.setOnClickListener(this);
        ll_mysendtask.setOnClickListener(this);
        ll_myrobtask.setOnClickListener(this);
        img_skillpackage.setOnClickListener(this);
        img_introduction.setOnClickListener(this);
        img_punchcard.setOnClickListener(this);
        img_wallet.setOnClickListener(this);
        img_identification.setOnClickListener(this);
        img_mynews.setOnClickListener(this);
        img_checkver.setOnClickListener(this);
        img_feedback.setOnClickListener(this);
        // Without a login nothing is loaded and user stays null, because lazyLoad and initUserImg
        // both dereference it.
        if (userUtil.isLogin()) {
            String response = SharePrefUitl.getStringData(context, "UserData", "");
            UserBean userBean = GsonUtil.jsonToBean(response, UserBean.class);
            // The first entry in the stored data is taken as the current user; the data must hold
            // at least one.
            user = userBean.getData().get(0);
            // The nickname is set at once; the earnings and the header image arrive later,
            // asynchronously.
            userName.setText(user.getNickname());//用户名加载
            //加载用户在这边赚的钱
            lazyLoad();
            initUserImg();
        }
        return view;
    }

    /**
     * describe:初始化图片
     * */
    private void initUserImg() {
        // The header path depends only on the user id, so refreshing after a profile change
        // requests the same path again.
        String url = "http://203.0.113.10/task/home/header/" + user.getUserid() + "_header.png";
        DownImage image = new DownImage(url);
        // The callback hands back the drawable, which replaces the current header image.
        image.loadImage(new DownImage.ImageCallBack() {
            @Override
            public void getDrawable(Drawable drawable) {
                userHeader.setImageDrawable(drawable);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Needs a non-null user; the request carries only the user id.
        String path = "http://203.0.113.10/task/index.php/home/User/requestMyWallet?userID=" + user.getUserid();
        new Thread() {
            @Override
            public void run() {
                // A blocking request on the worker thread; a null result is handled below as a
                // network failure.
                final String result = HttpService.get(path);

                if (result != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject response = null;
                            // A parse failure leaves response null, and the earnings line is left
                            // unchanged.
                            try {
                                response = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Any code other than 200 also leaves the text as it was.
                            if (response != null && response.optInt("code") == 200) {
                                //我再这边赚的总和
                                String total = response.optJSONArray("result").optJSONObject(0).optString("total");
                                // optString turns a JSON null into the text "null", which is shown
                                // as 0.00. Otherwise a total such as "12.50" is placed into the
                                // sentence and also passed as the substring to color.
                                if (!total.equals("null")) {
                                    money.setSpecifiedTextsColor("我在这里抢任务赚了" + total + "元", total, Color.parseColor("#f9662c"));
                                } else {
                                    money.setSpecifiedTextsColor("我在这里抢任务赚了" + "0.00" + "元", "0.00", Color.parseColor("#f9662c"));
                                }
                            }

                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shown when the wallet request returns null; the earnings text stays
                            // as it was.
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Most entries open their screen only when logged in and send the user to
        // MainLoginActivity otherwise.
        switch (v.getId()) {
            case R.id.img_punchcard://打卡
                if (userUtil.isLogin()) {
                    //登录过
                    intent = new Intent(context, MainPunchCard.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, MainLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_skillpackage://技能包
                if (userUtil.isLogin()) {
                    //登录过
                    intent = new Intent(context, MainMyKillpackage.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, MainLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.userHeader://头像
                if (userUtil.isLogin()) {
                    //登录过
                    intent = new Intent(context, MainMyCenter.class);
                    // Started for a result with request code 3, so onActivityResult can reload the
                    // name and header after the profile center closes.
                    startActivityForResult(intent, 3);
                } else {
                    intent = new Intent(context, MainLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_mysendtask://我发布的任务
                if (userUtil.isLogin()) {
                    //登录过
                    intent = new Intent(context, MainMysendtask.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, MainLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_myrobtask:
                // Uses MyRobTaskActivity's static start helper instead of building an intent here.
                if (userUtil.isLogin()) {
                    //登录过
                    MyRobTaskActivity.start(context);
                } else {
                    intent = new Intent(context, MainLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_introduction://简历管理
                if (userUtil.isLogin()) {
                    //登录过
                    intent = new Intent(context, MainMyResume.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, MainLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_wallet:
                // The wallet, identification and news entries only show the same short toast, with
                // no navigation or login check.
                Toast.makeText(context, "此功能暂未开发", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_identification:
                Toast.makeText(context, "此功能暂未开发", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_mynews:
                Toast.makeText(context, "此功能暂未开发", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_checkver:
                // Settings opens without a login check.
                intent = new Intent(context, MainSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.img_feedback:
                if (userUtil.isLogin()) {
                    //登录过
                    intent = new Intent(context, MainFeedBackActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, MainLoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    //返回的时候进行更新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled, and the result code is not checked, so the name and
        // image reload on any return from the profile center.
        if (requestCode == 3) {
            String response = SharePrefUitl.getStringData(context, "UserData", "");
            UserBean userBean = GsonUtil.jsonToBean(response, UserBean.class);
            user = userBean.getData().get(0);
            userName.setText(user.getNickname());
            initUserImg();
        }
    }

    @Override
    public void onDestroyView() {
       // Pairs with the registration in onCreateView, on the same activity context.
       context.unregisterReceiver(receiver);
        super.onDestroyView();
    }


    //定义接收者，接收是否登录状态改变的广播
    class LoginStateChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads UserData again on each broadcast, then refreshes the name, earnings and image;
            // the stored data must hold at least one user.
            String response = SharePrefUitl.getStringData(context, "UserData", "");
            UserBean userBean = GsonUtil.jsonToBean(response, UserBean.class);
            user = userBean.getData().get(0);
            userName.setText(user.getNickname());//用户名加载
            lazyLoad();
            initUserImg();
        }
    }
}
