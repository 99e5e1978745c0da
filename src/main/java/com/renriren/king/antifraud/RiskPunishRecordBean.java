/*
 * Data holder for one punishment record read from an ad report response, with getters only and a
 * toString for logs.
 */
package com.renriren.king.antifraud;

/**
 * 服务端下发的处罚记录；punishTime 为 -1 表示永久，否则在 cutOffTime 之前有效
 */
public class RiskPunishRecordBean {
    private long id;
    private int type;
    private int sort;
    private long punishTime;
    private long cutOffTime;
    private String prompt;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Check for -1 before treating cutOffTime as the end of the punishment.
     */
    public long getPunishTime() {
        return punishTime;
    }

    public long getCutOffTime() {
        return cutOffTime;
    }

    public String getPrompt() {
        return prompt;
    }

    @Override
    public String toString() {
        return "RiskPunishRecordBean{id=" + id + ", type=" + type + ", sort=" + sort + ", punishTime=" + punishTime
                + ", cutOffTime=" + cutOffTime + ", prompt='" + prompt + "'}";
    }
}
