/*
 * Robolectric tests for MainLoginActivity's register and login buttons. submit fills the phone and
 * password fields and presses the given button. The tests then check the toast, whether the screen
 * closed, what is stored under "UserData", and the name on the me tab of a MainActivity opened
 * earlier.
 */
package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrilia.andthecow.util.SharePrefUitl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private MainLoginActivity submit(String phone, String password, int button) {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        login.findViewById(button).performClick();
        return login;
    }

    /** Registering and then logging in as another user saves UserData and the me tab shows each name. */
    @Test
    public void registerThenLogInUpdatesMeTab() throws Exception {
        // This account exists beforehand so that the later login, and the duplicate registration
        // in the other test, have an existing user.
        newUser("13900000002", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_myself)).setChecked(true);
        // The me tab's views appear only after the tab is selected, so the name label is looked up
        // once it exists.
        waitFor(() -> main.findViewById(R.id.userName) != null);
        TextView name = main.findViewById(R.id.userName);

        MainLoginActivity reg = submit("13800000001", "secret", R.id.but_register);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "13800000001".equals(name.getText().toString()));
        // The saved UserData contains the password that was typed.
        assertTrue(SharePrefUitl.getStringData(app, "UserData", "").contains("\"secret\""));
        // The server now accepts the new account's credentials.
        assertEquals(200, call("User/login", "telephone", "13800000001", "password", "secret").getInt("code"));

        MainLoginActivity login = submit("13900000002", "pw", R.id.but_login);
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "13900000002".equals(name.getText().toString()));
        assertTrue(SharePrefUitl.getStringData(app, "UserData", "").contains("\"13900000002\""));
    }

    /** Empty phone or password, a wrong password and a phone already registered are refused. */
    @Test
    public void refusesEmptyWrongAndTakenAccounts() throws Exception {
        newUser("13900000002", false);
        // Each case gives the phone, the password and the toast expected: empty phone, empty
        // password, then a wrong password for an existing phone.
        String[][] cases = {{"", "pw", "请输入手机号"}, {"13900000002", "", "请输入密码"},
                {"13900000002", "bad", "手机号或密码错误"}};
        for (String[] c : cases) {
            MainLoginActivity login = submit(c[0], c[1], R.id.but_login);
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.isFinishing());
        }
        MainLoginActivity reg = submit("13900000002", "x", R.id.but_register);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        // No attempt succeeded, so nothing was saved as the logged-in user.
        assertEquals("", SharePrefUitl.getStringData(app, "UserData", ""));
    }
}
