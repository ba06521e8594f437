/*
 * Checks the noble gold screen, which lists open tasks by reward, and its path to a task detail,
 * reusing HomeTest's start, list, click and text helpers. The first test takes a task from the
 * detail and expects both this list and the home hot list to drop it. The second opens the screen
 * with nothing set up beyond two posted tasks.
 */
package com.norrilia.andthecow;

import static com.norrilia.andthecow.HomeTest.click;
import static com.norrilia.andthecow.HomeTest.list;
import static com.norrilia.andthecow.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norrilia.andthecow.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NobleGoldTest extends AppTest {

    /** Noble gold lists open tasks by reward; a taken one leaves it, and the home list reloads without it. */
    @Test
    public void tasksByRewardToDetail() throws Exception {
        cacheClasses();
        UserBean.User poster = newUser("13800000001", true), taker = newUser("13800000002", true);
        postTask(poster, "6", "80", "打扫");
        postTask(poster, "1", "20", "洗碗");
        // Sets the taker's user state to 0 through the server before logging in; the take button
        // on the detail is then expected to work for this user.
        call("User/updateUserstate", "userID", taker.getUserid(), "state", "0");
        logIn(taker);
        MainActivity main = HomeTest.start();
        ListView hot = list(main, R.id.listview_hot, 2);
        main.findViewById(R.id.img_Noblegold).performClick();
        MainNobleGole noble = Robolectric.buildActivity(MainNobleGole.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView gold = list(noble, R.id.nobleglod_listview, 2);
        // The 80 task was posted first and the 20 task second, so this order shows the rewards,
        // highest first, rather than newest first.
        assertEquals("赏金  80元/次", text(gold.getChildAt(0), R.id.tv_money));
        assertEquals("赏金  20元/次", text(gold.getChildAt(1), R.id.tv_money));
        Intent open = click(noble, gold, 0);
        MainTaskDetailActivity detail = Robolectric.buildActivity(MainTaskDetailActivity.class, open).setup().get();
        assertEquals("打扫", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        detail.findViewById(R.id.bt_robTask).performClick();
        waitFor(detail::isFinishing);
        // Passes back the result code the detail actually set, so the list reloads according to
        // that result.
        shadowOf(noble).receiveResult(open, shadowOf(detail).getResultCode(), null);
        assertEquals("洗碗", text(list(noble, R.id.nobleglod_listview, 1).getChildAt(0), R.id.tv_content));
        // The home hot list, loaded earlier, must also reload down to the one remaining task.
        assertEquals("洗碗", text(list(main, R.id.listview_hot, 1).getChildAt(0), R.id.tv_content));
    }

    /** With nothing saved (no position, no category list for the colours) the screen opens and lists the tasks. */
    @Test
    public void opensWithoutSavedPosition() throws Exception {
        UserBean.User poster = newUser("13800000001", true);
        postTask(poster, "6", "80", "打扫");
        postTask(poster, "1", "20", "洗碗");
        // There is no login, no cacheClasses call and no saved position here; the rows must still
        // show in reward order, with 洗碗 second.
        MainNobleGole noble = Robolectric.buildActivity(MainNobleGole.class).setup().get();
        assertEquals("洗碗", text(list(noble, R.id.nobleglod_listview, 2).getChildAt(1), R.id.tv_content));
    }
}
