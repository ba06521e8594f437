/*
 * Checks the taker's own-task screen, whose ViewPager holds three lists split by task state, and
 * the task detail it opens. Tasks are seeded and moved between states through call(...). page and
 * count read a page's list and return null and -1 until the pager has its three children, so
 * waiting on count(act, 2) >= 0 marks the point when all pages exist. taken and holds look a task
 * up in the server's list for the taker, so the tests can wait for a state change the screen sent.
 * detail turns such a server row into the bean the detail screen expects and returns its root
 * view.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrilia.andthecow.activity.MyRobTaskActivity;
import com.norrilia.andthecow.activity.RobTaskDetailActivity;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.domain.MyRobTaskData;
import com.norrilia.andthecow.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyRobTaskTest extends AppTest {

    /** The list of page i: 0 state 1, 1 state 2, 2 states 4/5. */
    private static ListView page(Activity a, int i) {
        ViewGroup vp = a.findViewById(R.id.vp);
        // Fewer than three children means the pages are not built yet; callers treat that null as
        // "not ready".
        return vp.getChildCount() < 3 ? null : (ListView) vp.getChildAt(i).findViewById(R.id.lv);
    }

    private static int count(Activity a, int i) {
        // -1 keeps "not built" apart from an empty page, which reports 0.
        return page(a, i) == null ? -1 : page(a, i).getAdapter().getCount();
    }

    private static View row(Activity a, int i, int r) {
        // Inflates a fresh row view on each call, so a click on it acts on the adapter's current
        // item at that position.
        return page(a, i).getAdapter().getView(r, null, page(a, i));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Scans for the matching taskid; if none matches, getJSONObject runs past the end and throws a
     * JSONException rather than returning null.
     */
    private static JSONObject taken(UserBean.User taker, String taskid) throws Exception {
        JSONArray r = rows("task/requestMyRobTask", "userID", taker.getUserid());
        int i = 0;
        while (!r.getJSONObject(i).getString("taskid").equals(taskid)) {
            i++;
        }
        return r.getJSONObject(i);
    }

    /**
     * Any exception, such as a missing task, becomes an AssertionError, an unchecked error, so the
     * check can sit inside a lambda.
     */
    private static boolean holds(UserBean.User taker, String taskid, String state) {
        try {
            return taken(taker, taskid).getString("state").equals(state);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the ids unchanged, so the posts can be written inline and still be indexed
     * afterwards.
     */
    private static String[] robAll(UserBean.User taker, String... ids) throws Exception {
        for (String id : ids) {
            call("task/RobTask", "taskID", id, "userID", taker.getUserid());
        }
        return ids;
    }

    /** Three pages by state (1, 2, 4/5); the row button posts state 2 (to page 2), then 3 (off the pages). */
    @Test
    public void takenTasksShowByStateAndTheButtonChangesIt() throws Exception {
        UserBean.User poster = newUser("13800000001", true);
        UserBean.User taker = newUser("13800000002", true);
        String[] t = robAll(taker, postTask(poster, "1", "30", "擦桌子"), postTask(poster, "2", "40", "端盘子"),
                postTask(poster, "3", "50", "洗碗"), postTask(poster, "4", "60", "打包"),
                postTask(poster, "5", "70", "送餐"));
        // Seeds each bucket: t[0] and t[1] stay taken (page 0), t[2] goes to state 2 (page 1),
        // t[3] is confirmed (page 2), and t[4] at state 3 appears on no page.
        call("task/ChangeTaskState", "taskID", t[2], "state", "2");
        call("task/usermakesure", "taskID", t[3]);
        call("task/ChangeTaskState", "taskID", t[4], "state", "3");
        logIn(taker);
        MyRobTaskActivity act = Robolectric.buildActivity(MyRobTaskActivity.class).setup().get();
        waitFor(() -> count(act, 2) >= 0);
        assertEquals(2, count(act, 0));
        assertEquals(1, count(act, 1));
        assertEquals(1, count(act, 2));
        View first = row(act, 0, 0);
        assertEquals("任务内容：端盘子", text(first, R.id.tv_content));
        // Worked fee: the task pays 40 and the row shows 36.00, which is the reward less a tenth
        // (4).
        assertEquals("任务赏金： ￥36.00元/次", text(first, R.id.tv_money));
        assertEquals(View.GONE, row(act, 2, 0).findViewById(R.id.tv_btn).getVisibility());

        // The page counts change right after the click, before the server confirms, so the holds
        // waits check the posted state separately.
        first.findViewById(R.id.tv_btn).performClick();
        assertEquals(1, count(act, 0));
        assertEquals(2, count(act, 1));
        waitFor(() -> holds(taker, t[1], "2"));
        // Page 1 now lists t[2] first and then t[1], so the two clicks on row 0 finish t[2] and
        // then t[1].
        row(act, 1, 0).findViewById(R.id.tv_btn).performClick();
        assertEquals(1, count(act, 1));
        waitFor(() -> holds(taker, t[2], "3"));
        row(act, 1, 0).findViewById(R.id.tv_btn).performClick();
        assertEquals(0, count(act, 1));
        waitFor(() -> holds(taker, t[1], "3"));
        // rb2 must switch the pager to its third page, index 2.
        act.findViewById(R.id.rb2).performClick();
        assertEquals(2, ((ViewPager) act.findViewById(R.id.vp)).getCurrentItem());
    }

    /** A row opens the detail, which dials the poster's contact and finishes the task (state 3). */
    @Test
    public void detailCallsThePosterAndFinishes() throws Exception {
        UserBean.User p1 = newUser("13800000001", true);
        UserBean.User p2 = newUser("13800000004", true);
        UserBean.User taker = newUser("13800000002", true);
        // Both tasks go to state 2, so both rows sit on page 1; row 0 is the newer t[1] from p2
        // (13800000004) and row 1 is t[0] from p1 (13800000001), hence the alternating phone
        // numbers.
        String[] t = robAll(taker, postTask(p1, "1", "30", "擦桌子"), postTask(p2, "2", "40", "端盘子"));
        for (String id : t) {
            call("task/ChangeTaskState", "taskID", id, "state", "2");
        }
        logIn(taker);
        MyRobTaskActivity act = Robolectric.buildActivity(MyRobTaskActivity.class).setup().get();
        waitFor(() -> count(act, 1) == 2);
        // After the loop these hold the intent and the detail of row 1, task t[0], which the
        // finish button then acts on.
        Intent open = null;
        Activity detail = null;
        for (int i = 0; i < 2; i++) {
            row(act, 1, i).performClick();
            open = shadowOf(act).getNextStartedActivity();
            detail = Robolectric.buildActivity(RobTaskDetailActivity.class, open).setup().get();
            String phone = i == 0 ? "13800000004" : "13800000001";
            assertEquals("联系方式：" + phone, text(detail.getWindow().getDecorView(), R.id.tv_tel));
            detail.findViewById(R.id.img_callPhone).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Activity d = detail;
            // The dial intent may not be started at once after the dialog's positive button, so
            // the test waits for it before reading it.
            waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
            assertEquals("tel:" + phone, shadowOf(detail).getNextStartedActivity().getData().toString());
        }
        detail.findViewById(R.id.tv_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        waitFor(() -> holds(taker, t[0], "3"));
        // Delivers the detail's RESULT_OK back to the list so that it drops the finished task,
        // leaving only 端盘子.
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, null);
        waitFor(() -> count(act, 1) == 1);
        assertEquals("任务内容：端盘子", text(row(act, 1, 0), R.id.tv_content));
    }

    /** The detail's fee (0.1) and the parts by state: a rated task shows its comment and score, no button. */
    @Test
    public void detailFeeAndPartsFollowTheState() throws Exception {
        UserBean.User poster = newUser("13800000001", true);
        UserBean.User taker = newUser("13800000002", true);
        String[] t = robAll(taker, postTask(poster, "1", "30", "擦桌子"), postTask(poster, "2", "45", "端盘子"),
                postTask(poster, "3", "50", "洗碗"));
        // t[0] stays taken, t[1] is confirmed and rated 2, and t[2] goes straight to state 5 with
        // no comment.
        call("task/usermakesure", "taskID", t[1]);
        call("task/addcomment", "taskID", t[1], "comment", "很好", "score", "2");
        call("task/ChangeTaskState", "taskID", t[2], "state", "5");
        View taken = detail(taken(taker, t[0]));
        // The fee is one tenth of the reward: 30 gives 3.00 and 45 gives 4.50.
        assertEquals("任务赏金： ￥30元/次（手续费￥3.00）", text(taken, R.id.tv_money));
        assertEquals(View.GONE, taken.findViewById(R.id.ll4).getVisibility());
        assertEquals(View.VISIBLE, taken.findViewById(R.id.tv_btn).getVisibility());
        View rated = detail(taken(taker, t[1]));
        assertEquals("任务赏金： ￥45元/次（手续费￥4.50）", text(rated, R.id.tv_money));
        assertEquals("很好", text(rated, R.id.tv_comment));
        Spanned score = (Spanned) ((TextView) rated.findViewById(R.id.tv_score)).getText();
        assertEquals("好评/差评/一般", score.toString());
        // Score 2 picks the second label: "好评/" is three characters long, so the highlighted 差评
        // starts at index 3.
        assertEquals(3, score.getSpanStart(score.getSpans(0, 8, ForegroundColorSpan.class)[0]));
        assertEquals(View.GONE, rated.findViewById(R.id.tv_btn).getVisibility());
        assertEquals("暂无评价", text(detail(taken(taker, t[2])), R.id.tv_comment));
    }

    private View detail(JSONObject row) {
        // Round-trips the server row through the list's bean type, so the detail receives an
        // "item" extra of the same type the list passes.
        MyRobTaskData.DataBean item = GsonUtil.jsonToBean(row.toString(), MyRobTaskData.DataBean.class);
        return Robolectric.buildActivity(RobTaskDetailActivity.class,
                new Intent(app, RobTaskDetailActivity.class).putExtra("item", item)).setup().get()
                .getWindow().getDecorView();
    }
}
