/*
 * Robolectric tests for the categories screen, reached either through MainActivity's classes tab
 * or by hosting ClassesFragment alone in a bare FragmentActivity. Each test waits for the panels
 * to fill and then compares each panel's title, English name and colour with the category rows the
 * test server returns. It also checks that a panel folds out a grid of sub-categories and that
 * picking one starts MainClassTask with the chosen ids. The helpers resolve numbered view ids by
 * reflection and find the fragment's root view. Caching is checked through the shared preference
 * key "result".
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norrilia.andthecow.fragment.ClassesFragment;
import com.norrilia.andthecow.url.Mypath;
import com.norrilia.andthecow.util.SharePrefUitl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassesTest extends AppTest {

    /**
     * The first panel's views carry the bare name and later ones a numeric suffix, so
     * ("textview_title", 3) reads R.id.textview_title3 while ("textview_title", 0) reads
     * R.id.textview_title; an unknown name throws NoSuchFieldException.
     */
    private static int id(String name, int i) throws Exception {
        return R.id.class.getField(i == 0 ? name : name + i).getInt(null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null until a ClassesFragment has created its view, which is why callers poll it
     * inside waitFor rather than reading it once.
     */
    private static View panels(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassesFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** Nine coloured panels with English names; a panel folds out its sub-categories, which open MainClassTask. */
    @Test
    public void categoriesTabOpensSubCategoryTasks() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_classes).performClick();
        // Waiting on the ninth title (index 8) means every panel has been filled, not just the
        // first.
        waitFor(() -> panels(a) != null && !text(panels(a), R.id.textview_title8).isEmpty());
        View root = panels(a);
        // Rows are keyed by name1 so each panel can be matched to its row whatever order the
        // server sends them in.
        Map<String, JSONObject> byName = new HashMap<>();
        JSONArray all = rows("task/requestAllClass");
        for (int j = 0; j < all.length(); j++) {
            byName.put(all.getJSONObject(j).getString("name1"), all.getJSONObject(j));
        }
        Set<String> shown = new HashSet<>();
        int housekeeping = -1;
        for (int i = 0; i < 9; i++) {
            // A title missing from the server list leaves row null, and the next line then fails
            // the test with a NullPointerException.
            JSONObject row = byName.get(text(root, id("textview_title", i)));
            shown.add(row.getString("name1"));
            // Remembers the panel whose category id is "2"; the fold-out checks below use that
            // panel.
            housekeeping = row.getString("class1id").equals("2") ? i : housekeeping;
            assertEquals(row.getString("englishname"), text(root, id("textview", i)));
            assertEquals(Color.rgb(row.getInt("r"), row.getInt("g"), row.getInt("b")),
                    ((ColorDrawable) root.findViewById(id("layout_title", i)).getBackground()).getColor());
        }
        // Nine distinct names prove that no category is shown twice.
        assertEquals(9, shown.size());
        View bar = root.findViewById(id("layout_title", housekeeping));
        View fold = root.findViewById(id("expandView", housekeeping));
        assertEquals(View.GONE, fold.getVisibility());
        bar.performClick();
        assertEquals(View.VISIBLE, fold.getVisibility());
        GridView grid = fold.findViewById(R.id.gridview);
        assertEquals(List.of("保洁", "保安", "保姆", "钟点工", "月嫂"), ClassTaskTest.column(grid, R.id.tv_class2name));
        // Position 2 is the third sub-category, "保姆", which is what the extras below expect.
        grid.performItemClick(null, 2, 2);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MainClassTask.class.getName(), open.getComponent().getClassName());
        assertEquals("安保家政", open.getStringExtra("className"));
        assertEquals("2", open.getStringExtra("class1ID"));
        assertEquals("保姆", open.getStringExtra("class2Name"));
        assertEquals("8", open.getStringExtra("class2ID"));
        // A second click on the same bar folds the grid away again.
        bar.performClick();
        assertEquals(View.GONE, fold.getVisibility());
    }

    /** Hosted alone: no server → 当前网络不稳定; with the server it fills the panels and caches the list. */
    @Test
    public void aloneItLoadsAndCachesTheCategories() throws Exception {
        // Port 1 on loopback has no listener, so the category request fails.
        System.setProperty(Mypath.SERVER_SETTING, "http://127.0.0.1:1");
        FragmentActivity off = host();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前网络不稳定", ShadowToast.getTextOfLatestToast());
        // The failed load leaves even the first panel blank.
        assertEquals("", text(panels(off), R.id.textview_title));
        System.setProperty(Mypath.SERVER_SETTING, "http://127.0.0.1:" + server.port());
        FragmentActivity on = host();
        waitFor(() -> !text(panels(on), R.id.textview_title8).isEmpty());
        // A successful load writes the reply, including its English names, into the "result"
        // preference.
        assertTrue(SharePrefUitl.getStringData(app, "result", "").contains("Housekeeping"));
    }

    /** Hosted alone: a refused list is not cached, so the next visit asks again; a list of fewer than nine
     *  categories fills that many panels. */
    @Test
    public void refusedListsAreAskedAgainAndShortListsFillTheirPanels() throws Exception {
        // The server answers with HTTP 200 but an error code in the body, so only the body marks
        // it as refused.
        breakPaths("requestAllClass", 200, "{\"code\":500,\"msg\":\"服务器忙\"}");
        host();
        // settle lets the refused reply's callbacks finish before the next host is built.
        waitFor(() -> brokenReplies.get() == 1);
        settle();
        useStandIn();
        FragmentActivity again = host();
        // All nine panels filling on this second visit shows that the refused reply was never
        // stored as the cache.
        waitFor(() -> !text(panels(again), R.id.textview_title8).isEmpty());

        JSONObject list = call("task/requestAllClass");
        JSONArray all = list.getJSONArray("data"), two = new JSONArray();
        for (int j = 0; j < all.length(); j++) {
            // Keeps only the categories with id 1 or 2, leaving a two-row list.
            if (all.getJSONObject(j).getInt("class1id") <= 2) {
                two.put(all.getJSONObject(j));
            }
        }
        // The trimmed reply is stored under the same key the fragment caches to, and the next host
        // shows its contents.
        SharePrefUitl.saveStringData(app, "result", list.put("data", two).toString());
        FragmentActivity shortList = host();
        waitFor(() -> !text(panels(shortList), R.id.textview_title1).isEmpty());
        // With two rows, titles 0 and 1 are filled while the third panel (textview_title2) stays
        // empty.
        assertEquals("", text(panels(shortList), R.id.textview_title2));
    }

    private static FragmentActivity host() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists as soon as host
        // returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClassesFragment()).commitNow();
        return a;
    }
}
