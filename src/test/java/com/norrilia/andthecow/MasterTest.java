/*
 * Drives the takers ("masters") screen and the service-case screen under Robolectric against a
 * server seeded through call(...), then reads the rendered rows back column by column. Each test
 * posts tasks from one user and has others take them. It then builds the activity and waits until
 * its list reaches the expected row count before asserting. red pulls the highlighted part of each
 * case's score text, shown finds a screen's list once it is filled, and taken posts a task and
 * hands it to a taker in one step.
 */
package com.norrilia.andthecow;

import static java.util.Arrays.asList;
import static com.norrilia.andthecow.ClassTaskTest.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.norrilia.andthecow.activity.RobTaskMasterActivity;
import com.norrilia.andthecow.activity.ServiceActivity;
import com.norrilia.andthecow.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MasterTest extends AppTest {

    /**
     * Builds every row afresh through the adapter and joins the text covered by each
     * ForegroundColorSpan in tv_score; a row with no span yields "", so an unrated case reads as
     * an empty string.
     */
    private static List<String> red(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Spanned s = (Spanned) ((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.tv_score)).getText();
            StringBuilder b = new StringBuilder();
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                b.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
            }
            out.add(b.toString());
        }
        return out;
    }

    /**
     * Returns the new task id so later calls can confirm or rate that exact task.
     */
    private static String taken(UserBean.User poster, UserBean.User taker, String class2, String money,
                                String content) throws Exception {
        String id = postTask(poster, class2, money, content);
        call("task/RobTask", "taskID", id, "userID", taker.getUserid());
        return id;
    }

    private static ListView shown(android.app.Activity a, int count) {
        ListView list = a.findViewById(R.id.lv);
        // Blocks until the adapter holds exactly count rows; asserting earlier would read a list
        // still being filled.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** Takers, most tasks first; show more lists the taker's cases, the score highlighted (none when unrated). */
    @Test
    public void mastersAndTheirServiceCases() throws Exception {
        UserBean.User poster = newUser("13900000000", true);
        UserBean.User one = newUser("13900000001", true);
        UserBean.User two = newUser("13900000002", true);
        call("skill/addclass", "userID", two.getUserid(), "class2ID", "7");
        taken(poster, one, "1", "20", "端盘子");
        // Worked counts: user two takes three tasks (t1, t2, t3) and user one takes one, so two
        // ranks first with "3" and one second with "1"; only two had class 7 added, hence "保安"
        // against "".
        String t1 = taken(poster, two, "6", "50", "扫楼道");
        String t2 = taken(poster, two, "7", "60", "看大门");
        String t3 = taken(poster, two, "6", "70", "送水");
        // t1 is rated 1 and t2 is rated 3, while t3 is confirmed but never rated; the expected
        // highlights are "好评" for 1, "一般" for 3 and "" for t3.
        call("task/usermakesure", "taskID", t1);
        call("task/addcomment", "taskID", t1, "comment", "干净", "score", "1");
        call("task/usermakesure", "taskID", t2);
        call("task/addcomment", "taskID", t2, "comment", "一般般", "score", "3");
        call("task/usermakesure", "taskID", t3);
        RobTaskMasterActivity m = Robolectric.buildActivity(RobTaskMasterActivity.class).setup().get();
        ListView masters = shown(m, 2);
        assertEquals(asList("U13900000002", "U13900000001"), column(masters, R.id.tv_name));
        assertEquals(asList("3", "1"), column(masters, R.id.tv_skillCount));
        assertEquals(asList("保安", ""), column(masters, R.id.tv_skills));
        masters.getAdapter().getView(0, null, masters).findViewById(R.id.tv_showMore).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), next.getComponent().getClassName());
        ListView cases = shown(Robolectric.buildActivity(ServiceActivity.class, next).setup().get(), 3);
        // The time is read from the server's first case row, the same case shown first on screen,
        // so the test needs no fixed clock.
        String time = rows("task/requestUserCaseByuserID", "userID", two.getUserid()).getJSONObject(0).getString("time");
        assertEquals("服务时间：" + time, column(cases, R.id.tv_time).get(0));
        // Cases run newest first: t3 送水, then t2 看大门, then t1 扫楼道.
        assertEquals(asList("服务内容：送水", "服务内容：看大门", "服务内容：扫楼道"), column(cases, R.id.tv_content));
        assertEquals(asList("服务价格：￥70", "服务价格：￥60", "服务价格：￥50"), column(cases, R.id.tv_money));
        assertEquals(asList("服务评价：", "服务评价：一般般", "服务评价：干净"), column(cases, R.id.tv_comment));
        assertEquals(asList("", "一般", "好评"), red(cases));
    }

    /** Eleven takers show as ten rows, the busiest first. */
    @Test
    public void atMostTenMasters() throws Exception {
        UserBean.User poster = newUser("13900000000", true);
        for (int i = 1; i <= 11; i++) {
            // Numbers run from 13900000011 to 13900000021; the eleventh taker also takes a second
            // task, so it alone has two and heads the ten rows shown.
            UserBean.User taker = newUser("139000000" + (10 + i), true);
            taken(poster, taker, "1", "20", "活" + i);
            if (i == 11) {
                taken(poster, taker, "1", "20", "再来");
            }
        }
        ListView masters = shown(Robolectric.buildActivity(RobTaskMasterActivity.class).setup().get(), 10);
        assertEquals("U13900000021", column(masters, R.id.tv_name).get(0));
        assertEquals("2", column(masters, R.id.tv_skillCount).get(0));
    }
}
