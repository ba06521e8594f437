/*
 * Shows the current user's tasks whose state is "5" in a list, and keeps adding tasks that arrive
 * by local broadcast. lazyLoad does one of two jobs. While the view is not prepared, not visible
 * or already loaded, it replaces the registered FiverFragmentReceiver. Otherwise it reads the
 * stored user, fetches that user's tasks on a background thread and applies the reply on the UI
 * thread. shownTasks is shared by the adapter, the row click listener and the receiver, and the
 * receiver adds to it only after a completed fetch sets mHasLoadedOnce.
 */
package com.norrilia.andthecow.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.norrilia.andthecow.MainMySendTaskFinishDeatil;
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

public class FiverFragment extends BaseFragment {
   /**
    * The single receiver instance that lazyLoad swaps out and onDestroy unregisters; it stays null
    * until the first branch of lazyLoad runs.
    */
   private BroadcastReceiver receiver;
    private Context context;
    private View view;
    private ListView listView;
    /**
     * Set in onCreateView just before lazyLoad is called, so a fetch cannot start before listView
     * has been found.
     */
    private boolean isPrepared;
    /**
     * Becomes true on the UI thread once any non-null reply is handled, whatever its code; from
     * then on lazyLoad only re-registers the receiver.
     */
    private boolean mHasLoadedOnce;
    private List<TaskBean.Task> tasks = new ArrayList<>();
    /**
     * Rows behind the adapter; the adapter is built over this list, and later additions appear
     * after notifyDataSetChanged or a new adapter.
     */
    private List<TaskBean.Task> shownTasks = new ArrayList<>();
    private OnePageAdapter onePageAdapter;
    private UserBean.User user;
    private String userID;
    private LoadingDialog loadingDialog;
    private LocalBroadcastManager broadcastManager;
    /**
     * Action the receiver is registered for; onReceive reads a TaskBean.Task from the "task" extra
     * of intents carrying it.
     */
    public static final String ACTION="com.norrilia.data_newadd";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmentmysendtask, null);
        context = getActivity();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        listView = (ListView) view.findViewById(R.id.myRobtask_listview);
        isPrepared=true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from BaseFragment. The fetch runs only when the view exists, the
        // fragment is visible and nothing has loaded yet; every other call takes this branch.
        if (!isPrepared || !isVisible ||mHasLoadedOnce ) {
            // Unregistering first keeps at most one FiverFragmentReceiver attached, so repeated
            // calls do not add a broadcast task twice.
            broadcastManager.unregisterReceiver(receiver);//每次只留一个接收者
            receiver = new FiverFragmentReceiver();
            IntentFilter filter=new IntentFilter(ACTION);
            broadcastManager.registerReceiver(receiver,filter);//接收广播
        }else{
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            // Emptied before refilling, so the state filter below starts from no rows.
            shownTasks.clear();
            String res = SharePrefUitl.getStringData(context, "UserData", "");

            UserBean userBean = GsonUtil.jsonToBean(res, UserBean.class);
            // The stored user JSON must hold at least one entry in data; the first entry is taken
            // as the current user.
            user = userBean.getData().get(0);
            userID = user.getUserid();
            final String url = "http://203.0.113.10/task/index.php/home/task/requestMyTask2?userID="+ userID;
            new Thread() {
                @Override
                public void run() {
                    final String result = HttpService.get(url);
                    // A null reply counts as a network failure. The dialog closes, a short toast
                    // appears, and mHasLoadedOnce stays false, so a later lazyLoad can retry.
                    if (result != null) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mHasLoadedOnce = true;
                                loadingDialog.cancel();
                                TaskBean taskBean = GsonUtil.jsonToBean(result, TaskBean.class);
                                // Only code 200 fills the list. Any other code shows the centered
                                // toast and sets no adapter, so onePageAdapter stays null.
                                if (taskBean.getCode() == 200) {
                                    tasks = taskBean.getData();
                                    for (int i = 0; i < tasks.size(); i++) {
                                        TaskBean.Task task = tasks.get(i);
                                        // Keeps tasks in state "5" only; a reply with states "3",
                                        // "5", "5" yields two rows.
                                        if (task.getState().equals("5")) {
                                            shownTasks.add(task);
                                        }
                                    }
                                    // An empty result still shows the toast and then sets an
                                    // adapter, so the list is bound even with no rows.
                                    if (shownTasks.size() == 0) {
                                        Toast toast  = Toast.makeText(context, "没有更多的数据", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    initsetAdapter();
                                } else {
                                    Toast toast = Toast.makeText(context, "没有更多的数据", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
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

    }

    private OnePageAdapter.MyClickListener myListener=new OnePageAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            // position indexes shownTasks, the same list the adapter displays; the task travels as
            // the "task" extra to the detail screen.
            TaskBean.Task task = shownTasks.get(position);
            Intent intent = new Intent(context, MainMySendTaskFinishDeatil.class);
            intent.putExtra("task", task);
            startActivity(intent);
        }
    };

//初始化adpter
    private void initsetAdapter() {
        // A new adapter over shownTasks and myListener is built each time this runs.
        onePageAdapter=new OnePageAdapter(context,shownTasks,myListener);
        listView.setAdapter(onePageAdapter);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver last registered by lazyLoad.
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    //定义接收者，接收【我发布的任务】的增加广播
    class FiverFragmentReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收数据
            if(mHasLoadedOnce){//已经加载过一次
                // An empty list may have no adapter yet, because a non-200 reply never creates
                // one, so a new adapter is set; otherwise the existing adapter is told the data
                // changed.
                if (shownTasks.size()==0){
                    // The extra is cast to TaskBean.Task, so the broadcast must carry that
                    // serializable type under "task".
                    TaskBean.Task task = (TaskBean.Task) intent.getSerializableExtra("task");
                    shownTasks.add(task);
                    initsetAdapter();
                }else{
                    TaskBean.Task task = (TaskBean.Task) intent.getSerializableExtra("task");
                    shownTasks.add(task);
                    onePageAdapter.notifyDataSetChanged();
                }
            }

        }
    }
}
