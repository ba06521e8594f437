/*
 * Drives the punch-card and skill-package screens under Robolectric against the test server, and
 * checks both what the screens show and what the server then holds. Each test creates and logs in
 * a user through the AppTest helpers, opens the activity, acts on its views and uses waitFor for
 * asynchronous replies before it asserts. The private helpers read state back: state gives the
 * user's duty state, skills gives the user's skill ids as a sorted set string, and openSkills and
 * box reach the checkboxes of the skill list. Failures are provoked by stopping the server or by
 * breakPaths with an error status and an HTML body.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.util.SharePrefUitl;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.TreeSet;

public class PunchSkillTest extends AppTest {

    /**
     * Takes the state field of the first row that the user-info request returns; the tests expect
     * "0" after a tv_working tap and "1" after a tv_xiaban tap.
     */
    private static String state(UserBean.User u) throws Exception {
        return rows("User/requestUserInfo", "userID", u.getUserid()).getJSONObject(0).getString("state");
    }

    /**
     * Collects every class2id of the user's skills into a TreeSet, so the result is sorted and
     * free of duplicates and can be compared as a string: ids 7, 2, 6 give "[2, 6, 7]", and no
     * skills give "[]".
     */
    private static String skills(UserBean.User u) throws Exception {
        TreeSet<Integer> ids = new TreeSet<>();
        JSONArray a = call("task/requestClassByuserID", "userID", u.getUserid()).getJSONArray("data");
        for (int i = 0; i < a.length(); i++) {
            ids.add(a.getJSONObject(i).getInt("class2id"));
        }
        return ids.toString();
    }

    /** The checkbox of skill j in group i of the skill package list (j = -1: the group's own box). */
    private static CheckBox box(MainMyKillpackage a, int i, int j) {
        ListView list = a.findViewById(R.id.class_list);
        // Asks the list adapter for row i with no view to recycle, then finds that row's grid of
        // skills.
        GridView grid = list.getAdapter().getView(i, null, list).findViewById(R.id.grapegridview);
        // When j is below zero, the group's own checkbox is looked up in the grid's parent, the
        // row layout around the grid; otherwise the grid adapter builds skill j's cell and its
        // checkbox is taken from there.
        return (j < 0 ? (android.view.View) grid.getParent() : grid.getAdapter().getView(j, null, grid))
                .findViewById(R.id.checkbox1);
    }

    private static MainMyKillpackage openSkills() {
        MainMyKillpackage a = Robolectric.buildActivity(MainMyKillpackage.class).setup().get();
        // Waits until the list has an adapter before any row is read, since the rows come from an
        // asynchronous load.
        waitFor(() -> ((ListView) a.findViewById(R.id.class_list)).getAdapter() != null);
        return a;
    }

    /** Punch card: today's weekday in red, a running clock, on duty then off duty on the server and in UserData. */
    @Test
    public void punchCardGoesOnAndOffDuty() throws Exception {
        UserBean.User u = newUser("13800000001", true);
        logIn(u);
        MainPunchCard a = Robolectric.buildActivity(MainPunchCard.class).setup().get();
        Spanned week = (Spanned) ((TextView) a.findViewById(R.id.tv_week)).getText();
        // Takes the first colour span in the weekday text; the assertion expects it to cover
        // exactly the current day's label.
        ForegroundColorSpan red = week.getSpans(0, week.length(), ForegroundColorSpan.class)[0];
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one indexes the seven labels; in the
        // GMT+8 zone a Wednesday gives 4, index 3, "WED".
        String today = "SUN MON TUE WED THU FRI STA".split(" ")[
                Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals(today, week.subSequence(week.getSpanStart(red), week.getSpanEnd(red)).toString());
        TextView clock = a.findViewById(R.id.tv_time);
        // The clock text is filled in asynchronously, so the test waits until it reads as
        // HH:MM:SS.
        waitFor(() -> clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        ImageView img = a.findViewById(R.id.img_workstate);
        String[] states = {"0", "1"};
        int[] buttons = {R.id.tv_working, R.id.tv_xiaban};
        int[] icons = {R.drawable.icon_working, R.drawable.icon_xiaban};
        // Round 0 taps tv_working and expects icon_working with state "0"; round 1 taps tv_xiaban
        // and expects icon_xiaban with state "1". Each round checks both the server and the
        // UserData preference JSON.
        for (int i = 0; i < 2; i++) {
            a.findViewById(buttons[i]).performClick();
            // Copied to a local so that the lambda below captures a fixed value rather than the
            // loop index, which is not effectively final.
            int icon = icons[i];
            waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() == icon);
            assertEquals(states[i], state(u));
            assertTrue(SharePrefUitl.getStringData(app, "UserData", "").contains("\"state\":\"" + states[i] + "\""));
        }
    }

    /** Punch card: tapping the state already held sends nothing; no server gives the network toast. */
    @Test
    public void punchCardSkipsTheHeldStateAndReportsNetworkFailure() throws Exception {
        UserBean.User u = newUser("13800000001", true);
        logIn(u);
        // Sets the server's state to "0" directly after login; after the tv_xiaban tap the server
        // must still hold "0".
        call("User/updateUserstate", "userID", u.getUserid(), "state", "0");
        MainPunchCard a = Robolectric.buildActivity(MainPunchCard.class).setup().get();
        a.findViewById(R.id.tv_xiaban).performClick();
        settle();
        assertEquals("0", state(u));
        // With the server stopped, the next tap's request cannot succeed, and the network toast is
        // expected.
        server.stop();
        a.findViewById(R.id.tv_working).performClick();
        waitFor(() -> "当前网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Leaving the punch card stops its clock. */
    @Test
    public void punchCardClockStopsWithTheScreen() throws Exception {
        logIn(newUser("13800000001", true));
        // Counts before opening, so the check depends only on the difference the screen makes.
        long before = clocks();
        ActivityController<MainPunchCard> c = Robolectric.buildActivity(MainPunchCard.class).setup();
        // Opening the screen must add exactly one thread with a MainPunchCard frame, the running
        // clock.
        waitFor(() -> clocks() == before + 1);
        // Driving the full pause, stop and destroy sequence is what must end that thread.
        c.pause().stop().destroy();
        waitFor(() -> clocks() == before);
    }

    /**
     * Counts live threads that have any stack frame whose class name equals MainPunchCard exactly;
     * frames of nested or anonymous classes carry a $ suffix and do not match.
     */
    private static long clocks() {
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace)
                .anyMatch(e -> e.getClassName().equals(MainPunchCard.class.getName()))).count();
    }

    /** Skill package: error pages on loading and saving and a failed delete end the wait with a message;
     *  with every skill unchecked, saving clears them and closes. */
    @Test
    public void skillPackageEndsTheWaitOnFailuresAndSavesNone() throws Exception {
        UserBean.User u = newUser("13800000001", true);
        logIn(u);
        // With pageFor given an empty string, the first load is expected to fail, and the test
        // checks only that the loading dialog closes.
        pageFor("");
        Robolectric.buildActivity(MainMyKillpackage.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        useStandIn();
        cacheClasses();
        // Gives the user skill 6 before the screen opens, so it starts checked.
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "6");
        MainMyKillpackage a = openSkills();
        for (String broken : new String[] {"delSkill", "addclass"}) {
            // delSkill fails with status 500, and addclass with a 200 reply whose body is an HTML
            // page; each must end in the network toast, a closed dialog and a screen that stays
            // open.
            breakPaths(broken, broken.equals("delSkill") ? 500 : 200, "<html>error</html>");
            // Cleared first so that the wait below sees this round's toast and not the previous
            // one.
            ShadowToast.reset();
            a.findViewById(R.id.tv_finish).performClick();
            waitFor(() -> "当前网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing() || a.isFinishing());
        }
        // Restores working replies and adds skill 6 again, so the final save starts from a known
        // server state.
        useStandIn();
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "6");
        // Group 1's first skill is skill 6 (保洁 in the next test); unchecking it leaves nothing
        // chosen, so the save empties the list to "[]".
        box(a, 1, 0).performClick();
        a.findViewById(R.id.tv_finish).performClick();
        waitFor(a::isFinishing);
        assertEquals("[]", skills(u));
    }

    /** Skill package: groups with the user's skills checked; the changed choice replaces the server's skills. */
    @Test
    public void skillPackageSavesTheChosenSkills() throws Exception {
        UserBean.User u = newUser("13800000001", true);
        logIn(u);
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "1");
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "6");
        MainMyKillpackage a = openSkills();
        // Nine skill groups are expected from the server's class data.
        assertEquals(9, ((ListView) a.findViewById(R.id.class_list)).getAdapter().getCount());
        // With skills 1 and 6 held, group 0's own box shows unchecked, its first skill 服务员 checked
        // and 传菜员 unchecked, and group 1's first skill 保洁 checked.
        assertEquals("餐饮 false 服务员 true 传菜员 false 保洁 true", box(a, 0, -1).getText() + " " + box(a, 0, -1).isChecked()
                + " " + box(a, 0, 0).getText() + " " + box(a, 0, 0).isChecked() + " " + box(a, 0, 1).getText() + " "
                + box(a, 0, 1).isChecked() + " " + box(a, 1, 0).getText() + " " + box(a, 1, 0).isChecked());
        // These three taps uncheck id 1, check id 2 (传菜员) and check group 1's second skill, id 7;
        // with 6 untouched, the saved set is "[2, 6, 7]".
        box(a, 0, 0).performClick();
        box(a, 0, 1).performClick();
        box(a, 1, 1).performClick();
        a.findViewById(R.id.tv_finish).performClick();
        waitFor(a::isFinishing);
        assertEquals("[2, 6, 7]", skills(u));
    }

    /** Skill package: saving untouched keeps the skills; a group's box checks all its skills. */
    @Test
    public void skillPackageKeepsUntouchedSkillsAndChecksWholeGroups() throws Exception {
        UserBean.User u = newUser("13800000001", true);
        logIn(u);
        cacheClasses();
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "6");
        MainMyKillpackage a = openSkills();
        // Saving with no change must leave the single skill 6 in place.
        a.findViewById(R.id.tv_finish).performClick();
        waitFor(a::isFinishing);
        assertEquals("[6]", skills(u));

        MainMyKillpackage b = openSkills();
        // Ticking group 2's own box checks all of its skills, including the fourth at index 3; the
        // save then adds ids 11 to 14 next to 6.
        box(b, 2, -1).performClick();
        assertTrue(box(b, 2, 3).isChecked());
        b.findViewById(R.id.tv_finish).performClick();
        waitFor(b::isFinishing);
        assertEquals("[6, 11, 12, 13, 14]", skills(u));
    }
}
