/*
 * Parsed list of a user's skills, each a second-level class id and its display name, filled by
 * Gson through JSON keys.
 */
package com.norrilia.andthecow.bean;

import java.util.List;

/** A user's skills (requestClassByuserID). */
public class UserClassBean {
    private List<UserClass> data;

    public List<UserClass> getData() {
        return data;
    }

    public static class UserClass {
        private String class2id;
        private String name;

        public String getClass2id() {
            return class2id;
        }

        public String getName() {
            return name;
        }
    }
}
