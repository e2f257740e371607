package com.elvavik.vcareeu.rev;

/**
 * The reply to a sync download: result 1 is success, and data carries the synced text.
 */
public class SynchroRev extends Result {
    /**
     * Null when the reply carries no data object, so check result first.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String data;

        public String getData() {
            return data;
        }
    }
}
