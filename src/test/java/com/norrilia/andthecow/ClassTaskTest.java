/*
 * Robolectric tests for the sub-category and all-task list screens. Tasks are posted straight to
 * the test server. The category list is cached in storage where a screen needs it. Each screen is
 * then built and polled until its list holds the expected number of rows. Helpers read a column of
 * row texts and open the drop-down and wait for its rows. Another starts MainClassTask under
 * category 餐饮, id 1, with a chosen sub-category. The later tests route chosen paths to refusals or
 * error pages and check what the screens and stored data do.
 */
package com.norrilia.andthecow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.util.SharePrefUitl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ClassTaskTest extends AppTest {

    /** The texts of view id in each row (also used by MasterTest and ClassesTest). */
    static List<String> column(AdapterView<?> view, int id) {
        List<String> out = new ArrayList<>();
        Adapter a = view.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built with no view to reuse, so every text comes from a fresh row; a row
            // without that id throws.
            out.add(((TextView) a.getView(i, null, view).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView menu(Activity a) {
        // Tapping onclick opens the drop-down, found as the application's latest popup window.
        a.findViewById(R.id.onclick).performClick();
        ListView menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        // The rows arrive after the popup shows, so wait for the adapter.
        waitFor(() -> menu.getAdapter() != null);
        return menu;
    }

    private static ListView loaded(Activity a, int count) {
        ListView list = a.findViewById(R.id.jobListView);
        // Polls until an adapter exists with exactly count rows; count 0 matches a loaded empty
        // list but not a list with no adapter yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private MainClassTask classTask(String class2Name, String class2ID) {
        // The category is fixed at 餐饮 with id 1; null sub-category extras open the whole category,
        // as the later tests show.
        Intent i = new Intent(app, MainClassTask.class).putExtra("className", "餐饮").putExtra("class1ID", "1")
                .putExtra("class2Name", class2Name).putExtra("class2ID", class2ID);
        return Robolectric.buildActivity(MainClassTask.class, i).setup().get();
    }

    /** A sub-category's tasks; the drop-down (全部 + sub-categories) reloads the list. */
    @Test
    public void categoryTasksFollowTheDropDown() throws Exception {
        UserBean.User poster = newUser("13800000001", true);
        postTask(poster, "1", "20", "端盘子");
        postTask(poster, "2", "30", "传菜");
        // Sub-category 6 lies outside 餐饮, so it never shows on this screen.
        postTask(poster, "6", "40", "扫地");
        // Stores the server's category list under result before the screen is built.
        cacheClasses();
        MainClassTask a = classTask("服务员", "1");
        ListView list = loaded(a, 1);
        assertEquals("餐饮", text(a, R.id.textView1));
        assertEquals("服务员", text(a, R.id.tv_value));
        assertEquals(asList("端盘子"), column(list, R.id.tv_content));
        ListView menu = menu(a);
        // 全部 comes first, then the five sub-categories of 餐饮.
        assertEquals(asList("全部", "服务员", "传菜员", "洗碗工", "外卖打包", "后厨"), column(menu, R.id.textView));
        // Position 0, 全部, lists both 餐饮 tasks, the later-posted one first; 扫地 stays out.
        menu.performItemClick(null, 0, 0);
        assertEquals(asList("传菜", "端盘子"), column(loaded(a, 2), R.id.tv_content));
        // Position 2 is 传菜员, sub-category 2, which leaves only 传菜.
        menu(a).performItemClick(null, 2, 2);
        assertEquals(asList("传菜"), column(loaded(a, 1), R.id.tv_content));
        assertEquals("传菜员", text(a, R.id.tv_value));
    }

    /** All open tasks with category and reward; picking a category lists only its tasks. */
    @Test
    public void allTasksAndTheCategoryDropDown() throws Exception {
        UserBean.User poster = newUser("13800000001", true);
        postTask(poster, "1", "20", "端盘子");
        postTask(poster, "6", "40", "扫地");
        MainAllClassTask a = Robolectric.buildActivity(MainAllClassTask.class).setup().get();
        ListView list = loaded(a, 2);
        assertEquals("全部", text(a, R.id.textView1));
        // The later-posted task comes first: 扫地 was posted after 端盘子.
        assertEquals(asList("扫地", "端盘子"), column(list, R.id.tv_content));
        assertEquals(asList("安保家政", "餐饮"), column(list, R.id.tv_name));
        // Reward rows read 赏金, two spaces, the amount, then 元/次.
        assertEquals(asList("赏金  40元/次", "赏金  20元/次"), column(list, R.id.tv_money));
        ListView menu = menu(a);
        assertEquals(asList("全部", "餐饮", "安保家政", "零售超市", "娱乐影视", "司机交通", "生活配送", "网络IT", "维修", "代办"),
                column(menu, R.id.textView));
        // Position 2 is 安保家政, the category that sub-category 6 and 扫地 belong to.
        menu.performItemClick(null, 2, 2);
        assertEquals(asList("扫地"), column(loaded(a, 1), R.id.tv_content));
        assertEquals("安保家政", text(a, R.id.tv_value));
    }

    /** Empty lists say 没有更多的数据: a category without tasks, its sub-category 医院挂号, and no tasks at all. */
    @Test
    public void emptyListsSayNoMoreData() throws Exception {
        cacheClasses();
        // No class2 extras: the whole 代办 category, id 9, which has no tasks.
        Intent i = new Intent(app, MainClassTask.class).putExtra("className", "代办").putExtra("class1ID", "9");
        MainClassTask a = Robolectric.buildActivity(MainClassTask.class, i).setup().get();
        loaded(a, 0);
        assertEquals("没有更多的数据", ShadowToast.getTextOfLatestToast());
        // Reset so the next wait sees only a toast raised after the pick.
        ShadowToast.reset();
        menu(a).performItemClick(null, 2, 2);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有更多的数据", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        loaded(Robolectric.buildActivity(MainAllClassTask.class).setup().get(), 0);
        assertEquals("没有更多的数据", ShadowToast.getTextOfLatestToast());
    }

    /** Tapping a task: log in first, 你还没通过审核, off duty → go on duty → detail; a taken task leaves the list. */
    @Test
    public void tappingATaskChecksLoginReviewAndDuty() throws Exception {
        UserBean.User poster = newUser("13800000001", true);
        String first = postTask(poster, "1", "20", "端盘子");
        postTask(poster, "2", "30", "传菜");
        cacheClasses();
        MainClassTask a = classTask(null, null);
        ListView list = loaded(a, 2);
        // Position 1 is first (端盘子), because the later-posted 传菜 is at position 0.
        list.performItemClick(null, 1, 1);
        assertEquals(MainLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // An unreviewed user is refused with a toast instead of a screen.
        logIn(newUser("13800000002", false));
        list.performItemClick(null, 1, 1);
        assertEquals("你还没通过审核", ShadowToast.getTextOfLatestToast());
        UserBean.User taker = newUser("13800000003", true);
        logIn(taker);
        list.performItemClick(null, 1, 1);
        // The reviewed taker is asked to go on duty, and confirming the dialog leads to the
        // detail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] detail = new Intent[1];
        // The array lets the lambda keep the intent it took, since getNextStartedActivity removes
        // it from the queue.
        waitFor(() -> (detail[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainTaskDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        assertEquals(first, ((TaskBean.Task) detail[0].getSerializableExtra("task")).getTaskid());
        // After the dialog is confirmed, the taker's server record shows state 0.
        assertEquals("0", rows("User/requestUserInfo", "userID", taker.getUserid()).getJSONObject(0).getString("state"));
        // An OK result from the detail drops the tapped task, leaving 传菜.
        shadowOf(a).receiveResult(detail[0], Activity.RESULT_OK, null);
        assertEquals(asList("传菜"), column(list, R.id.tv_content));
    }

    /** A failed task request ends the wait, and a pick from the drop-down then loads (a category, all tasks). */
    @Test
    public void failedTaskRequestThenAPick() throws Exception {
        postTask(newUser("13800000001", true), "2", "30", "传菜");
        cacheClasses();
        // requestTask answers 500 with an empty body; requestAllTask does not match this pattern.
        breakPaths("requestTask", 500, "");
        MainClassTask a = classTask(null, null);
        // The loading dialog closes even though the request failed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView menu = menu(a);
        // Points back at the server directly before the pick, so the reload succeeds.
        useStandIn();
        // Position 2 is 传菜员, which holds 传菜.
        menu.performItemClick(null, 2, 2);
        assertEquals(asList("传菜"), column(loaded(a, 1), R.id.tv_content));

        breakPaths("requestAllTask", 500, "");
        ShadowToast.reset();
        MainAllClassTask b = Robolectric.buildActivity(MainAllClassTask.class).setup().get();
        // A 500 on requestAllTask surfaces as the toast 当前网络不稳定.
        waitFor(() -> "当前网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
        ListView all = menu(b);
        useStandIn();
        // Position 1 is 餐饮, the category of sub-category 2.
        all.performItemClick(null, 1, 1);
        assertEquals(asList("传菜"), column(loaded(b, 1), R.id.tv_content));
    }

    /** Refusals and error pages: the stored user and category list stay as they were and the screens stay up. */
    @Test
    public void badRepliesLeaveTheStoredDataAlone() throws Exception {
        postTask(newUser("13800000001", true), "1", "20", "端盘子");
        logIn(newUser("13800000003", true));
        String user = SharePrefUitl.getStringData(app, "UserData", "");
        // requestUserInfo gets a JSON refusal with code 404 and status 200.
        breakPaths("requestUserInfo", 200, "{\"code\":404,\"msg\":\"没有这个用户\"}");
        // The refusal does not stop the task list from loading.
        loaded(classTask(null, null), 1);
        // A new front replaces the first; brokenReplies is never reset, so it counts replies from
        // both.
        pageFor("requestAllClass|requestUserInfo");
        MainAllClassTask b = Robolectric.buildActivity(MainAllClassTask.class).setup().get();
        ListView list = loaded(b, 1);
        assertEquals(asList("端盘子"), column(list, R.id.tv_content));
        // Three replaced replies in total across the two fronts.
        waitFor(() -> brokenReplies.get() == 3);
        settle();
        // Nothing cached result in this test, so it reads ""; the sum equals user only if UserData
        // is unchanged and result is still empty.
        assertEquals(user, SharePrefUitl.getStringData(app, "UserData", "") + SharePrefUitl.getStringData(app, "result", ""));

        // The duty change now gets an error page.
        pageFor("updateUserstate");
        ShadowToast.reset();
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure shows 当前网络不稳定, and no detail screen is started.
        waitFor(() -> "当前网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
