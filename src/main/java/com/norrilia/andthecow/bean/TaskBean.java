/*
 * Holds a task list reply, made of a code and Task entries, along with the Task record itself,
 * whose fields are read through getters. Task is Serializable, so one task can be passed whole in
 * an intent extra.
 */
package com.norrilia.andthecow.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** A list of tasks: {"code":200,"data":[task, ...]}. */
public class TaskBean {
    private int code;
    private ArrayList<Task> data;

    public int getCode() {
        return code;
    }

    public ArrayList<Task> getData() {
        return data;
    }

    /**
     * One task. name/telephone are the poster's contact, username/telephone2 the taker's;
     * name1/name2 the category and sub-category. States: 0 open, 1 taken, 2 confirmed,
     * 3 done by the taker, 4 confirmed done, 5 rated.
     */
    public static class Task implements Serializable {
        /**
         * Kept as a string, like every id field here.
         */
        private String taskid;
        private String userid2;
        private String name;
        private String telephone;
        private String username;
        private String telephone2;
        private String name1;
        private String name2;
        private String class2id;
        private String content;
        private String address;
        /**
         * The reward is kept as text and shown as it is. For example, 50 gives ￥50元/次 in the
         * lists.
         */
        private String money;
        private String time;
        /**
         * The service-case list shows time3 when it is non-empty, and otherwise shows time.
         */
        private String time3;
        /**
         * Compared as a string. The code checks "0", "1", "3" and "4", not numbers.
         */
        private String state;
        private String score;
        private String comment;
        /**
         * Primitive doubles, so a task that was never given coordinates reads as 0.0 rather than
         * null.
         */
        private double latitude;
        private double longitude;

        public String getTaskid() {
            return taskid;
        }

        public String getUserid2() {
            return userid2;
        }

        public String getName() {
            return name;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getUsername() {
            return username;
        }

        public String getTelephone2() {
            return telephone2;
        }

        public String getName1() {
            return name1;
        }

        public String getName2() {
            return name2;
        }

        public String getClass2id() {
            return class2id;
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

        public String getTime() {
            return time;
        }

        public String getTime3() {
            return time3;
        }

        public String getState() {
            return state;
        }

        /**
         * The only setter, so state is the one field that can change on the device after loading.
         */
        public void setState(String state) {
            this.state = state;
        }

        public String getScore() {
            return score;
        }

        public String getComment() {
            return comment;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
