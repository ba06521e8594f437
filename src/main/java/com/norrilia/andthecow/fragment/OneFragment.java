/*
 * Shows the signed-in user's tasks whose state is "0" in a list, loading them once from the server
 * when the fragment is both created and visible. lazyLoad reads the stored user record and fetches
 * the tasks on a background thread. It then hands the reply back to the UI thread, where the tasks
 * are filtered into shownTasks and bound through initsetAdapter. shownTasks is shared by the
 * adapter and both click listeners. One listener deletes a task on the server and removes it by
 * object; the other opens the detail screen and remembers the row so onActivityResult can drop it
 * on RESULT_OK.
 */
package com.norrilia.andthecow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 *未接任务碎片
 */
public class OneFragment extends BaseFragment {

    /**
     * Set once the view and list exist; lazyLoad does nothing before that.
     */
    private boolean isPrepared;
    /**
     * Set only after a non-null server reply, so a network failure leaves it false and a later
     * lazyLoad call tries again.
     */
    private boolean mHasLoadedOnce;
    private View view;
    private ListView listView;
    private List<TaskBean.Task> tasks=new ArrayList<>();
    /**
     * Holds only the tasks with state "0". The adapter is built over this same list, so a removal
     * here followed by notifyDataSetChanged updates the rows.
     */
    private List<TaskBean.Task> shownTasks=new ArrayList<>();
    private Context context;
    private String userID;
    private OnePageAdapter onePageAdapter;
    private UserBean.User user;
    private LoadingDialog loadingDialog;
    /**
     * Row index of the task last opened in the detail screen, read by onActivityResult.
     */
    private int post;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragmentmysendtask,null);
        context=getActivity();
        loadingDialog=new LoadingDialog(context);

        listView= (ListView) view.findViewById(R.id.myRobtask_listview);
        // Must be set before lazyLoad, which returns early while it is false.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Loads only when the view exists, the fragment is visible and no earlier load has
        // succeeded.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        loadingDialog.show();
        String res=SharePrefUitl.getStringData(context,"UserData","");
        UserBean userBean=GsonUtil.jsonToBean(res,UserBean.class);
        // Expects the stored user JSON to hold at least one user; the first one supplies the ID
        // sent to the server.
        user=userBean.getData().get(0);
        userID=user.getUserid();
        final String url="http://203.0.113.10/task/index.php/home/task/requestMyTask2?userID=" + userID;
        //创建对象
        Thread thread=new Thread(){
            @Override
            public void run() {
                // A blocking network call kept off the UI thread; views and the dialog are touched
                // only inside runOnUiThread.
                final String result= HttpService.get(url);

                if (result!=null){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHasLoadedOnce=true;
                            loadingDialog.cancel();
                            TaskBean taskBean = GsonUtil.jsonToBean(result, TaskBean.class);
                            if (taskBean.getCode()==200){
                                tasks=taskBean.getData();

                                for (int i=0;i<tasks.size();i++){
                                    TaskBean.Task task=tasks.get(i);
                                    // Only state "0" tasks are kept, so states "0", "1", "0" give
                                    // two rows.
                                    if (task.getState().equals("0")){
                                        shownTasks.add(task);
                                    }
                                }
                                // An empty filtered list still gets an adapter, so the list shows
                                // empty alongside the toast.
                                if (shownTasks.size()==0){
                                    Toast toast=Toast.makeText(context,"没有更多的数据",Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER,0,0);
                                    toast.show();
                                }

                                initsetAdapter();
                            }else {

                                // Any code other than 200 shows the same toast and binds no
                                // adapter.
                                Toast toast=Toast.makeText(context,"没有更多的数据",Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                            }

                        }
                    });
                }else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            Toast.makeText(context,"当前网络不稳定",Toast.LENGTH_SHORT).show();
                        }
                    });

                }


            }
        };thread.start();

    }

    protected void initsetAdapter() {

        // The listener order matters: the first is the cancel action, the second opens the detail
        // screen.
        onePageAdapter = new OnePageAdapter(context,shownTasks,mListener,myListener);
        listView.setAdapter(onePageAdapter);
    }
    /*取消任务
    * */
    private OnePageAdapter.MyClickListener mListener = new OnePageAdapter.MyClickListener() {
        @Override
        public void myOnClick(final int position, View v) {
           final TaskBean.Task task=shownTasks.get(position);
            // taskid is sent to the server, while the task object is kept so the exact entry can
            // be removed later even if its position has shifted.
            delTask(task.getTaskid(),task);

        }
    };
    /*
    跳到下一页
    * */
    private OnePageAdapter.MyClickListener myListener = new OnePageAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            // Saved so the result callback knows which row to remove.
            post=position;
            TaskBean.Task task=shownTasks.get(position);
            Intent intent=new Intent(context, MainMySendTaskDeatil.class);
            intent.putExtra("task",task);
            // Request code 1 is the one matched in onActivityResult.
            startActivityForResult(intent,1);
        }
    };

    /**
     * 刪除任务
     * @param task
     */
    protected void delTask(final String taskid, final TaskBean.Task task) {
        Thread thread=new Thread(){
            @Override
            public void run() {
                final String result=HttpService.delTaskByhttpClientpost("http://203.0.113.10/task/index.php/home/task/deltask",taskid);
                if (result!=null){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Removes the row only when the reply parses and its code is 200. A
                            // parse failure leaves jsonObject null and the list unchanged, with no
                            // message shown.
                            if (jsonObject != null && jsonObject.optInt("code")==200) {
                                shownTasks.remove(task);
                                onePageAdapter.notifyDataSetChanged();
                            }
                        }
                    });


                }else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"当前网络不稳定",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };thread.start();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Removes by the index saved in post, so it assumes shownTasks has not shifted since the
        // detail screen opened.
        if (requestCode==1&&resultCode==Activity.RESULT_OK){
            shownTasks.remove(post);
            onePageAdapter.notifyDataSetChanged();
        }

    }
}
