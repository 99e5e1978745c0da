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

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getPunishTime() {
        return punishTime;
    }

    public void setPunishTime(long punishTime) {
        this.punishTime = punishTime;
    }

    public long getCutOffTime() {
        return cutOffTime;
    }

    public void setCutOffTime(long cutOffTime) {
        this.cutOffTime = cutOffTime;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    @Override
    public String toString() {
        return "RiskPunishRecordBean{id=" + id + ", type=" + type + ", sort=" + sort + ", punishTime=" + punishTime
                + ", cutOffTime=" + cutOffTime + ", prompt='" + prompt + "'}";
    }
}
