/*
 * Holds a sub-category reply: a code and a list of Class2 entries, each an id and a name. The
 * fields have only getters, with no setters or constructor.
 */
package com.norrilia.andthecow.bean;

import java.util.ArrayList;

/** The sub-categories of one category (requestClass2Byclass1). */
public class Class2Bean {
    private int code;
    private ArrayList<Class2> data;

    public int getCode() {
        return code;
    }

    public ArrayList<Class2> getData() {
        return data;
    }

    /**
     * One sub-category. Its id is kept as a string.
     */
    public static class Class2 {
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
