/*
 * Parsed list of a user's finished service cases, each with time, content, address, money, comment
 * and score kept as strings; Gson fills the private fields by matching JSON keys, and the beans
 * expose getters only.
 */
package com.norrilia.andthecow.domain;

import java.util.List;

/** A user's finished service cases (requestUserCaseByuserID). */
public class ServiceData {
    private List<ServiceBean> data;

    public List<ServiceBean> getData() {
        return data;
    }

    public static class ServiceBean {
        private String time;
        private String content;
        private String address;
        private String money;
        private String comment;
        private String score;

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public String getAddress() {
            return address;
        }

        public String getMoney() {
            return money;
        }

        public String getComment() {
            return comment;
        }

        public String getScore() {
            return score;
        }
    }
}
