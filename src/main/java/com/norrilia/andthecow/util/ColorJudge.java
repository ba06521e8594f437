/*
 * Maps a task category name to the colour resource used to display it.
 */
package com.norrilia.andthecow.util;

import com.norrilia.andthecow.R;

public class ColorJudge {

    /**
     * Compares the name against nine fixed category labels in turn and returns the matching colour
     * resource id. A null name throws a NullPointerException, because equals is called on it.
     */
    public static int getColorRes(String className) {
        // Stays 0 when no label matches, so callers get 0 rather than a valid resource for unknown
        // categories.
        int res = 0;
        if (className.equals("生活配送")) {
            res = R.color.dissemination;
        } else if (className.equals("娱乐影视")) {
            res = R.color.divertissement;
        } else if (className.equals("安保家政")) {
            res = R.color.housekeeping;
        } else if (className.equals("维修")) {
            res = R.color.maintenance;
        } else if (className.equals("餐饮")) {
            res = R.color.catering;
        } else if (className.equals("司机交通")) {
            res = R.color.driver;
        } else if (className.equals("网络IT")) {
            res = R.color.network;
        } else if (className.equals("零售超市")) {
            res = R.color.supermarket;
        } else if (className.equals("代办")) {
            res = R.color.commission;
        }
        return res;
    }
}
