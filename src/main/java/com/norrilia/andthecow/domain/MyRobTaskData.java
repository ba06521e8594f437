/*
 * Wraps the parsed list of taken tasks and makes each task Parcelable so it can be put into an
 * Intent or a Bundle. Each DataBean writes its eleven string fields as one string array in a fixed
 * order, and CREATOR rebuilds a bean by reading that array back by index in the same order.
 */
package com.norrilia.andthecow.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** The tasks a user took (requestMyRobTask). */
public class MyRobTaskData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        private String taskid;
        private String content;
        private String address;
        private String money;
        private String time;
        private String state;
        private String name;
        private String name2;
        private String telephone;
        private String comment;
        private String score;

        public String getTaskid() {
            return taskid;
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

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getName() {
            return name;
        }

        public String getName2() {
            return name2;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getComment() {
            return comment;
        }

        public String getScore() {
            return score;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors, which is true since only strings
            // are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The position of each field in this array is the contract with createFromParcel,
            // which reads s[0] to s[10] by index; adding, removing or reordering a field here must
            // be mirrored there, or values land in the wrong fields or the read fails with an
            // out-of-range index.
            dest.writeStringArray(new String[]{taskid, content, address, money, time, state,
                    name, name2, telephone, comment, score});
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                String[] s = source.createStringArray();
                // Fields are assigned directly because most have no setters and the bean has only
                // the default constructor.
                DataBean bean = new DataBean();
                bean.taskid = s[0];
                bean.content = s[1];
                bean.address = s[2];
                bean.money = s[3];
                bean.time = s[4];
                bean.state = s[5];
                bean.name = s[6];
                bean.name2 = s[7];
                bean.telephone = s[8];
                bean.comment = s[9];
                bean.score = s[10];
                return bean;
            }

            @Override
            public DataBean[] newArray(int size) {
                // Only sizes the array; the parcel framework fills it.
                return new DataBean[size];
            }
        };
    }
}
