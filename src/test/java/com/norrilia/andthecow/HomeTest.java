/*
 * Robolectric tests for the home tab of MainActivity. They cover the city label taken from the
 * location and from CityListActivity, the hot task list's rows and the rules for taking a task.
 * The static helpers are shared with other test classes: start opens MainActivity, list waits
 * until a ListView has laid out an exact row count, and click taps a row and returns whatever
 * activity that started. Tasks and users are created on the test server first, and the app's
 * reactions are then observed through views, toasts, dialogs and started intents.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.util.SharePrefUitl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list once it shows the given number of rows. */
    static ListView list(Activity a, int id, int rows) {
        ListView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && list.getChildCount() == rows);
        return list;
    }

    static String text(View row, int id) {
        TextView v = row.findViewById(id);
        return v.getText().toString();
    }

    /**
     * Returns null when the tap started nothing; the tests rely on that when a toast or dialog
     * appears instead.
     */
    static Intent click(Activity a, ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The city comes from the location; a city picked in CityListActivity shows as "X市". */
    @Test
    public void cityFromLocationThenPicked() {
        MainActivity main = start();
        TextView city = main.findViewById(R.id.current_city_text);
        // The city shown before any pick comes from the location, which also stores "0571" as the
        // city code.
        waitFor(() -> "杭州市".equals(city.getText().toString()));
        assertEquals("0571", SharePrefUitl.getStringData(app, "Citycode", ""));
        String[] picked = {"北京市", "上海市"};
        // Round 0 picks the first city row (北京市) and round 1 the second (上海市).
        for (int i = 0; i < 2; i++) {
            city.performClick();
            Intent pick = shadowOf(main).getNextStartedActivity();
            CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
            ((ListView) cities.findViewById(R.id.listview)).performItemClick(null, i, i);
            assertTrue(cities.isFinishing());
            // Hands CityListActivity's result back to MainActivity, which then shows the picked
            // city.
            shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
            assertEquals(picked[i], city.getText().toString());
        }
    }

    /** Hot rows show the category colour, the icon, the reward and the distance (km, or m when near). */
    @Test
    public void hotTasksShowColourIconRewardDistance() throws Exception {
        // The category list is cached first because the rows take their names and colours from it.
        cacheClasses();
        UserBean.User poster = newUser("13800000001", true);
        postTask(poster, "1", "20", "洗碗");
        // The second task is posted with explicit coordinates and a fractional reward, so the
        // first row checks distance in metres and money with decimals.
        call("task/addTask", "userID", poster.getUserid(), "class2ID", "6", "name", "李四", "telephone",
                "13800000001", "address", "西湖", "content", "打扫", "money", "35.5",
                "latitude", "30.2741", "longitude", "120.1601");
        ListView hot = list(start(), R.id.listview_hot, 2);
        View near = hot.getChildAt(0), far = hot.getChildAt(1);
        assertEquals("安保家政", text(near, R.id.tv_name));
        assertEquals("餐饮", text(far, R.id.tv_name));
        // Each row's side strip carries its category's colour, so the two categories give
        // different RGB values.
        assertEquals(Color.rgb(30, 136, 229), ((ColorDrawable) near.findViewById(R.id.tv_vertical).getBackground()).getColor());
        assertEquals(Color.rgb(239, 108, 0), ((ColorDrawable) far.findViewById(R.id.tv_vertical).getBackground()).getColor());
        assertEquals("赏金  35.5元/次", text(near, R.id.tv_money));
        assertEquals("赏金  20元/次", text(far, R.id.tv_money));
        TextView nearDistance = near.findViewById(R.id.tv_distance), farDistance = far.findViewById(R.id.tv_distance);
        // Distance lives in the hint rather than the text and arrives later, so it is polled;
        // values under one kilometre are shown in metres, such as 480.2m.
        waitFor(() -> "距离480.2m".equals(String.valueOf(nearDistance.getHint()))
                && "距离5.8km".equals(String.valueOf(farDistance.getHint())));
        ImageView icon = far.findViewById(R.id.img_head);
        // The icon starts as icon_ziliao and the test waits until the category image replaces it.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_ziliao);
    }

    /** An on-duty reviewed user opens a hot task, takes it (RobTask) and it leaves the list. */
    @Test
    public void takeHotTask() throws Exception {
        cacheClasses();
        UserBean.User poster = newUser("13800000001", true), taker = newUser("13800000002", true);
        String taken = postTask(poster, "1", "20", "洗碗");
        postTask(poster, "6", "30", "打扫");
        // Setting state "0" puts the taker on duty, the state the last test shows a user reaching
        // after switching to work.
        call("User/updateUserstate", "userID", taker.getUserid(), "state", "0");
        logIn(taker);
        MainActivity main = start();
        // Row 1 is the 洗碗 task, category 1, reward 20, as the detail assertions confirm.
        Intent open = click(main, list(main, R.id.listview_hot, 2), 1);
        MainTaskDetailActivity detail = Robolectric.buildActivity(MainTaskDetailActivity.class, open).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("服务员", text(screen, R.id.tv_name1));
        assertEquals("洗碗", text(screen, R.id.tv_content));
        assertEquals("赏金：20元/次", text(screen, R.id.tv_shangjin));
        detail.findViewById(R.id.bt_robTask).performClick();
        waitFor(detail::isFinishing);
        // The server now lists that task first among the taker's taken tasks.
        assertEquals(taken, rows("task/requestMyRobTask", "userID", taker.getUserid()).getJSONObject(0).getString("taskid"));
        // Returning the detail screen's result to MainActivity makes the list reload without the
        // taken task.
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), null);
        assertEquals("打扫", text(list(main, R.id.listview_hot, 1).getChildAt(0), R.id.tv_content));
    }

    /** Taking a task: not logged in → login; type "0" → "你还没通过审核"; off duty → go on duty first, then the detail. */
    @Test
    public void takeTaskNeedsLoginReviewAndDuty() throws Exception {
        cacheClasses();
        postTask(newUser("13800000001", true), "1", "20", "洗碗");
        MainActivity main = start();
        ListView hot = list(main, R.id.listview_hot, 1);
        // With no one logged in, tapping a row opens the login screen.
        assertEquals(MainLoginActivity.class.getName(), click(main, hot, 0).getComponent().getClassName());
        logIn(newUser("13800000002", false));
        // The unreviewed user gets only the toast; nothing is started.
        assertNull(click(main, hot, 0));
        assertEquals("你还没通过审核", ShadowToast.getTextOfLatestToast());
        UserBean.User offDuty = newUser("13800000003", true);
        logIn(offDuty);
        // A reviewed user who is off duty gets a confirmation dialog instead of the detail screen.
        assertNull(click(main, hot, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您现在是下班，是否切换上班继续抢单？", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Switching on duty is a server call, so the detail screen starts only after its reply.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MainTaskDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", rows("User/requestUserInfo", "userID", offDuty.getUserid()).getJSONObject(0).getString("state"));
        // The new state is saved both on the server and in the cached UserData.
        assertTrue(SharePrefUitl.getStringData(app, "UserData", "").contains("\"state\":\"0\""));
    }

    /** Home: without a position the city reads "定位失败"; without the server "当前网络不稳定" and no list. */
    @Test
    public void homeWithoutPositionOrServer() {
        // Clearing the location property and stopping the server makes both the position and the
        // requests fail.
        System.clearProperty("andthecow.location");
        server.stop();
        MainActivity main = start();
        waitFor(() -> "当前网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("定位失败", ((TextView) main.findViewById(R.id.current_city_text)).getText().toString());
        // With no reply, the hot list never gets an adapter.
        assertNull(((ListView) main.findViewById(R.id.listview_hot)).getAdapter());
    }
}
