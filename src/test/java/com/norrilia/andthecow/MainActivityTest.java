/*
 * Robolectric tests for MainActivity's start-up and navigation. On start it fetches the category
 * list into the "result" preference and refreshes a logged-in user's "UserData". Its four tabs
 * show one fragment at a time. The tests also check that error replies leave both stored copies
 * unchanged and that pressing back twice exits. The exit is caught by a temporary SecurityManager
 * that turns System.exit into an exception.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.fragment.ClassesFragment;
import com.norrilia.andthecow.fragment.HomeFragment;
import com.norrilia.andthecow.fragment.MyselfFragment;
import com.norrilia.andthecow.fragment.TaskFragment;
import com.norrilia.andthecow.util.GsonUtil;
import com.norrilia.andthecow.util.SharePrefUitl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class MainActivityTest extends AppTest {

    /** Home first, the four tabs switch, the category list is cached, a logged-in user is refreshed. */
    @Test
    public void startsOnHomeCachesCategoriesAndSwitchesTabs() throws Exception {
        UserBean.User user = newUser("13800000001", false);
        logIn(user);
        // The name is changed on the server before start, so finding "王五" in UserData proves the
        // start-up refresh replaced the stored copy.
        call("User/ChangeUserInfo", "userID", user.getUserid(), "userName", "王五", "telephone", "13800000001",
                "age", "30", "sex", "男", "address", "杭州", "ID", "330102199001011234");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> SharePrefUitl.getStringData(app, "result", "").contains("\"name1\":\"代办\"")
                && SharePrefUitl.getStringData(app, "UserData", "").contains("王五"));
        UserBean.User now = GsonUtil.jsonToBean(SharePrefUitl.getStringData(app, "UserData", ""),
                UserBean.class).getData().get(0);
        // The refreshed record reports type "1".
        assertEquals("1", now.getType());
        // The sequence ends on home again to show that returning to a tab shows its existing
        // fragment.
        int[] tabs = {R.id.rb_home, R.id.rb_classes, R.id.rb_task, R.id.rb_myself, R.id.rb_home};
        Class<?>[] shown = {HomeFragment.class, ClassesFragment.class, TaskFragment.class, MyselfFragment.class,
                HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // A condition that is already true still lets pending UI work run once before the
            // fragments are checked.
            waitFor(() -> true);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only the fragment of the tab just pressed is visible; all others are hidden.
                assertEquals(f.getClass() == shown[i], f.isVisible());
            }
        }
        // Four fragments in total means going back to home reused the first one rather than adding
        // another.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
    }

    /** A refused user refresh or category list replaces neither stored copy. */
    @Test
    public void refusedRepliesReplaceNothingStored() throws Exception {
        logIn(newUser("13800000001", false));
        cacheClasses();
        String stored = SharePrefUitl.getStringData(app, "UserData", "") + SharePrefUitl.getStringData(app, "result", "");
        // The pattern matches both paths, and each answers HTTP 200 with an error code in the
        // body.
        breakPaths("requestUserInfo|requestAllClass", 200, "{\"code\":404,\"msg\":\"没有\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for two refused replies ensures both the user refresh and the category request
        // have been answered before comparing.
        waitFor(() -> brokenReplies.get() == 2);
        settle();
        assertEquals(stored, SharePrefUitl.getStringData(app, "UserData", "") + SharePrefUitl.getStringData(app, "result", ""));
    }

    /** The first back shows "再按一次退出程序", the second leaves through System.exit(0). */
    @Test
    public void backTwiceLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One ACTION_DOWN back event is reused for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press only shows the toast; the activity keeps running.
        assertFalse(activity.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so only checkExit intervenes, throwing with the exit
        // status so the test can read it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even if the assertion fails, so later tests can
            // exit normally.
            System.setSecurityManager(old);
        }
    }
}
