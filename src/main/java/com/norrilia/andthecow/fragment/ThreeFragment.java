/*
 * Lists the current user's tasks whose state is "3" and lets the user confirm each one or open its
 * detail screen. lazyLoad reads the stored user JSON and requests the task list on a background
 * thread. It then filters the reply on the UI thread into shownTasks, which backs the
 * OnePageAdapter built in initsetAdapter. Both confirmation paths, the usermakesure POST and a
 * RESULT_OK return from the detail activity, set the task's state to "4", send it in a local
 * broadcast on FourFragment.action, remove it from shownTasks and refresh the adapter. Network
 * calls run on plain threads, and all view changes go through runOnUiThread.
 */
package com.norrilia.andthecow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.norrilia.andthecow.MainMySendTaskDeatil;
import com.norrilia.andthecow.R;
import com.norrilia.andthecow.adapter.OnePageAdapter;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeFragment  extends BaseFragment {
    private Context context;
    private View view;
    private ListView listView;

    private OnePageAdapter onePageAdapter;

    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    private UserBean.User user;
    private String userID;

    private LoadingDialog loadingDialog;

    /**
     * Index of the row whose detail activity was last opened; onActivityResult reads it to find
     * the task to move, so it relies on shownTasks keeping the same order in between.
     */
    private int post;

    /**
     * tasks is replaced by the server's full list, while shownTasks holds only the displayed
     * subset and is changed in place, because the adapter keeps a reference to that same list.
     */
    private List<TaskBean.Task> tasks = new ArrayList<TaskBean.Task>();
    private List<TaskBean.Task> shownTasks = new ArrayList<TaskBean.Task>();

    /**
     * First adapter listener: it confirms the task at the clicked row through usermakesure.
     */
    private OnePageAdapter.MyClickListener mListener =new OnePageAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            TaskBean.Task task = shownTasks.get(position);
            usermakesure(task.getTaskid(), task);
        }
    };

    /**
     * Second adapter listener: it remembers the row in post and opens the detail activity with
     * request code 1, whose result is handled in onActivityResult.
     */
    private OnePageAdapter.MyClickListener myListener = new OnePageAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            post = position;
            TaskBean.Task task = shownTasks.get(position);
            Intent intent = new Intent(context, MainMySendTaskDeatil.class);
            intent.putExtra("task", task);
            startActivityForResult(intent, 1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmentmysendtask, null);

        context = getActivity();

        listView = (ListView) view.findViewById(R.id.myRobtask_listview);

        // Marks the view as ready so the lazyLoad call right after can proceed; that call still
        // returns early unless the inherited isVisible flag is set.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // The load runs at most once per instance, and only once the view exists. mHasLoadedOnce
        // is set only when a non-null response arrives, so after a failed request a later lazyLoad
        // call tries again.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        //获取用户信息
        String res = SharePrefUitl.getStringData(context, "UserData", "");
        // The user record is saved as JSON under "UserData", and the first element of its data
        // list supplies the ID sent with the query.
        UserBean userBean = GsonUtil.jsonToBean(res, UserBean.class);
        user = userBean.getData().get(0);
        userID = user.getUserid();

        final String url = "http://203.0.113.10/task/index.php/home/task/requestMyTask2?userID=" + userID;

        new Thread() {
            @Override
            public void run() {
                // Blocking HTTP GET kept off the main thread; a null result is handled as a
                // network failure.
                final String result = HttpService.get(url);
                if (result != null){
                    //主线程
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHasLoadedOnce = true;

                            loadingDialog.cancel();
                            TaskBean taskBean = GsonUtil.jsonToBean(result, TaskBean.class);
                            if (taskBean.getCode() == 200){
                                Toast toast;

                                tasks = taskBean.getData();
                                for (int i = 0;i < tasks.size();i++){
                                    TaskBean.Task task = tasks.get(i);
                                    // Only tasks whose state string equals "3" are kept; for
                                    // example, states "1", "3", "3" give two rows.
                                    if (task.getState().equals("3")){
                                        shownTasks.add(task);
                                    }
                                }
                                // An empty filtered list still reaches initsetAdapter, so the list
                                // view gets an adapter, and a centered long toast is shown as
                                // well.
                                if (shownTasks.size() == 0){
                                    toast  = Toast.makeText(context, "没有更多的数据", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                initsetAdapter();
                            }else {
                                // A reply with a code other than 200 shows the same centered
                                // toast, and no adapter is set.
                                Toast toast  = Toast.makeText(context, "没有更多的数据", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    });
                }else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();


    }

    //适配器setadapter
    protected void initsetAdapter() {
        // The adapter gets shownTasks by reference, so later removals followed by
        // notifyDataSetChanged update the visible rows.
        onePageAdapter = new OnePageAdapter(context,shownTasks,mListener,myListener);
        listView.setAdapter(onePageAdapter);
    }

    //确定完成任务
    protected void usermakesure(String taskid, final TaskBean.Task task) {
        String data = "taskID=" + taskid;
        new Thread() {
            @Override
            public void run() {
                // Blocking form POST with only the task ID; a null result leads to the short
                // network toast.
                final String result = HttpService.requestByPost("http://203.0.113.10/task/index.php/home/task/usermakesure", data);
                if (result != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Needs parseable JSON with code 200 and the task still in shownTasks.
                            // The contains check keeps a repeated reply for the same task from
                            // broadcasting it twice. Other replies are dropped without a message.
                            if (jsonObject != null && jsonObject.optInt("code") == 200 && shownTasks.contains(task)) {
                                //有数据返回，成功后的处理
                                task.setState("4");

                                // The changed task goes by local broadcast to any receiver
                                // registered for FourFragment.action inside this app.
                                Intent intent = new Intent(FourFragment.action);
                                intent.putExtra("task", task);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                // Removes by object identity or equality, so the right row goes
                                // even if positions shifted while the request was running.
                                shownTasks.remove(task);
                                onePageAdapter.notifyDataSetChanged();

                                //把Notasks数据改变
                            }
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the launch in myListener; only RESULT_OK moves the task.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            TaskBean.Task task = shownTasks.get(post);
            task.setState("4");

            //添加一条广播，传递数据
            Intent intent = new Intent(FourFragment.action);
            intent.putExtra("task", task);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            // The int argument selects List.remove(int), so the row at the remembered index is
            // removed, not a matching object.
            shownTasks.remove(post);
            onePageAdapter.notifyDataSetChanged();
        }
    }
}
