/*
 * Robolectric tests for the feedback screen and the settings screen's cache clearing. Each
 * feedback test goes through submit: it logs in, opens MainFeedBackActivity, types the text and
 * presses submit. The tests then read the server's private feedback list by reflection to see what
 * actually arrived. The settings test writes known file sizes into the app cache directory and
 * checks the displayed size, the dialog text and the deletion.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrilia.andthecow.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import taskserver.TaskServer;

public class FeedbackSettingTest extends AppTest {

    /**
     * Reads TaskServer's private "feedback" field; judging by the assertions, each entry holds the
     * user id at index 0 and the text at index 1.
     */
    @SuppressWarnings("unchecked")
    private List<String[]> feedback() throws Exception {
        Field f = TaskServer.class.getDeclaredField("feedback");
        f.setAccessible(true);
        return (List<String[]>) f.get(server);
    }

    private MainFeedBackActivity submit(UserBean.User user, String text) throws Exception {
        // Logging in first matters because the stored feedback is paired with the sender's user
        // id.
        logIn(user);
        MainFeedBackActivity a = Robolectric.buildActivity(MainFeedBackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_feedBackContent)).setText(text);
        a.findViewById(R.id.tv_submit).performClick();
        return a;
    }

    /** Two users' feedback reaches the server with their ids, and the screen thanks and closes. */
    @Test
    public void feedbackReachesServer() throws Exception {
        UserBean.User a = newUser("13800000001", false), b = newUser("13800000002", true);
        MainFeedBackActivity first = submit(a, "地图太慢");
        waitFor(first::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        MainFeedBackActivity second = submit(b, " 希望多些任务 ");
        waitFor(second::isFinishing);
        List<String[]> held = feedback();
        assertEquals(2, held.size());
        assertEquals(a.getUserid() + ":地图太慢", held.get(0)[0] + ":" + held.get(0)[1]);
        // The surrounding spaces typed in " 希望多些任务 " are gone in what the server holds.
        assertEquals(b.getUserid() + ":希望多些任务", held.get(1)[0] + ":" + held.get(1)[1]);
    }

    /** Empty or blank feedback is refused on the screen and never sent. */
    @Test
    public void feedbackRefusesEmpty() throws Exception {
        UserBean.User a = newUser("13800000001", false);
        for (String text : new String[] {"", "   "}) {
            // Resetting the toasts keeps one round's message from satisfying the next round's
            // assertion.
            ShadowToast.reset();
            MainFeedBackActivity screen = submit(a, text);
            assertEquals("起码说两句吧", ShadowToast.getTextOfLatestToast());
            // settle lets any queued work run, so the screen's staying open is not just a timing
            // accident.
            settle();
            assertFalse(screen.isFinishing());
        }
        assertTrue(feedback().isEmpty());
    }

    /** A refused reply (an error page, or no reply at all) is told, and the button can send again. */
    @Test
    public void feedbackFailureLetsTheUserRetry() throws Exception {
        UserBean.User a = newUser("13800000001", false);
        // The first refusal comes after pageFor on the feedback path, and the second after an HTTP
        // 500 with an empty body.
        pageFor("feedback");
        MainFeedBackActivity screen = submit(a, "地图太慢");
        View button = screen.findViewById(R.id.tv_submit);
        // The button is disabled while the request is in flight and re-enabled once it fails,
        // which is what allows the retry.
        assertFalse(button.isClickable());
        waitFor(button::isClickable);
        assertEquals("当前网络不稳定", ShadowToast.getTextOfLatestToast());
        breakPaths("feedback", 500, "");
        button.performClick();
        assertFalse(button.isClickable());
        waitFor(button::isClickable);
        assertFalse(screen.isFinishing());
        // Neither failed attempt left anything on the server.
        assertTrue(feedback().isEmpty());
    }

    /** Settings shows the cache size; 取消 keeps the files, 清除 deletes them and shows "0 K". */
    @Test
    public void settingsShowsAndClearsCache() throws Exception {
        File sub = new File(app.getCacheDir(), "img");
        sub.mkdirs();
        File one = new File(app.getCacheDir(), "a.bin"), two = new File(sub, "b.bin");
        // 2048 bytes at the top level plus 1024 in a subfolder make 3072 bytes, which shows that
        // the size includes nested files.
        Files.write(one.toPath(), new byte[2048]);
        Files.write(two.toPath(), new byte[1024]);
        MainSettingActivity s = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        TextView size = s.findViewById(R.id.tv_cache);
        // 3072 / 1024 = 3.00, shown with two decimals and a "K" suffix.
        assertEquals("3.00 K", size.getText().toString());

        s.findViewById(R.id.ll_clear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3.00 K缓存是否要清除？",
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // The negative button (取消) closes the dialog and leaves both files in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(one.exists() && two.exists());

        s.findViewById(R.id.ll_clear).performClick();
        // The positive button (清除) deletes both files, including the one in the subfolder, and the
        // label drops to "0 K".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "0 K".equals(size.getText().toString()));
        assertFalse(one.exists() || two.exists());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }
}
