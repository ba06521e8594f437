/*
 * Shows the tasks of one first-level category, and the user can narrow them to a second-level
 * category picked from a drop-down. onCreate reads the stored start point and the category extras
 * from the launching Intent and refreshes the cached user record if logged in. initView then
 * requests the category list and a task list. Each request calls HttpService on its own thread and
 * hands the reply back through runOnUiThread, where mListType, class2idmap or tasks are replaced
 * and the list adapter rebuilt. Tapping a task checks the cached user's type and state, may first
 * offer to change the state, and opens the detail screen for a result. An OK result removes that
 * row.
 */
package com.norrilia.andthecow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.norrilia.andthecow.adapter.ClassTaskAdapter;
import com.norrilia.andthecow.adapter.SpinerAdapter;
import com.norrilia.andthecow.base.ReplyCallBack;
import com.norrilia.andthecow.bean.Class2Bean;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.systemstatus.SystemStatus;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.util.UserUtil;
import com.norrilia.andthecow.view.LoadingDialog;
import com.norrilia.andthecow.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainClassTask extends Activity implements View.OnClickListener, SpinerAdapter.IOnItemSelectListener {


    private ImageView back;

    private ImageView bt_down;
    private TextView titlTview;
    private TextView mTView;
    private RelativeLayout layout;
    private TextView tv_WidthLayout;
    private ListView jobListView;
    /**
     * Names shown in the drop-down. Index 0 is "全部", inserted ahead of the server names, so popup
     * position pos maps straight to mListType.get(pos).
     */
    private ArrayList<String> mListType = new ArrayList<String>();
    private SpinerPopWindow mSpinerPopWindow;
    private SpinerAdapter mAdapter;
    private Context context;
    private ContextThemeWrapper themedContext;

    private UserBean userBean;
    private UserBean.User user;

    private Intent intent;
    private String className;
    private String class1id;
    private String class2id;
    /**
     * Maps each second-level name to its id, filled in the same loop as mListType. If two names
     * are equal, the later id wins.
     */
    private Map<String, String> class2idmap = new HashMap<String, String>();
    private String class2Name;
    private ArrayList<Class2Bean.Class2> claList = new ArrayList<Class2Bean.Class2>();
    /**
     * Backing list of classTaskAdapter. Each successful task reply reassigns it to a new list
     * object, which is why initsetAdapter builds a fresh adapter each time.
     */
    private ArrayList<TaskBean.Task> tasks = new ArrayList<TaskBean.Task>();
    private ClassTaskAdapter classTaskAdapter;
    private UserUtil userUtil;
    private LoadingDialog loading;
    private LatLonPoint startPoint;
    /**
     * Position of the last tapped row, read later by the state-change callback and by
     * onActivityResult.
     */
    private int post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemStatus.setTranslucentStatus(this);
        setContentView(R.layout.activity_classtask_main);
        context = this;
        loading = new LoadingDialog(context);
        // Whichever task request this screen starts cancels the dialog in both its reply and
        // failure paths.
        loading.show();
        userUtil = new UserUtil(context);
        intent = getIntent();
        // Stored as "lat,lon" text and needs two comma-separated numbers, since parseDouble throws
        // on anything else. The default "0,0" gives the point (0.0, 0.0); "31.2,121.5" gives lat
        // 31.2 and lon 121.5.
        String str = SharePrefUitl.getStringData(context, "startPoint", "0,0");
        String[] stringArray = str.split(",");
        double lat = Double.parseDouble(stringArray[0]);
        double lon = Double.parseDouble(stringArray[1]);
        startPoint = new LatLonPoint(lat, lon);
        className = intent.getStringExtra("className");
        class1id = intent.getStringExtra("class1ID");
        // A non-null class2Name makes initView start on that second-level category instead of the
        // whole first-level one.
        class2Name = intent.getStringExtra("class2Name");
        class2id = intent.getStringExtra("class2ID");
        if (userUtil.isLogin()) requestUserInfo();

        initView();
    }

    private void requestUserInfo() {
        String res = SharePrefUitl.getStringData(context, "UserData", "");
        // Assumes a cached "UserData" record that parses and holds at least one user; the first
        // one is used.
        UserBean userBean = GsonUtil.jsonToBean(res, UserBean.class);
        UserBean.User user = userBean.getData().get(0);
        final String path = "http://203.0.113.10/task/index.php/home/User/requestUserInfo?userID=" + user.getUserid();
        // Android does not allow network calls on the main thread, so the GET runs here and any UI
        // work is posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final String result = HttpService.get(path);
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a reply that ReplyCallBack.isOk accepts overwrites the cache,
                            // so a later tap in initsetAdapter reads the refreshed record;
                            // otherwise the old one stays.
                            if (ReplyCallBack.isOk(result)) {
                                SharePrefUitl.saveStringData(context, "UserData", result);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }.start();
    }


    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        titlTview = (TextView) findViewById(R.id.textView1);
        mTView = (TextView) findViewById(R.id.tv_value);
        layout = (RelativeLayout) findViewById(R.id.onclick);
        tv_WidthLayout = (TextView) findViewById(R.id.tv_WidthLayout);
        jobListView = (ListView) findViewById(R.id.jobListView);
        bt_down = (ImageView) findViewById(R.id.bt_down);
        bt_down.setImageResource(R.drawable.icon_down);
        mSpinerPopWindow = new SpinerPopWindow(context);
        mSpinerPopWindow.setItemListener(this);
        // Undoes what showSpinWindow changed, however the popup is closed.
        mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bt_down.setImageResource(R.drawable.icon_down);
                tv_WidthLayout.setBackgroundResource(R.drawable.textviewboder1);
            }
        });
        back.setOnClickListener(this);
        layout.setOnClickListener(this);
        titlTview.setText(className);

        // The category request and the task request below run on separate threads, and their
        // replies may arrive in either order. They write different fields, so the order does not
        // matter.
        getClass2();

        // Launched with a second-level name: show it and load that category. Otherwise load every
        // task of class1id.
        if (class2Name != null) {
            mTView.setText(class2Name);
            getrequestTaskByclass2ID(class2id);
        } else {

            getrequestTaskByclass1ID();
        }
    }

    private void getrequestTaskByclass1ID() {
        final String path = "http://203.0.113.10/task/index.php/home/task/requestTaskByclass1ID?class1ID=" + class1id;
        new Thread() {
            @Override
            public void run() {
                final String result = HttpService.get(path);
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.cancel();
                            TaskBean taskBean = GsonUtil.jsonToBean(result, TaskBean.class);
                            // Code 200 replaces tasks. Any other code keeps the current list and
                            // shows a centred toast. The adapter is rebuilt in both cases.
                            if (taskBean.getCode() == 200) {
                                tasks = taskBean.getData();
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), "没有更多的数据", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            initsetAdapter();
                        }
                    });

                }else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On no reply the loading dialog still closes, and the list keeps
                            // whatever it held.
                            loading.cancel();
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }.start();
    }

    private void getClass2() {
        final String path = "http://203.0.113.10/task/index.php/home/skill/requestClass2Byclass1?class1ID=" + class1id;
        new Thread() {
            @Override
            public void run() {
                final String result = HttpService.get(path);
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Class2Bean class2Bean = GsonUtil.jsonToBean(result, Class2Bean.class);
                            // Names are appended in server order and "全部" is then inserted at
                            // index 0, shifting them up by one. For a reply A, B this gives ["全部",
                            // "A", "B"] and {A→idA, B→idB}. mListType is not cleared first;
                            // getClass2 is only called once, from initView.
                            if (class2Bean.getCode() == 200) {
                                claList = class2Bean.getData();
                                for (int i = 0; i < claList.size(); i++) {
                                    mListType.add(claList.get(i).getName());
                                    class2idmap.put(claList.get(i).getName(), claList.get(i).getClass2id());
                                }
                                mListType.add(0, "全部");
                                mAdapter = new SpinerAdapter(context, mListType);
                                mAdapter.refreshData(mListType, 0);
                                // The drop-down gets its adapter only once this reply has been
                                // handled.
                                mSpinerPopWindow.setAdatper(mAdapter);
                            }
                        }
                    });

                }else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.onclick:
                showSpinWindow();
                break;
        }
    }
    private void showSpinWindow() {
        // The popup width is taken from tv_WidthLayout at open time, because a view's width is
        // only known after layout.
        mSpinerPopWindow.setWidth(tv_WidthLayout.getWidth());
        mSpinerPopWindow.showAsDropDown(tv_WidthLayout);
        // Opening flips the arrow up and swaps the border. The dismiss listener set in initView
        // reverts both.
        bt_down.setImageResource(R.drawable.icon_up);
        tv_WidthLayout.setBackgroundResource(R.drawable.textviewboder);
    }

    @Override
    public void onItemClick(int pos) {
        if (pos >= 0 && pos <= mListType.size()) {
            String value = mListType.get(pos);
            mTView.setText(value);
            bt_down.setImageResource(R.drawable.icon_down);
            // The "全部" entry reloads the whole first-level category. Any other entry looks up its
            // id in class2idmap by the shown name.
            if (value.equals("全部")) {
                loading.show();
                getrequestTaskByclass1ID();
            } else {
                loading.show();
                getrequestTaskByclass2ID(class2idmap.get(mTView.getText().toString()));
            }
            // This clear always runs before the new reply replaces tasks, because that reply is
            // posted to this same UI thread and waits until this handler returns. The old rows
            // therefore vanish while the loading dialog is up.
            tasks.clear();
            // Null until the first task reply has been handled.
            if (classTaskAdapter != null) {
                classTaskAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * If class2ID is null, string concatenation puts the text "null" into the query.
     */
    private void getrequestTaskByclass2ID(String class2ID) {
        final String path = "http://203.0.113.10/task/index.php/home/task/requestTaskByclass2ID?class2ID=" + class2ID;
        new Thread() {
            @Override
            public void run() {
                final String result = HttpService.get(path);
                if (result != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loading.cancel();
                            TaskBean taskBean = GsonUtil.jsonToBean(result, TaskBean.class);
                            if (taskBean.getCode() == 200) {
                                tasks = taskBean.getData();
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), "没有更多的数据", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            initsetAdapter();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loading.cancel();
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }.start();
    }

    private void initsetAdapter() {
        // A new adapter is bound to the current tasks object. Because each reply reassigns tasks,
        // the adapter must be rebuilt here.
        classTaskAdapter = new ClassTaskAdapter(context, tasks, startPoint);
        jobListView.setAdapter(classTaskAdapter);
        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded so the asynchronous state change and onActivityResult act on this same
                // row.
                post = position;
                if (userUtil.isLogin()) {
                    String res = SharePrefUitl.getStringData(context, "UserData", "");
                    // Re-reads the cached user on every tap and stores it in userBean and user,
                    // which UpdateUserstate later modifies and saves.
                    userBean = GsonUtil.jsonToBean(res, UserBean.class);
                    user = userBean.getData().get(0);
                    // The user's type "0" blocks all tasks with a toast. State "1" first shows the
                    // dialog to change the state. Any other state opens the detail screen
                    // directly.
                    if (user.getType().equals("0")) {
                        Toast toast = Toast.makeText(context, "你还没通过审核", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        if (user.getState().equals("1")) {
                            // off duty: offer to switch on duty first
                            dialogview();
                        } else {
                            intent = new Intent(context, MainTaskDetailActivity.class);
                            // Passing the task through putExtra requires TaskBean.Task to be
                            // Serializable or Parcelable.
                            intent.putExtra("task", tasks.get(position));
                            // Request code 1 is the one onActivityResult handles.
                            startActivityForResult(intent, 1);
                        }
                    }
                } else {
                    // Logged-out users are sent to the login screen instead.
                    intent = new Intent(context, MainLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void dialogview() {
        View textEntryView = View.inflate(context, R.layout.dialog_textview_clean, null);
        TextView tv_clean_message = (TextView) textEntryView.findViewById(R.id.tv_dialog_message);
        try {
            tv_clean_message.setText("您现在是下班，是否切换上班继续抢单？");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Holo dialog theme only exists from Honeycomb (API 11) on, so older devices fall back
        // to the plain light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setView(textEntryView).setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // "是" asks the server to set state "0". "否" has no listener and only dismisses.
                UpdateUserstate("0");
            }
        }).setNegativeButton("否", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void UpdateUserstate(final String state) {
        new Thread() {
            @Override
            public void run() {
                // Relies on the user field set by the row tap in initsetAdapter, so it only runs
                // after such a tap.
                final String result = HttpService.updateUserstateByhttpClientpost("http://203.0.113.10/task/index.php/home/User/updateUserstate", user.getUserid(), state);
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
                            // jsonObject stays null when the reply is not valid JSON, and then
                            // falls to the else branch.
                            if (jsonObject != null && jsonObject.optInt("code") == 200) {
                                // The new state is written into the cached user, which is wrapped
                                // back into a one-element list and saved. Later taps then read
                                // state "0" and skip the dialog.
                                user.setState(state);
                                List<UserBean.User> list = new ArrayList<UserBean.User>();
                                list.add(user);
                                userBean.setData(list);
                                SharePrefUitl.saveStringData(context, "UserData", GsonUtil.beanToJson(userBean));
                                intent = new Intent(context, MainTaskDetailActivity.class);
                                // post is the row tapped before the dialog, so the detail screen
                                // opens for that task.
                                intent.putExtra("task", tasks.get(post));
                                startActivityForResult(intent, 1);
                            } else {
                                // ReplyCallBack.refusal receives the parsed reply, possibly null,
                                // together with the fallback text.
                                Toast.makeText(context, ReplyCallBack.refusal(jsonObject, "当前网络不稳定"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both startActivityForResult calls use code 1. With RESULT_OK the row at post is
            // removed. For example, tapping row 2 of 5 leaves 4 rows, and the former row 3 moves
            // to index 2.
            case 1: {
                if (resultCode == RESULT_OK) {
                    tasks.remove(post);
                    classTaskAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
        }
    }
}
