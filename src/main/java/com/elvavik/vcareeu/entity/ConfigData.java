package com.elvavik.vcareeu.entity;

/**
 * One gateway command as the platform syncs it: its id, type, the title shown for it and its data.
 */
public class ConfigData {
    /**
     * Gson serializes these fields by name in SendDataRunnable; type is also passed to config on
     * its own.
     */
    private int id;
    private String type;
    private String cmdtitle;
    private CmdData cmddata;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCmdtitle() {
        return cmdtitle;
    }

    public void setCmdtitle(String cmdtitle) {
        this.cmdtitle = cmdtitle;
    }

    public CmdData getCmddata() {
        return cmddata;
    }
}
