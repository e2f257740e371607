package com.elvavik.vcareeu.rev;

/**
 * A platform reply: result 1 is success.
 */
public class Result {
    /**
     * There is no setter; only the value 1 means the call succeeded.
     */
    private int result;

    public int getResult() {
        return result;
    }
}
