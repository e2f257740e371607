/*
 * Holds the payload of one gateway command. SendDataRunnable turns the ConfigData that owns it
 * into JSON with Gson, so these field names become the JSON keys.
 */
package com.elvavik.vcareeu.entity;

/**
 * The data of one gateway command; funcationCode says which setting it is.
 */
public class CmdData {
    /**
     * This field has a getter but no setter, unlike the other four strings, so nothing shown here
     * gives it a value.
     */
    private String funcationCode;
    private String bool;
    private String name;
    private String title;
    private String data;

    public String getFuncationCode() {
        return funcationCode;
    }

    public String getBool() {
        return bool;
    }

    public void setBool(String bool) {
        this.bool = bool;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
