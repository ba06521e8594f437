/*
 * Holds the server endpoint addresses the app calls, one constant per action, all on one built-in
 * host. Account actions sit under the User path and task or skill actions under the task or skill
 * paths. Callers can pass any of them through at() so that a system property moves every request
 * to another server without editing the constants.
 */
package com.norrilia.andthecow.url;

public class Mypath {
    public static final String login_url = "http://203.0.113.1/task/index.php/home/User/login";
    public static final String register_url = "http://203.0.113.1/task/index.php/home/User/register";
    public static final String feedback_url = "http://203.0.113.1/task/index.php/home/User/feedback";
    public static final String requestUserInfo_url = "http://203.0.113.1/task/index.php/home/User/requestUserInfo";
    public static final String requestClassByuserID_url = "http://203.0.113.1/task/index.php/home/task/requestClassByuserID";
    public static final String requestUserCaseByuserID_url = "http://203.0.113.1/task/index.php/home/task/requestUserCaseByuserID";
    public static final String ChangeUserInfo_url = "http://203.0.113.1/task/index.php/home/User/ChangeUserInfo";
    public static final String requestTaskBymoney_url = "http://203.0.113.1/task/index.php/home/task/requestTaskBymoney";
    public static final String ChangeTaskState_url = "http://203.0.113.1/task/index.php/home/task/ChangeTaskState";
    public static final String deltask_url = "http://203.0.113.1/task/index.php/home/task/deltask";
    public static final String requestMyTask_url = "http://203.0.113.1/task/index.php/home/task/requestMyTask2";
    public static final String requestMyRobTask_url = "http://203.0.113.1/task/index.php/home/task/requestMyRobTask";
    public static final String RobTask_url = "http://203.0.113.1/task/index.php/home/task/RobTask";
    /**
     * These three end in a slash, unlike the endpoints, so they serve as directory prefixes for
     * file names appended by callers.
     */
    public static final String head_url = "http://203.0.113.1/task/home/header/";
    public static final String icon_url = "http://203.0.113.1/task/home/icon/";
    public static final String icon_url1 = "http://203.0.113.1/task/home/icon3/";
    public static final String addTask = "http://203.0.113.1/task/index.php/home/task/addTask";
    public static final String requestMyWallet_url = "http://203.0.113.1/task/index.php/home/User/requestMyWallet";
    public static final String addcomment_url = "http://203.0.113.1/task/index.php/home/task/addcomment";
    public static final String updateUserpaswordByPhone_url = "http://203.0.113.1/task/index.php/home/User/updateUserpaswordByPhone";
    public static final String updateUserphone_url = "http://203.0.113.1/task/index.php/home/User/updateUserphone";
    public static final String updateUserstate_url = "http://203.0.113.1/task/index.php/home/User/updateUserstate";
    public static final String updateUserNikeName_url = "http://203.0.113.1/task/index.php/home/User/updateUserName";
    public static final String usermakesure_url = "http://203.0.113.1/task/index.php/home/task/usermakesure";
    /**
     * This upload target is a direct script path under the header directory, not a route through
     * index.php like the endpoints above.
     */
    public static final String saveimage_url = "http://203.0.113.1/task/home/header/saveimage.php";
    public static final String delSkill_url = "http://203.0.113.1/task/index.php/home/skill/delSkill";
    public static final String addclass_url = "http://203.0.113.1/task/index.php/home/skill/addclass";
    public static final String requestAllClass = "http://203.0.113.1/task/index.php/home/task/requestAllClass";
    public static final String requestClass2Byclass1 = "http://203.0.113.1/task/index.php/home/skill/requestClass2Byclass1";
    public static final String requestAllTask = "http://203.0.113.1/task/index.php/home/task/requestAllTask";
    public static final String requestTaskByclass1ID = "http://203.0.113.1/task/index.php/home/task/requestTaskByclass1ID";
    public static final String requestTaskByclass2ID = "http://203.0.113.1/task/index.php/home/task/requestTaskByclass2ID";
    public static final String requestTaskByhot = "http://203.0.113.1/task/index.php/home/task/requestTaskByhot";

    /** The setting that points every request at another server, e.g. -Dandthecow.server=http://127.0.0.1:8080 */
    public static final String SERVER_SETTING = "andthecow.server";

    /** The url as written, or on the server that the setting names. */
    public static String at(String url) {
        // When the property is unset, at() is a no-op and the constants are used exactly as
        // written.
        String server = System.getProperty(SERVER_SETTING);
        // A null url is returned as null rather than failing in replaceFirst.
        if (server == null || url == null) {
            return url;
        }
        return url.replaceFirst("^http://203\\.0\\.113\\.10?(?=/)", server);
    }
}
