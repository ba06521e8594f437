/*
 * Wraps the category list as Skill entries. Each entry has category and sub-category ids and
 * names, plus a check flag for selection on screen.
 */
package com.norrilia.andthecow.bean;

import java.util.List;

/** The category list (requestAllClass) as skills a user may choose. */
public class SkillBean {
    private List<Skill> data;

    public List<Skill> getData() {
        return data;
    }

    public static class Skill {
        private String class1id;
        private String class2id;
        private String name;
        private String name1;
        /**
         * Marked transient, so the flag is left out of serialization. It starts false and changes
         * only through setCheck.
         */
        private transient boolean check;

        public String getClass1id() {
            return class1id;
        }

        public String getClass2id() {
            return class2id;
        }

        public String getName() {
            return name;
        }

        public String getName1() {
            return name1;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
