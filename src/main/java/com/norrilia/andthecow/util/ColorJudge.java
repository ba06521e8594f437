package com.norrilia.andthecow.util;

import com.norrilia.andthecow.R;

public class ColorJudge {

    public static int getColorStr(String classes) {
        int res = 0;
        if (classes.equals("生活配送")) {
            res = R.color.dissemination;
        } else if (classes.equals("娱乐影视")) {
            res = R.color.divertissement;
        } else if (classes.equals("安保家政")) {
            res = R.color.housekeeping;
        } else if (classes.equals("维修")) {
            res = R.color.maintenance;
        } else if (classes.equals("餐饮")) {
            res = R.color.catering;
        } else if (classes.equals("司机交通")) {
            res = R.color.driver;
        } else if (classes.equals("网络IT")) {
            res = R.color.network;
        } else if (classes.equals("零售超市")) {
            res = R.color.supermarket;
        } else if (classes.equals("代办")) {
            res = R.color.commission;
        }
        return res;
    }
}
