/*
 * Holds the server's parsed user reply: a status code and a list of User records whose account,
 * contact and profile fields are all kept as strings. Gson fills the private fields by matching
 * JSON keys to field names, so renaming a field breaks parsing of stored and received user JSON.
 * TaskFragment parses the stored "UserData" string into this class and treats the first element of
 * the list as the logged-in user, reading its userid for posted forms.
 */
package com.norrilia.andthecow.bean;

import java.util.List;

/** The server's reply to login / register / requestUserInfo: {"code":200,"data":[user]}. */
public class UserBean {
    private int code;
    /**
     * The reply wraps the user in a list, and callers read element 0, so an empty or missing list
     * leaves no current user to read.
     */
    private List<User> data;

    public int getCode() {
        return code;
    }

    public List<User> getData() {
        return data;
    }

    public void setData(List<User> data) {
        this.data = data;
    }

    /**
     * Every field is a string, including age, id and the type and state flags, so comparisons must
     * be done as text, for example "1".equals(getState()).
     */
    public static class User {
        private String userid;
        private String password;
        private String nickname;
        private String telephone;
        private String username;
        private String sex;
        private String age;
        private String address;
        private String id;
        /** "0" not yet reviewed, "1" reviewed. */
        private String type;
        /** "0" on duty, "1" off duty. */
        private String state;

        public String getUserid() {
            return userid;
        }

        public String getPassword() {
            return password;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
