/*
 * Decides from the stored user record whether someone is logged in.
 */
package com.norrilia.andthecow.util;

import android.content.Context;
import android.text.TextUtils;

import com.norrilia.andthecow.bean.UserBean;

public class UserUtil {

    private Context context;

    public UserUtil(Context context) {
        this.context = context;
    }

    /**
     * Logged in means that the saved UserData JSON is non-empty and its first user has a non-empty
     * password. A record with an empty data list throws on get(0).
     */
    public boolean isLogin() {
        boolean isLogin = false;
        String json = SharePrefUitl.getStringData(context, "UserData", "");
        if (!TextUtils.isEmpty(json)) {
            UserBean userBean =  GsonUtil.jsonToBean(json, UserBean.class);
            UserBean.User user = userBean.getData().get(0);
            if (!user.getPassword().equals("")) {
                isLogin = true;
            }
        }
        return isLogin;
    }
}
