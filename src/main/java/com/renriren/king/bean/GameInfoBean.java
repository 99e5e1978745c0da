/*
 * Mutable holder for game progress values, set field by field through setters and read back by
 * getters.
 */
package com.renriren.king.bean;

/**
 * Progress data the game hands to NotificationUtils.updateNotificationIfNeed; the reward dialog
 * rules read it too.
 */
public class GameInfoBean {
    /**
     * All fields start at zero or false until set, so a fresh bean reads as no tasks, no cash and
     * no packet received.
     */
    private int reachTask; // 完成的任务数
    /**
     * Cash amounts are float yuan values, e.g. 1.5 is one and a half yuan; they are not stored in
     * cents.
     */
    private float reachTaskAward; // 完成任务可领取的现金（元）
    private float nearestCanGetCoin; // 最近一次可提现金额（元）
    private int nextLevel; // 距下次抽奖还需答题数
    private boolean receivedPacket; // 新人红包是否已领取

    public int getReachTask() {
        return reachTask;
    }

    public void setReachTask(int reachTask) {
        this.reachTask = reachTask;
    }

    public float getReachTaskAward() {
        return reachTaskAward;
    }

    public void setReachTaskAward(float reachTaskAward) {
        this.reachTaskAward = reachTaskAward;
    }

    public float getNearestCanGetCoin() {
        return nearestCanGetCoin;
    }

    public void setNearestCanGetCoin(float nearestCanGetCoin) {
        this.nearestCanGetCoin = nearestCanGetCoin;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public boolean isReceivedPacket() {
        return receivedPacket;
    }

    public void setReceivedPacket(boolean receivedPacket) {
        this.receivedPacket = receivedPacket;
    }
}
