package com.renriren.king.bean;

/**
 * What the game needs from the shown red packet. RewardDialogUtils serializes it to JSON and the
 * reward dialog hands that JSON to GameActivity ("gameParams").
 */
public class GameParams {
    private int packetId;
    private int packetType;
    private String rewardValue;
    private int receiveWay;
    private boolean videoDouble;

    public GameParams(RedPacketConfigBean redPacket) {
        this.packetId = redPacket.getId();
        this.packetType = redPacket.getPacketType();
        this.rewardValue = redPacket.getFinalRewardValue();
        this.receiveWay = redPacket.getReceiveWay();
        this.videoDouble = redPacket.isVideoDouble();
    }
}
