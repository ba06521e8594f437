/*
 * Exercises the user's own résumé screen and the résumé shown for another user, against the test
 * server. finishedCase and the AppTest helpers first set up skills and finished tasks on the
 * server, with or without a rating. Each test then opens the screen through open, which waits for
 * the loading dialog to close, and reads texts directly or through cell from adapter rows. Results
 * of activities the screen starts (address picker, skill editor, image picker and cropper) are fed
 * back with receiveResult, and saved data is checked by querying the server again.
 */
package com.norrilia.andthecow;

import static com.norrilia.andthecow.CenterTest.text;
import static com.norrilia.andthecow.CenterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.norrilia.andthecow.bean.TaskBean;
import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.url.Mypath;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class ResumeTest extends AppTest {

    /** A task of the poster taken by the taker and confirmed done, then rated when a score is given. */
    static void finishedCase(UserBean.User poster, UserBean.User taker, String money, String content, String score)
            throws Exception {
        String id = postTask(poster, "6", money, content);
        call("task/RobTask", "taskID", id, "userID", taker.getUserid());
        call("task/usermakesure", "taskID", id);
        if (score != null) {
            call("task/addcomment", "taskID", id, "comment", "评" + content, "score", score);
        }
    }

    static int avatarStatus(String userid) throws Exception {
        // The avatar is looked up at the server named by the Mypath.SERVER_SETTING system
        // property, as <userid>_header.png under /task/home/header/.
        URL url = new URL(System.getProperty(Mypath.SERVER_SETTING) + "/task/home/header/" + userid + "_header.png");
        // Returns only the HTTP status; the tests poll until it is 200, meaning the uploaded image
        // is served.
        return ((HttpURLConnection) url.openConnection()).getResponseCode();
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        // Expects the screen to have shown a loading dialog, and returns once the latest dialog is
        // no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static String cell(Activity a, int list, int row, int field) {
        android.widget.AbsListView v = a.findViewById(list);
        // Builds the given row afresh from the adapter, with no view to recycle, and reads the
        // text of the field view in it.
        return ((TextView) v.getAdapter().getView(row, null, v).findViewById(field)).getText().toString();
    }

    /** My résumé: load, address, save (user reviewed), skills reload, avatar upload, cases open their detail. */
    @Test
    public void myResumeLoadsSavesAndOpensCases() throws Exception {
        UserBean.User poster = newUser("13800000002", true);
        UserBean.User u = newUser("13800000001", false);
        logIn(u);
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "1");
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "6");
        // Two finished cases for u: 擦窗户 unrated and 打扫厨房 scored "1", which makes the single 好评
        // below.
        finishedCase(poster, u, "30", "擦窗户", null);
        finishedCase(poster, u, "50", "打扫厨房", "1");
        MainMyResume a = open(MainMyResume.class, null);
        // Position 1 of the skill grid is 保洁 (skill 6), after 服务员 (skill 1).
        assertEquals("好评：1次|13800000001|保洁", text(a, R.id.tv_haoping) + "|" + text(a, R.id.et_userPhone) + "|"
                + cell(a, R.id.grivte, 1, R.id.tv_text));

        type(type(type(a, R.id.et_userName, "李四"), R.id.et_userAge, "28"), R.id.et_userIDNumble, "33010219900101123X");
        // rabt_two is the radio button whose choice is saved as sex 女.
        a.findViewById(R.id.rabt_two).performClick();
        a.findViewById(R.id.tv_userAddress).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationTestActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result carries a PoiItem. The saved address joins its province, city,
        // district, snippet and title: 浙江省 + 杭州市 + 上城区 + 天城路1号 + 杭州东站.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("PoiItem",
                new PoiItem("杭州东站", "浙江省", "杭州市", "上城区", "天城路1号", "0571", new LatLonPoint(30.29, 120.21))));
        a.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject r = rows("User/requestUserInfo", "userID", u.getUserid()).getJSONObject(0);
        // type reads "1" after this save, while the incomplete-form test expects "0" when nothing
        // was saved.
        assertEquals("李四|女|28|浙江省杭州市上城区天城路1号杭州东站|33010219900101123X|1", r.getString("username") + "|"
                + r.getString("sex") + "|" + r.getString("age") + "|" + r.getString("address") + "|"
                + r.getString("id") + "|" + r.getString("type"));

        a.findViewById(R.id.bt_upDataSkill).performClick();
        // Skill 7 is added on the server while the skill editor is open; the RESULT_OK reply must
        // make the screen reload, so the grid grows from 2 to 3 skills.
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "7");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> ((GridView) a.findViewById(R.id.grivte)).getAdapter().getCount() == 3);

        a.findViewById(R.id.img_head).performClick();
        // Sheet item 1 leads to an image pick: the content URI is returned first, then the cropped
        // result from CenterTest.cropped, after which the upload runs.
        CenterTest.pickSheetItem(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/7")));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, CenterTest.cropped());
        // waitFor's lambda cannot throw the checked exception that avatarStatus declares, so it is
        // wrapped in a RuntimeException.
        waitFor(() -> {
            try {
                return avatarStatus(u.getUserid()) == 200;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        ListView list = a.findViewById(R.id.list);
        // Both finished cases are listed; in this run the later, rated 打扫厨房 is row 0 and 擦窗户 is
        // row 1.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        // The unrated case starts an activity that carries the task as the serializable extra
        // "task".
        assertEquals("擦窗户", ((TaskBean.Task) shadowOf(a).getNextStartedActivity().getSerializableExtra("task")).getContent());
        list.getAdapter().getView(0, null, list).performClick();
        // The rated case's intent builds MainServeDetailActivity. Its texts show the content, the
        // comment, "50元/次" from money 50, and the score labels.
        Activity d = Robolectric.buildActivity(MainServeDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("打扫厨房|评打扫厨房|50元/次|好评/差评/一般", text(d, R.id.tv_miaoshu) + "|" + text(d, R.id.tv_evaluate)
                + "|" + text(d, R.id.tv_serveprice) + "|" + text(d, R.id.tv_Score));
    }

    /** My résumé checks: each empty field and a 17-character ID is refused with its message; nothing is saved. */
    @Test
    public void myResumeRefusesIncompleteForms() throws Exception {
        UserBean.User u = newUser("13800000001", false);
        logIn(u);
        MainMyResume a = open(MainMyResume.class, null);
        int[] fields = {R.id.et_userName, R.id.et_userPhone, R.id.et_userAge, R.id.tv_userAddress,
            R.id.et_userIDNumble, R.id.et_userIDNumble};
        String[] values = {"李四", "13800000001", "28", "杭州东站", "33010219900101123", "x"};
        String[] messages = {"请输入您的姓名", "请输入您的联系方式", "请输入您的年龄", "请选择您的地址",
            "请输入您的身份证号", "您输入的身份证号有误"};
        // The phone may be filled in from the logged-in user, so it is cleared to make it one of
        // the empty fields.
        type(a, R.id.et_userPhone, "");
        // Each round taps save, expects the message for field i, then fills field i so that the
        // next round reaches the next check. The ID field appears twice: round 4 reports it empty
        // and fills in 17 characters, and round 5 rejects that 17-character ID before typing "x".
        for (int i = 0; i < fields.length; i++) {
            a.findViewById(R.id.tv_finish).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            type(a, fields[i], values[i]);
        }
        settle();
        // type is still "0", showing that no save went through.
        assertEquals("0", rows("User/requestUserInfo", "userID", u.getUserid()).getJSONObject(0).getString("type"));
    }

    /** My résumé on failed replies: an error status or page on saving is told and ends the wait; error pages
     *  for the skills, the cases and the avatar upload change nothing. */
    @Test
    public void myResumeSurvivesFailedReplies() throws Exception {
        UserBean.User u = newUser("13800000001", false);
        logIn(u);
        MainMyResume a = open(MainMyResume.class, null);
        type(type(type(a, R.id.et_userName, "李四"), R.id.et_userAge, "28"), R.id.et_userIDNumble, "33010219900101123X");
        // The address is typed straight into the text view instead of being picked, which is
        // enough to pass the form checks.
        type(a, R.id.tv_userAddress, "杭州东站");
        // Save is tried with a 500 status and with a 200 reply carrying an HTML page; each must
        // give the network toast and close the dialog.
        for (int status : new int[] {500, 200}) {
            breakPaths("ChangeUserInfo", status, "<html>error</html>");
            ShadowToast.reset();
            a.findViewById(R.id.tv_finish).performClick();
            waitFor(() -> "当前网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The ID typed above never reached the server, so its id is still empty.
        assertEquals("", rows("User/requestUserInfo", "userID", u.getUserid()).getJSONObject(0).getString("id"));

        pageFor("");
        // Clearing the review text makes the reload after the skill result visible: the text is
        // filled again with "好评：0次".
        type(a, R.id.tv_haoping, "");
        a.findViewById(R.id.bt_upDataSkill).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> "好评：0次".equals(text(a, R.id.tv_haoping)));
        a.findViewById(R.id.img_head).performClick();
        CenterTest.pickSheetItem(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/7")));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, CenterTest.cropped());
        settle();
        // The failed avatar upload leaves the network toast as the latest one.
        assertEquals("当前网络不稳定", ShadowToast.getTextOfLatestToast());
    }

    /** Someone's résumé: masked ID, skills, cases and review counts; one without any shows zeros and no lists. */
    @Test
    public void otherResumeShowsMaskedIdSkillsCasesAndCounts() throws Exception {
        UserBean.User poster = newUser("13800000002", true);
        UserBean.User u = newUser("13800000001", true);
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "2");
        call("skill/addclass", "userID", u.getUserid(), "class2ID", "7");
        // Scores 1, 1 and 3 give the counts checked below: 好评 2, 差评 0, 一般 1.
        finishedCase(poster, u, "30", "擦窗户", "1");
        finishedCase(poster, u, "40", "拖地", "1");
        finishedCase(poster, u, "50", "打扫厨房", "3");
        Activity a = open(MainOtherResume.class, new Intent(app, MainOtherResume.class).putExtra("userID", u.getUserid()));
        // The ID is shown with its first six and last four characters kept and the eight between
        // them replaced by asterisks.
        assertEquals("U13800000001|男|30|杭州|330102********1234", text(a, R.id.et_userName) + "|"
                + text(a, R.id.tv_sex) + "|" + text(a, R.id.et_userAge) + "|" + text(a, R.id.tv_userAddress) + "|"
                + text(a, R.id.et_userIDNumble));
        assertEquals("好评：2次|差评：0次|一般：1次",
                text(a, R.id.tv_haoping) + "|" + text(a, R.id.tv_chaping) + "|" + text(a, R.id.tv_yiban));
        // Skills 2 and 7 show as 传菜员 and 保安; case row 1 is 拖地.
        assertEquals("传菜员|保安|拖地", cell(a, R.id.grivte, 0, R.id.tv_text) + "|" + cell(a, R.id.grivte, 1, R.id.tv_text)
                + "|" + cell(a, R.id.list, 1, R.id.tv_servecontext));
        assertEquals(3, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());

        // The poster has no skills and no finished cases of its own, so all counts are zero and
        // both lists are hidden.
        Activity b = open(MainOtherResume.class, new Intent(app, MainOtherResume.class).putExtra("userID", poster.getUserid()));
        assertEquals("好评：0次|差评：0次|一般：0次|330102********1234", text(b, R.id.tv_haoping) + "|"
                + text(b, R.id.tv_chaping) + "|" + text(b, R.id.tv_yiban) + "|" + text(b, R.id.et_userIDNumble));
        assertEquals(View.GONE, b.findViewById(R.id.grivte).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.list).getVisibility());
    }
}
