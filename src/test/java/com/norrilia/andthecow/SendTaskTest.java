/*
 * Posts tasks through TaskFragment, both from the main screen's task tab and from
 * MainSendTaskActivity opened from the home tab, and checks the server's copy. post drives the
 * whole form: it picks a sub-category row, types the contact details, runs the place search in
 * LocationTestActivity and the text entry in MainTaskDescription, and hands each result back to
 * the host with receiveResult before sending. send returns the toast from one tap on the send
 * button, which the tests use for success and for each refusal. The other tests cover the
 * empty-field checks, the login prompt when no user is logged in, the back key, and the pickers'
 * own limits.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.fragment.TaskFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SendTaskTest extends AppTest {

    private static TaskFragment taskTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.rb_task)).setChecked(true);
        // Checking the radio button shows the task tab; the fragment is looked up only after one
        // exists with a view, so the loop finds it once waitFor has passed.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TaskFragment && f.getView() != null));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment) {
                return (TaskFragment) f;
            }
        }
        return null;
    }

    private static void pickClass(TaskFragment f, int row) {
        ListView list = f.getView().findViewById(R.id.class_list);
        // Rows arrive asynchronously, so the click waits until the wanted row exists.
        waitFor(() -> list.getAdapter().getCount() > row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String send(TaskFragment f) {
        // Resetting first makes the wait below end only on a toast from this tap.
        ShadowToast.reset();
        f.getView().findViewById(R.id.bt_sendTask).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String row(JSONArray rows, int i) throws Exception {
        JSONObject r = rows.getJSONObject(i);
        // Renders one server task as class2id followed by content, money, address, name,
        // telephone, latitude and longitude, joined with |.
        StringBuilder s = new StringBuilder(r.getString("class2id"));
        for (String k : new String[] {"content", "money", "address", "name", "telephone", "latitude", "longitude"}) {
            s.append('|').append(r.getString(k));
        }
        return s.toString();
    }

    /** Fills the whole form as a user does: sub-category row, contact, place search, description, reward. */
    private static void post(FragmentActivity host, TaskFragment f, int row, String key, String content, String money) {
        pickClass(f, row);
        f.et_username.setText("李四");
        f.et_userphone.setText("13700000000");
        f.tv_dingwei.performClick();
        // The place picker is only requested by the tap; here it is built from that intent and
        // searched, and its first hit is picked, which finishes it.
        Intent place = shadowOf(host).getNextStartedActivity();
        LocationTestActivity loc = Robolectric.buildActivity(LocationTestActivity.class, place).setup().get();
        ((EditText) loc.findViewById(R.id.et_search_key)).setText(key);
        loc.findViewById(R.id.bt_search).performClick();
        ListView pois = loc.findViewById(R.id.lvPoiList);
        waitFor(() -> pois.getAdapter().getCount() > 0);
        pois.performItemClick(pois.getAdapter().getView(0, null, pois), 0, 0);
        assertTrue(loc.isFinishing());
        // The picker's result code and intent are handed to the host as the reply to the same
        // intent, in the way the screen receives them from a finished activity.
        shadowOf(host).receiveResult(place, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
        f.tv_neirong.performClick();
        Intent desc = shadowOf(host).getNextStartedActivity();
        assertEquals(MainTaskDescription.class.getName(), desc.getComponent().getClassName());
        MainTaskDescription d = Robolectric.buildActivity(MainTaskDescription.class, desc).setup().get();
        ((EditText) d.findViewById(R.id.et_miaoshu)).setText(content);
        d.findViewById(R.id.tv_wancheng).performClick();
        shadowOf(host).receiveResult(desc, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // The description result must appear in tv_neirong before the reward is set.
        assertEquals(content, f.tv_neirong.getText().toString());
        f.et_taskMoney.setText(money);
        assertEquals("发布成功", send(f));
        // After a successful post the form is back on its first panel.
        assertEquals(View.VISIBLE, f.ll_linearLayout1.getVisibility());
    }

    /** Posts from the task tab and from home 发任务; the server holds both with the picked place's position. */
    @Test
    public void postsFromTaskTabAndHome() throws Exception {
        UserBean.User me = newUser("13800000001", false);
        logIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskFragment tab = taskTab(main);
        // Row 0 is class2id 1; searching 站 picks 杭州东站 at 30.2906, 120.2127.
        post(main, tab, 0, "站", "帮忙端盘子", "20");

        ((RadioButton) main.findViewById(R.id.rb_home)).setChecked(true);
        main.findViewById(R.id.img_sendtask).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        MainSendTaskActivity send = Robolectric.buildActivity(MainSendTaskActivity.class, home).setup().get();
        TaskFragment form = (TaskFragment) send.getSupportFragmentManager().findFragmentById(R.id.container);
        // Row 6 is class2id 7; searching 湖 picks 西湖风景名胜区. Money "35.5" is stored as given.
        post(send, form, 6, "湖", "晚上值班", "35.5");

        // In this run the later post comes back first, so row 0 holds the home-tab post.
        JSONArray mine = rows("task/requestMyTask2", "userID", me.getUserid());
        assertEquals(2, mine.length());
        assertEquals("1|帮忙端盘子|20|杭州市上城区杭州东站|李四|13700000000|30.2906|120.2127", row(mine, 1));
        assertEquals("7|晚上值班|35.5|杭州市西湖区西湖风景名胜区|李四|13700000000|30.242|120.148", row(mine, 0));
    }

    /** Each empty field is refused in turn, then login is asked for; the back key clears the form. */
    @Test
    public void refusesEmptyFieldsAndBackKeyClearsForm() throws Exception {
        // No logIn here, so a complete form leads to the login screen instead of a post.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskFragment f = taskTab(main);
        assertEquals("请选择任务分类", send(f));
        pickClass(f, 1);
        assertEquals("传菜员", f.tv.getText().toString());
        String[] missing = {"请输入联系人", "请输入联系电话", "请选择任务地点", "请填写任务描述", "请输入赏金"};
        TextView[] fields = {f.et_username, f.et_userphone, f.tv_dingwei, f.tv_neirong, f.et_taskMoney};
        // Each send is refused for the first empty field, which is then filled with "1" + i (for
        // example "10" for the contact), so the next send reaches the next check.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(missing[i], send(f));
            fields[i].setText("1" + i);
        }
        // With every field filled and no user logged in, the tap starts MainLoginActivity.
        f.getView().findViewById(R.id.bt_sendTask).performClick();
        assertEquals(MainLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The main activity consumes the back key by resetting the form: first panel shown, second
        // hidden, fields empty and category dropped, as the final send shows.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, f.ll_linearLayout1.getVisibility());
        assertEquals(View.GONE, f.ll_linearLayout2.getVisibility());
        for (TextView field : fields) {
            assertEquals("", field.getText().toString());
        }
        assertEquals("请选择任务分类", send(f));
    }

    /** The place search and the description refuse empty input; the description keeps at most 150 characters. */
    @Test
    public void pickersRefuseEmptyAndCapDescription() {
        LocationTestActivity loc = Robolectric.buildActivity(LocationTestActivity.class).setup().get();
        EditText key = loc.findViewById(R.id.et_search_key);
        // A search with an empty key is refused at once; a key with no hits gives its toast only
        // after the search returns, hence the waitFor.
        loc.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        key.setText("火星");
        loc.findViewById(R.id.bt_search).performClick();
        waitFor(() -> "没有搜索到相关地点".equals(ShadowToast.getTextOfLatestToast()));

        MainTaskDescription d = Robolectric.buildActivity(MainTaskDescription.class).setup().get();
        EditText text = d.findViewById(R.id.et_miaoshu);
        d.findViewById(R.id.tv_wancheng).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // An empty description must not close the screen.
        assertFalse(d.isFinishing());
        // Fills 148 'a' characters from a zeroed char array, then inserts five more at the end.
        // Only two fit, so the text is capped at 150 and ends "a你好", the counter reads 150/150,
        // and the limit toast is shown.
        text.setText(new String(new char[148]).replace('\0', 'a'));
        text.setSelection(148);
        text.getText().insert(148, "你好世界啊");
        assertEquals(150, text.length());
        assertTrue(text.getText().toString().endsWith("a你好"));
        assertEquals("150/150", ((TextView) d.findViewById(R.id.shuzi)).getText().toString());
        assertEquals("标题不能超过150个字", ShadowToast.getTextOfLatestToast());
    }
}
