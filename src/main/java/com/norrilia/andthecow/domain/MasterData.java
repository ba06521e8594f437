package com.norrilia.andthecow.domain;

import java.util.List;

/** The task takers (requestTaskuser): name, skills and how many tasks each took. */
public class MasterData {
    private List<MasterBean> data;

    public List<MasterBean> getData() {
        return data;
    }

    public static class MasterBean implements Comparable<MasterBean> {
        private String userid2;
        private String username;
        private String name;
        private String count;

        public String getUserid2() {
            return userid2;
        }

        public String getUsername() {
            return username;
        }

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }

        /** The one who took most comes first. */
        @Override
        public int compareTo(MasterBean other) {
            return Integer.parseInt(other.count) - Integer.parseInt(count);
        }
    }
}
