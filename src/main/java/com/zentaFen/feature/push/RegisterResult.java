/*
 * Data holder for the response body of the device report, used as PushClient's callback type;
 * toString prints all three counts.
 */
package com.zentaFen.feature.push;

import java.io.Serializable;

public class RegisterResult implements Serializable {

    // 匹配的条数
    private int n;
    // 修改的条数
    private int nModified;
    private int ok;

    /**
     * The matched count lives in field n, so the getter and setter names differ from the field
     * name.
     */
    public int getMatchedCount() {
        return n;
    }

    public int getNModified() {
        return nModified;
    }

    public int getOk() {
        return ok;
    }

    public void setMatchedCount(int matchedCount) {
        this.n = matchedCount;
    }

    public void setNModified(int nModified) {
        this.nModified = nModified;
    }

    public void setOk(int ok) {
        this.ok = ok;
    }

    @Override
    public String toString() {
        return "RegisterResult{" +
                "n=" + n +
                ", nModified=" + nModified +
                ", ok=" + ok +
                '}';
    }
}
