/*
 * Holds a phone number that has only a getter, so nothing here sets it.
 */
package com.elvavik.vcareeu.entity;

public class UserInfo {
    private String phoneNum;

    public String getPhoneNum() {
        return phoneNum;
    }
}
