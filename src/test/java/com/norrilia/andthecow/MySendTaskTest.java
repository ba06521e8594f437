/*
 * Walks a poster's own-task screen with its five state tabs in a ViewPager, the task details and
 * the appraisal screen. Task states are set through call(...) and read back with states. tab
 * reaches a page's list through its fragment, count reports -1 until that list has an adapter, and
 * row inflates a row whose button a test then clicks. detail finds a task in the server's list and
 * opens a given detail activity with it as the "task" extra, and dial runs the call confirmation
 * and returns the dialled URI. tapBeforeReplies times taps against queued replies, so tests can
 * check that fast taps act on the tasks tapped.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.util.GsonUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MySendTaskTest extends AppTest {

    private static ListView tab(Activity a, int page) {
        ViewPager vp = a.findViewById(R.id.viewPager);
        // The page's fragment comes from getItem(page) and the list is found in its current view;
        // the tab must already have been created, or getView() has no view to search.
        return ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(page).getView()
                .findViewById(R.id.myRobtask_listview);
    }

    private static int count(ListView lv) {
        // -1 for "no adapter yet" keeps a list not yet loaded apart from an empty one, so waits on
        // == 0 do not pass early.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The text of a view in a row or an activity. */
    private static String text(Object in, int id) {
        // Takes either a row view or an activity, so one helper serves both.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The states the server holds for the poster's tasks, newest first, e.g. "2,1". */
    private static String states(UserBean.User poster) throws Exception {
        // Each state is appended in server order, with a comma before all but the first; two tasks
        // at state 2 give "2,2" and no tasks give "".
        JSONArray r = rows("task/requestMyTask2", "userID", poster.getUserid());
        String s = "";
        for (int i = 0; i < r.length(); i++) {
            s += (i == 0 ? "" : ",") + r.getJSONObject(i).getString("state");
        }
        return s;
    }

    private <T extends Activity> T detail(Class<T> c, UserBean.User poster, String taskid) throws Exception {
        JSONArray r = rows("task/requestMyTask2", "userID", poster.getUserid());
        int i = 0;
        // Assumes the task is present; otherwise getJSONObject runs past the end and throws.
        while (!r.getJSONObject(i).getString("taskid").equals(taskid)) {
            i++;
        }
        // Rebuilt as TaskBean.Task, so the activity gets the same serializable extra type that a
        // list click sends.
        TaskBean.Task t = GsonUtil.jsonToBean(r.getJSONObject(i).toString(), TaskBean.Task.class);
        return Robolectric.buildActivity(c, new Intent(app, c).putExtra("task", t)).setup().get();
    }

    /** Clicks the call icon and 是; returns the number dialled. */
    private static String dial(Activity detail) {
        detail.findViewById(R.id.img_callPhone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The call intent may not be started at once after the positive button, so the helper
        // waits for it before reading it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    /** States 0→5 on the tabs: cancel (tab 1), confirm (tab 2), done (tab 3 → 4), rate (tab 4 → 5). */
    @Test
    public void postedTasksWalkTheTabsByState() throws Exception {
        UserBean.User poster = newUser("13800000001", false);
        UserBean.User taker = newUser("13800000002", true);
        logIn(poster);
        // Rewards are 30, 40 and 50; the tab lists newest first, so row 0 is the 50 task and its
        // button cancels it.
        String a = postTask(poster, "1", "30", "擦桌子");
        String b = postTask(poster, "2", "40", "端盘子");
        postTask(poster, "3", "50", "洗碗");
        MainMysendtask act = Robolectric.buildActivity(MainMysendtask.class).setup().get();
        ListView one = tab(act, 0);
        waitFor(() -> count(one) == 3);
        assertEquals("任务赏金：￥50元/次", text(row(one, 0), R.id.tv_money));
        row(one, 0).findViewById(R.id.tv_btn).performClick();
        waitFor(() -> count(one) == 2);
        // The server list then holds two tasks, both at state 0; the cancelled task is no longer
        // in it.
        assertEquals("0,0", states(poster));

        call("task/RobTask", "taskID", a, "userID", taker.getUserid());
        call("task/RobTask", "taskID", b, "userID", taker.getUserid());
        act.findViewById(R.id.tab_two).performClick();
        ListView two = tab(act, 1);
        waitFor(() -> count(two) == 2);
        // Row 1 is task a, whose button reads 确定; confirming both rows empties tab 2 and moves
        // both tasks to state 2.
        assertEquals("确定", text(row(two, 1), R.id.tv_btn));
        row(two, 0).findViewById(R.id.tv_btn).performClick();
        waitFor(() -> count(two) == 1);
        row(two, 0).findViewById(R.id.tv_btn).performClick();
        waitFor(() -> count(two) == 0);
        assertEquals("2,2", states(poster));

        call("task/ChangeTaskState", "taskID", a, "state", "3");
        call("task/ChangeTaskState", "taskID", b, "state", "3");
        // Tabs 5 and 4 are opened and seen empty before the tasks reach them, so their lists have
        // adapters and later counts are real numbers rather than -1.
        act.findViewById(R.id.tab_fiver).performClick();
        act.findViewById(R.id.tab_four).performClick();
        ListView four = tab(act, 3);
        ListView five = tab(act, 4);
        waitFor(() -> count(four) == 0 && count(five) == 0);
        act.findViewById(R.id.tab_fiver).performClick();
        act.findViewById(R.id.tab_four).performClick();
        act.findViewById(R.id.tab_three).performClick();
        ListView three = tab(act, 2);
        waitFor(() -> count(three) == 2);
        // Marking a task done on tab 3 moves it to tab 4 without reopening that tab: four is
        // asserted at 2 with no further wait.
        row(three, 0).findViewById(R.id.tv_btn).performClick();
        waitFor(() -> count(three) == 1);
        row(three, 0).findViewById(R.id.tv_btn).performClick();
        waitFor(() -> count(three) == 0);
        assertEquals(2, count(four));
        assertEquals("4,4", states(poster));
        assertEquals("评价", text(row(four, 0), R.id.tv_btn));

        // Each pass rates the current row 0 of tab 4, waits for the appraisal to finish, then
        // hands its RESULT_OK back so the screen moves that task to tab 5.
        for (int i = 0; i < 2; i++) {
            row(four, 0).findViewById(R.id.tv_btn).performClick();
            Intent rate = shadowOf(act).getNextStartedActivity();
            Activity ap = Robolectric.buildActivity(MainAppraiseActivity.class, rate).setup().get();
            ap.findViewById(R.id.rabt_one).performClick();
            ((EditText) ap.findViewById(R.id.et_appraise)).setText("好");
            ap.findViewById(R.id.bt_submit).performClick();
            waitFor(ap::isFinishing);
            shadowOf(act).receiveResult(rate, Activity.RESULT_OK, null);
        }
        assertEquals(2, count(five));
        assertEquals(0, count(four));
        assertEquals("5,5", states(poster));
        // Row 1 of tab 5 is the older task a, and the finish detail must receive that task's id.
        row(five, 1).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(MainMySendTaskFinishDeatil.class.getName(), open.getComponent().getClassName());
        assertEquals(a, ((TaskBean.Task) open.getSerializableExtra("task")).getTaskid());
    }

    /** Taps the action buttons of these rows, each once the reply to the tap before is waiting on the main looper. */
    private static void tapBeforeReplies(ListView lv, int... rows) throws Exception {
        for (int r : rows) {
            row(lv, r).findViewById(R.id.tv_btn).performClick();
            // Allows up to 10 seconds per tap; the loop ends once the main looper has a queued
            // message, the reply to that tap, without running it, so the next tap still sees the
            // old rows.
            long deadline = System.currentTimeMillis() + 10000;
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
            }
        }
    }

    /** Rows tapped before the replies come back (cancel on tab 1, confirm twice on tab 2, done on tab 3, twice on
     *  one row) change their own tasks and no others; tab 1 with its view rebuilt leaves no loading dialog. */
    @Test
    public void tabsActOnTheTappedTasks() throws Exception {
        UserBean.User poster = newUser("13800000001", false);
        UserBean.User taker = newUser("13800000002", true);
        logIn(poster);
        // Nine tasks with rewards 10 to 18: tasks 0-2 stay open (tab 1), 3-5 are taken (tab 2),
        // and 6-8 are taken and set to state 3 (tab 3).
        for (int i = 0; i < 9; i++) {
            String id = postTask(poster, "1", String.valueOf(10 + i), "任务" + i);
            if (i >= 3) {
                call("task/RobTask", "taskID", id, "userID", taker.getUserid());
            }
            if (i >= 6) {
                call("task/ChangeTaskState", "taskID", id, "state", "3");
            }
        }
        MainMysendtask act = Robolectric.buildActivity(MainMysendtask.class).setup().get();
        ListView one = tab(act, 0);
        waitFor(() -> count(one) == 3);
        // Newest first, rows 0 and 1 are the 12 and 11 tasks; cancelling them leaves only 10.
        tapBeforeReplies(one, 0, 1);
        waitFor(() -> count(one) == 1);
        assertEquals("任务赏金：￥10元/次", text(row(one, 0), R.id.tv_money));
        act.findViewById(R.id.tab_two).performClick();
        ListView two = tab(act, 1);
        waitFor(() -> count(two) == 3);
        // Row 0, the 15 task, is tapped twice before its reply; only that task may change, leaving
        // 14 and 13 with 14 on top.
        tapBeforeReplies(two, 0, 0);
        waitFor(() -> count(two) == 2);
        settle();
        assertEquals("2|任务赏金：￥14元/次", count(two) + "|" + text(row(two, 0), R.id.tv_money));
        act.findViewById(R.id.tab_four).performClick();
        ListView four = tab(act, 3);
        // Tab 4 is loaded empty here, before tab 3's taps, so its count later reflects the tasks
        // moved to it.
        waitFor(() -> count(four) == 0);
        act.findViewById(R.id.tab_fiver).performClick();
        act.findViewById(R.id.tab_four).performClick();
        act.findViewById(R.id.tab_three).performClick();
        ListView three = tab(act, 2);
        waitFor(() -> count(three) == 3);
        // Rows 0, 0 and 1 hit 18 twice and 17 once, leaving 16 on tab 3 and moving two tasks to
        // tab 4.
        tapBeforeReplies(three, 0, 0, 1);
        waitFor(() -> count(three) == 1);
        settle();
        assertEquals("任务赏金：￥16元/次|2", text(row(three, 0), R.id.tv_money) + "|" + count(four));

        Fragment first = ((FragmentStatePagerAdapter) ((ViewPager) act.findViewById(R.id.viewPager)).getAdapter())
                .getItem(0);
        // Detaching and reattaching with commitNow rebuilds tab 1's view at once; afterwards the
        // latest dialog must not be showing.
        act.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        act.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Details dial the taker's phone (not the poster's), open his résumé, confirm him (tab 2). */
    @Test
    public void detailsCallTheTakerShowHisResumeAndConfirm() throws Exception {
        UserBean.User poster = newUser("13800000001", true);
        UserBean.User t1 = newUser("13800000002", true);
        UserBean.User t2 = newUser("13800000003", true);
        logIn(poster);
        String a = postTask(poster, "1", "30", "擦桌子");
        call("task/RobTask", "taskID", a, "userID", t1.getUserid());
        // The second task, taken by t2, is newer and so sits at row 0 on tab 2; its detail must
        // show and dial t2's number, 13800000003.
        call("task/RobTask", "taskID", postTask(poster, "2", "40", "端盘子"), "userID", t2.getUserid());
        MainMysendtask act = Robolectric.buildActivity(MainMysendtask.class).setup().get();
        act.findViewById(R.id.tab_two).performClick();
        ListView two = tab(act, 1);
        waitFor(() -> count(two) == 2);
        row(two, 0).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(MainMySendTaskDeatil.class, open).setup().get();
        assertEquals("13800000003", text(detail, R.id.tv_userphone));
        assertEquals("tel:13800000003", dial(detail));
        detail.findViewById(R.id.bt_lookuserinfo).performClick();
        Activity resume = Robolectric.buildActivity(MainOtherResume.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The résumé fills its name field only once loaded, so the test waits for U13800000003.
        waitFor(() -> text(resume, R.id.et_userName).equals("U13800000003"));
        detail.findViewById(R.id.btn_Submit).performClick();
        waitFor(detail::isFinishing);
        // Hands the detail's result back so the tab drops the confirmed row; in server order,
        // newest first, the states then read "2,1".
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(1, count(two));
        assertEquals("2,1", states(poster));

        call("task/usermakesure", "taskID", a);
        call("task/addcomment", "taskID", a, "comment", "很好", "score", "1");
        // Task a is confirmed and rated through call, and the finish detail opened straight from
        // the server row must show the comment and dial t1, the taker, not the poster.
        Activity done = detail(MainMySendTaskFinishDeatil.class, poster, a);
        assertEquals("很好", text(done, R.id.tv_comment));
        assertEquals("tel:13800000002", dial(done));
    }

    /** Detail labels and money by state, cancel there; appraisal needs a score and a text. */
    @Test
    public void detailAndAppraisalFollowTheState() throws Exception {
        UserBean.User poster = newUser("13800000001", true);
        UserBean.User taker = newUser("13800000003", true);
        logIn(poster);
        String a = postTask(poster, "1", "30", "擦桌子");
        String b = postTask(poster, "2", "40", "端盘子");
        // A state-0 task with no taker shows the label 取消, money with "/次", no phone and no call
        // icon.
        Activity open = detail(MainMySendTaskDeatil.class, poster, a);
        assertEquals("取消", text(open, R.id.btn_Submit));
        assertEquals("￥30元/次", text(open, R.id.tv_money));
        assertEquals("暂无信息", text(open, R.id.tv_userphone));
        assertEquals(View.GONE, open.findViewById(R.id.img_callPhone).getVisibility());
        open.findViewById(R.id.btn_Submit).performClick();
        waitFor(open::isFinishing);
        // Cancelling from the detail leaves only b on the server list, at state 0.
        assertEquals("0", states(poster));

        call("task/RobTask", "taskID", b, "userID", taker.getUserid());
        call("task/usermakesure", "taskID", b);
        // After b is taken and confirmed, the same detail shows 评价, the money without "/次" and the
        // taker's name.
        Activity rate = detail(MainMySendTaskDeatil.class, poster, b);
        assertEquals("评价", text(rate, R.id.btn_Submit));
        assertEquals("￥40元", text(rate, R.id.tv_money));
        assertEquals("U13800000003", text(rate, R.id.tv_username));
        rate.findViewById(R.id.btn_Submit).performClick();
        Activity ap = Robolectric.buildActivity(MainAppraiseActivity.class,
                shadowOf(rate).getNextStartedActivity()).setup().get();
        // Submit is refused in order, first without a score and then with a score but no text,
        // each time with its own toast.
        ap.findViewById(R.id.bt_submit).performClick();
        assertEquals("请您为本次服务打分", ShadowToast.getTextOfLatestToast());
        ap.findViewById(R.id.rabt_two).performClick();
        ap.findViewById(R.id.bt_submit).performClick();
        assertEquals("请您为本次服务写点内容", ShadowToast.getTextOfLatestToast());
        // With pageFor("addcomment") in place, the submit must leave the appraisal open and the
        // task at state 4.
        pageFor("addcomment");
        ((EditText) ap.findViewById(R.id.et_appraise)).setText("好");
        ap.findViewById(R.id.bt_submit).performClick();
        settle();
        assertFalse(ap.isFinishing());
        assertEquals("4", states(poster));

        // Jumping straight to state 5 with no comment makes the finish detail show its
        // placeholders and the money with "/次".
        call("task/ChangeTaskState", "taskID", b, "state", "5");
        Activity fin = detail(MainMySendTaskFinishDeatil.class, poster, b);
        assertEquals("暂无评分", text(fin, R.id.tv_score));
        assertEquals("暂无评论", text(fin, R.id.tv_comment));
        assertEquals("￥40元/次", text(fin, R.id.tv_money));
    }
}
