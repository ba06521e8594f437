/*
 * Robolectric tests for the personal-centre screen, its edit screens and the Me tab of the main
 * screen. Each test registers users on the test server and logs one in by storing its login reply.
 * It then builds activities, clicks their views and answers started intents through the activity
 * shadow. Finally it checks both the screen and the server's record. The helpers read and type
 * text, take started intents in order, tap rows of the latest bottom sheet and build a crop
 * result. The error-page tests depend on the front that pageFor sets up.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrilia.andthecow.bean.UserBean;
import com.norrilia.andthecow.util.SharePrefUitl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CenterTest extends AppTest {

    /** Robolectric has no media provider; the camera intent's file scan (targetSdk below 30) asks it. */
    public static class NoMedia extends ContentProvider {
        /**
         * Returning an empty Bundle rather than null gives the scan a reply it can read; the other
         * members report no rows, no type and nothing changed.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads a view's text as a plain String; a view that isn't a TextView throws
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the activity so calls can nest to fill several fields in one expression, as on the
     * password screen.
     */
    static Activity type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
        return a;
    }

    /**
     * Each call takes the next started intent off the queue, so successive calls return screens in
     * the order they were started; with none left, getComponent is called on null and throws.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Taps the i-th child of the latest dialog's lLayout_content; in these tests child 0 leads to
     * the camera and child 1 to the album.
     */
    static void pickSheetItem(int i) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(i).performClick();
    }

    /**
     * The crop result carries a 140×180 bitmap under the extra data, which the centre then
     * uploads.
     */
    static Intent cropped() {
        return new Intent().putExtra("data", Bitmap.createBitmap(140, 180, Bitmap.Config.ARGB_8888));
    }

    /** Opens the screen the caller just started, types into the field and taps the button. */
    private static Activity edit(Activity caller, Class<? extends Activity> screen, int field, String value, int button) {
        // peek rather than get leaves the intent queued, so the caller can still take it later to
        // deliver the edit screen's result.
        Activity a = type(Robolectric.buildActivity(screen, shadowOf(caller).peekNextStartedActivity()).setup().get(),
                field, value);
        a.findViewById(button).performClick();
        return a;
    }

    private static String user(UserBean.User u, String field) throws Exception {
        // Reads the server's stored value, so the test checks what was saved and not only what the
        // screen shows.
        return rows("User/requestUserInfo", "userID", u.getUserid()).getJSONObject(0).getString(field);
    }

    /** My centre avatar: camera → crop → upload, then served; album → crop of the picked picture. */
    @Test
    public void centerAvatarCameraAndAlbumCropAndUpload() throws Exception {
        UserBean.User u = newUser("13800000001", true);
        logIn(u);
        // Registers NoMedia under the authority media before the camera result is handled.
        Robolectric.setupContentProvider(NoMedia.class, "media");
        MainMyCenter a = Robolectric.buildActivity(MainMyCenter.class).setup().get();
        a.findViewById(R.id.rl_head).performClick();
        pickSheetItem(0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers OK with no data; the screen reacts by starting the crop.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        // The crop target is named after the user id: id 7 would give 7_header.png.
        assertEquals(u.getUserid() + "_header.png", crop.getData().getLastPathSegment());
        // Nothing is served before the crop result arrives, which shows the upload waits for the
        // crop.
        assertEquals(404, ResumeTest.avatarStatus(u.getUserid()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped());
        // The toast 更新成功 marks the upload's reply; only after it is the avatar served.
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, ResumeTest.avatarStatus(u.getUserid()));

        a.findViewById(R.id.rl_head).performClick();
        pickSheetItem(1);
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/9")));
        // The picked picture's uri is passed on unchanged as the crop's data.
        assertEquals(Uri.parse("content://media/9"), shadowOf(a).getNextStartedActivity().getData());
    }

    /** My centre: nickname and phone changed through their screens, password changed, then log out. */
    @Test
    public void centerChangesNicknamePhonePasswordAndLogsOut() throws Exception {
        UserBean.User u = newUser("13800000001", true);
        logIn(u);
        MainMyCenter a = Robolectric.buildActivity(MainMyCenter.class).setup().get();
        // A new user's nickname starts as the phone number, so both fields show 13800000001.
        assertEquals("13800000001|13800000001", text(a, R.id.tv_nikeName) + "|" + text(a, R.id.tv_tel));
        a.findViewById(R.id.rl_nikeName).performClick();
        Activity nick = edit(a, MainChangeNikeNameActivity.class, R.id.et, "阿牛", R.id.btn_save);
        waitFor(nick::isFinishing);
        // Feeds the edit screen's result back to the centre as the answer to the intent that edit
        // left queued.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        a.findViewById(R.id.rl_tel).performClick();
        Activity tel = edit(a, MainChangeTelePhoneActivity.class, R.id.et_phone, "13900000009", R.id.btn_save);
        waitFor(tel::isFinishing);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(tel).getResultIntent());
        assertEquals("阿牛|13900000009", text(a, R.id.tv_nikeName) + "|" + text(a, R.id.tv_tel));
        // The same values must be on the server, not only on screen.
        assertEquals("阿牛|13900000009", user(u, "nickname") + "|" + user(u, "telephone"));
        String saved = SharePrefUitl.getStringData(app, "UserData", "");
        // The stored login reply is rewritten too, so later screens read the new nickname and
        // phone.
        assertTrue(saved, saved.contains("\"nickname\":\"阿牛\"") && saved.contains("13900000009"));

        a.findViewById(R.id.rl_changepassword).performClick();
        Activity pw = Robolectric.buildActivity(MainChangePassword.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Phone, then the new password typed twice.
        type(type(type(pw, R.id.et_phone, "13900000009"), R.id.user_password, "neu"), R.id.user_password1, "neu");
        pw.findViewById(R.id.btn_Submit).performClick();
        waitFor(pw::isFinishing);
        // Login with the new phone and password proves the change reached the server.
        assertEquals(200, call("User/login", "telephone", "13900000009", "password", "neu").getInt("code"));

        a.findViewById(R.id.but_Loggedout).performClick();
        // Confirms the log-out dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The default x means the wait ends only when UserData holds an empty string, not when it
        // is absent.
        waitFor(() -> SharePrefUitl.getStringData(app, "UserData", "x").isEmpty());
        // The login screen is started first and the main screen after it.
        assertEquals(MainLoginActivity.class.getName(), started(a));
        assertEquals(MainActivity.class.getName(), started(a));
    }

    /** Nickname, phone and password screens refuse empty or mismatched input and show the server's refusals. */
    @Test
    public void changeScreensRefuseBadInput() throws Exception {
        UserBean.User u = newUser("13800000001", true);
        // A second user holds 13800000002, so the phone change can be refused as taken.
        newUser("13800000002", true);
        logIn(u);
        MainMyCenter a = Robolectric.buildActivity(MainMyCenter.class).setup().get();
        a.findViewById(R.id.rl_nikeName).performClick();
        edit(a, MainChangeNikeNameActivity.class, R.id.et, " ", R.id.btn_save);
        // The toast is read without waiting, so a blank nickname such as a single space is refused
        // on the device before any request.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_tel).performClick();
        Activity tel = edit(a, MainChangeTelePhoneActivity.class, R.id.et_phone, "", R.id.btn_save);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(tel, R.id.et_phone, "13800000002").findViewById(R.id.btn_save).performClick();
        // The taken number is refused by the server, so the toast is awaited; the stored phone
        // stays 13800000001.
        waitFor(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000001", user(u, "telephone"));

        Activity pw = Robolectric.buildActivity(MainChangePassword.class).setup().get();
        // Each row is phone, password, repeat and expected toast; null marks the one row that
        // passes the local checks and goes to the server.
        String[][] cases = {{"", "a", "a", "请输入手机号"}, {"13800000001", "", "", "请输入新密码"},
            {"13800000001", "a", "b", "两次输入的密码不一致"}, {"13700000000", "a", "a", null}};
        for (String[] c : cases) {
            type(type(type(pw, R.id.et_phone, c[0]), R.id.user_password, c[1]), R.id.user_password1, c[2]);
            pw.findViewById(R.id.btn_Submit).performClick();
            // Local refusals toast at once, so they are checked without waiting.
            if (c[3] != null) {
                assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            }
        }
        // 13700000000 is not registered, and the server says so.
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // The password is unchanged: login with pw still returns 200.
        assertEquals(200, call("User/login", "telephone", "13800000001", "password", "pw").getInt("code"));
    }

    /** Me tab: name, avatar, money earned from taken tasks in state 4/5, and the entries open their screens. */
    @Test
    public void meTabShowsNameAvatarEarningsAndOpensEntries() throws Exception {
        UserBean.User poster = newUser("13800000002", true);
        UserBean.User u = newUser("13800000001", true);
        call("User/updateUserName", "userID", u.getUserid(), "nickname", "阿牛");
        // Two finished tasks pay 30 and 12.5, so the Me tab should read 42.5.
        ResumeTest.finishedCase(poster, u, "30", "擦窗户", null);
        ResumeTest.finishedCase(poster, u, "12.5", "拖地", "1");
        String taken = postTask(poster, "6", "100", "搬家");
        call("task/RobTask", "taskID", taken, "userID", u.getUserid());
        // A task taken and moved only to state 2 adds nothing to the total.
        call("task/ChangeTaskState", "taskID", taken, "state", "2");
        logIn(u);
        MainMyCenter center = Robolectric.buildActivity(MainMyCenter.class).setup().get();
        // Uploads an avatar through the album path, so the Me tab has a picture to load instead of
        // icon_ziliao.
        center.findViewById(R.id.rl_head).performClick();
        pickSheetItem(1);
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivity(), Activity.RESULT_OK, cropped());
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.rb_myself)).setChecked(true);
        // The Me tab builds its views after the switch, so the wait first checks that money exists
        // before reading it.
        waitFor(() -> a.findViewById(R.id.money) != null && text(a, R.id.money).equals("我在这里抢任务赚了42.5元")
                && shadowOf(((ImageView) a.findViewById(R.id.userHeader)).getDrawable()).getCreatedFromResId()
                        != R.drawable.icon_ziliao);
        assertEquals("阿牛", text(a, R.id.userName));
        // Entries and the screens they open are paired by index.
        int[] entries = {R.id.img_punchcard, R.id.img_skillpackage, R.id.img_introduction, R.id.userHeader};
        Class<?>[] screens = {MainPunchCard.class, MainMyKillpackage.class, MainMyResume.class, MainMyCenter.class};
        for (int i = 0; i < entries.length; i++) {
            a.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), started(a));
        }
    }

    /** Error pages in reply to the avatar upload and the earnings leave the screens as they were. */
    @Test
    public void avatarAndEarningsSurviveErrorPages() throws Exception {
        logIn(newUser("13800000001", true));
        // Both the avatar upload (saveimage) and the earnings request (requestMyWallet) get an
        // HTML page with status 200.
        pageFor("saveimage|requestMyWallet");
        MainMyCenter center = Robolectric.buildActivity(MainMyCenter.class).setup().get();
        center.findViewById(R.id.rl_head).performClick();
        pickSheetItem(1);
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivity(), Activity.RESULT_OK, cropped());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.rb_myself)).setChecked(true);
        // Nothing visible is expected to change, so the test lets the background work finish
        // instead of waiting for a condition.
        settle();
        // Empty money text and no toast at all: the pages neither filled in the earnings nor
        // reported 更新成功.
        assertEquals("|null", text(a, R.id.money) + "|" + ShadowToast.getTextOfLatestToast());
    }

    /** Me tab: no earnings shows 0.00; logged out, each entry opens the login screen; the wallet is not built. */
    @Test
    public void meTabWithoutEarningsOrLogin() throws Exception {
        logIn(newUser("13800000001", true));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.rb_myself)).setChecked(true);
        // With no finished tasks the earnings show two decimals, 0.00.
        waitFor(() -> a.findViewById(R.id.money) != null && text(a, R.id.money).equals("我在这里抢任务赚了0.00元"));

        // An empty UserData counts as logged out for the screen built next.
        SharePrefUitl.saveStringData(app, "UserData", "");
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) b.findViewById(R.id.rb_myself)).setChecked(true);
        waitFor(() -> b.findViewById(R.id.img_punchcard) != null);
        for (int id : new int[] {R.id.img_punchcard, R.id.img_skillpackage, R.id.img_introduction, R.id.userHeader}) {
            b.findViewById(id).performClick();
            // Logged out, every entry opens the login screen instead of its own.
            assertEquals(MainLoginActivity.class.getName(), started(b));
        }
        b.findViewById(R.id.img_wallet).performClick();
        // Tapped while logged out, the wallet entry toasts 此功能暂未开发.
        assertEquals("此功能暂未开发", ShadowToast.getTextOfLatestToast());
    }
}
