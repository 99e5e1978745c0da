/*
 * Decides whether a configured red-packet reward dialog should appear after a screen unlock or
 * after the app moves to the background, and shows it after optional delays. The public trigger
 * entry asks getRedPacketConfig for a config, and that method applies the per-config interval and
 * needShowRewardDialog's trigger rules; the first config that passes wins. Pending delays are
 * RxUtils.delay subscriptions held in the shared sCompositeDisposable, so screenOff cancels any
 * dialog still waiting. showRewardDialog then picks the reward amount, writes it back onto the
 * config, and builds and shows a RewardDialog.
 */
package com.renriren.king.external.reward;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.renriren.king.InitApp;
import com.renriren.king.bean.ConfigBean;
import com.renriren.king.bean.GameParams;
import com.renriren.king.bean.RedPacketConfigBean;
import com.renriren.king.constant.Constant;
import com.renriren.king.logger.Log;
import com.renriren.king.notification.NotificationUtils;
import com.renriren.king.utils.BroadcastUtils;
import com.renriren.king.utils.ColorUtils;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.MacroUtils;
import com.renriren.king.utils.RxUtils;
import com.renriren.king.utils.SPUtils2;
import com.renriren.king.utils.SpanUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RewardDialogUtils {
    private static final String TAG = RewardDialogUtils.class.getSimpleName();
    /**
     * Holds every pending delayed subscription from both delay stages; it is public, static and
     * shared by all calls.
     */
    public static CompositeDisposable sCompositeDisposable = new CompositeDisposable();

    public static void screenOff() {
        // CompositeDisposable.clear disposes the pending delays but leaves the container usable,
        // so later triggers can still add to it.
        if (sCompositeDisposable != null) {
            sCompositeDisposable.clear();
        }
    }

    /**
     * Returns without effect in H5 mode or when no config qualifies; otherwise only the background
     * trigger can add the hanging delay before the normal display stage.
     */
    public static void showRewardDialogIfNeed(final Context context, final String triggerMethod) {
        if (Constant.H5_MODE) {
            Log.e(TAG, "showRewardDialogIfNeed：is H5_MODE");
            return;
        }
        final RedPacketConfigBean redPacket = getRedPacketConfig(triggerMethod);
        if (redPacket != null) {
            if (TextUtils.equals(triggerMethod, BroadcastUtils.SCENE_RETURN_TO_BACKGROUND)) {
                if (redPacket.getHangingDelayTime() > 0) {
                    Log.e(TAG, "showRewardDialogIfNeed：挂后台延迟时间" + redPacket.getHangingDelayTime() + "秒");
                    // The config gives seconds, so this converts to milliseconds; the delayed call
                    // then goes through the display stage, which may add its own delay (hanging 5
                    // s plus display 3 s shows after 8 s).
                    sCompositeDisposable.add(RxUtils.delay(redPacket.getHangingDelayTime() * 1000L)
                            .subscribe(aLong -> showRewardDialogIfNeed(context, redPacket)));
                } else {
                    showRewardDialogIfNeed(context, redPacket);
                }
            } else {
                showRewardDialogIfNeed(context, redPacket);
            }
        }
    }

    /**
     * Second stage shared by both trigger paths: waits delayDisplayTime seconds when positive,
     * otherwise shows at once.
     */
    private static void showRewardDialogIfNeed(final Context context, final RedPacketConfigBean redPacket) {
        if (redPacket.getDelayDisplayTime() > 0) {
            sCompositeDisposable.add(RxUtils.delay(redPacket.getDelayDisplayTime() * 1000L).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    showRewardDialog(context, redPacket);
                }
            }));
        } else {
            showRewardDialog(context, redPacket);
        }
    }

    /**
     * Returns null when there is no config, the list is null or empty, or no entry passes the
     * type, interval and trigger checks.
     */
    public static RedPacketConfigBean getRedPacketConfig(String triggerMethod) {
        RedPacketConfigBean redPacket = null;
        ConfigBean configBean = ConfigUtils.getInstance().getConfigBean();
        if (configBean != null) {
            List<RedPacketConfigBean> redPacketConfigBeans = configBean.getRedPacketConfigs();
            if (redPacketConfigBeans != null && redPacketConfigBeans.size() > 0) {
                // Sorts the returned list in place so packet type 1 entries come last; the sort is
                // stable, so other entries keep their configured order and only win ahead of type
                // 1 by position.
                Collections.sort(redPacketConfigBeans, new Comparator<RedPacketConfigBean>() {
                    @Override
                    public int compare(RedPacketConfigBean o1, RedPacketConfigBean o2) {
                        if (o1.getPacketType() == 1) {
                            return o2.getPacketType() == 1 ? 0 : 1;
                        } else {
                            return o2.getPacketType() == 1 ? -1 : 0;
                        }
                    }
                });
                for (RedPacketConfigBean c : redPacketConfigBeans) {
                    // A type 1 packet is eligible only while sGameInfoBean exists and reports the
                    // packet as not yet received.
                    if (c.getPacketType() == 1 && (NotificationUtils.sGameInfoBean == null
                            || NotificationUtils.sGameInfoBean.isReceivedPacket())) {
                        Log.e(TAG, "showRewardDialogIfNeed：getPacketType == PACKET_TYPE_NEW but sGameInfoBean == null or received Packet");
                        continue;
                    }
                    long lastShowTime = SPUtils2.getLastRewardDialogShowTime(c.getId());
                    // displayInterval is in minutes, so 30 means more than 1,800,000 ms must have
                    // passed since this id was last shown; Math.abs makes a stored time later than
                    // now count by its distance too.
                    if (Math.abs(System.currentTimeMillis() - lastShowTime) > c.getDisplayInterval() * 60 * 1000L) {
                        // The first entry that passes both the interval and the trigger rule is
                        // returned, so order decides between several eligible configs.
                        if (needShowRewardDialog(c, triggerMethod)) {
                            redPacket = c;
                            break;
                        }
                    } else {
                        Log.e(TAG, "showRewardDialogIfNeed：不满足展示间隔");
                    }
                }
            } else {
                Log.e(TAG, "showRewardDialogIfNeed：RedPacketConfigBeans == null or size = 0");
            }
        } else {
            Log.e(TAG, "showRewardDialogIfNeed：ConfigBean == null");
        }
        return redPacket;
    }

    /**
     * Only the unlock and return-to-background triggers can return true; any other trigger string
     * yields false.
     */
    private static boolean needShowRewardDialog(RedPacketConfigBean c, String triggerMethod) {
        long lastLockToUnlockTime = SPUtils2.getLastLockToUnlockTime();
        if (TextUtils.equals(triggerMethod, BroadcastUtils.SCENE_USER_PRESENT)) {
            // An unlockStandbyTime of -1 switches the unlock trigger off for this config.
            if (c.getUnlockStandbyTime() != -1) {
                // The stored lock-to-unlock value is compared in milliseconds against minutes from
                // the config: a standby time of 10 needs more than 600,000.
                if (lastLockToUnlockTime > c.getUnlockStandbyTime() * 60 * 1000L) {
                    Log.e(TAG, "needShowRewardDialog：true 用户解锁");
                    return true;
                } else {
                    Log.e(TAG, "needShowRewardDialog：false 用户解锁但未达到解锁待机时长");
                }
            } else {
                Log.e(TAG, "needShowRewardDialog：false 用户解锁但配置未打开");
            }
        } else if (TextUtils.equals(triggerMethod, BroadcastUtils.SCENE_RETURN_TO_BACKGROUND)) {
            if (c.isAppHangingBackground()) {
                Log.e(TAG, "needShowRewardDialog：true 切换到后台");
                return true;
            } else {
                Log.e(TAG, "needShowRewardDialog：false 切换到后台但配置未打开");
            }
        } else {
            Log.e(TAG, "needShowRewardDialog：false");
        }
        return false;
    }

    /**
     * Shows only while the app is in the background. A bad keyword color keeps the default
     * highlight color.
     */
    public static void showRewardDialog(final Context context, RedPacketConfigBean redPacket) {
        // InitApp.isBackground must be true at show time, which is checked after any delays, so
        // returning to the app meanwhile cancels the show.
        if (!InitApp.isBackground()) {
            Log.e(TAG, "showRewardDialog：当前不在应用外，不展示");
            return;
        }
        final String title = MacroUtils.getTitle(redPacket, null);
        final String subTitle = MacroUtils.getSubtitle(redPacket, null);
        // The button image is set only when a non-empty URL is present, leaving the builder's
        // default otherwise.
        RewardDialog.Builder builder = new RewardDialog.Builder(context);
        if (redPacket.getButtonPicInfo() != null && !TextUtils.isEmpty(redPacket.getButtonPicInfo().getUrl())) {
            builder.setButtonImageUrl(redPacket.getButtonPicInfo().getUrl());
        }
        int titleHighlightColor = ColorUtils.DEFAULT_TEXT_HIGHLIGHT_RED_HEX;
        if (!TextUtils.isEmpty(redPacket.getTitleKeywordColor())) {
            try {
                // Color.parseColor throws on malformed strings; the catch keeps the default
                // highlight.
                titleHighlightColor = Color.parseColor(redPacket.getTitleKeywordColor());
            } catch (Exception e) {
                Log.e(TAG, "parseColor Exception : " + e);
            }
        }
        int subTitleHighlightColor = ColorUtils.DEFAULT_TEXT_HIGHLIGHT_RED_HEX;
        if (!TextUtils.isEmpty(redPacket.getSubtitleKeywordColor())) {
            try {
                subTitleHighlightColor = Color.parseColor(redPacket.getSubtitleKeywordColor());
            } catch (Exception e) {
                Log.e(TAG, "parseColor Exception : " + e);
            }
        }
        // With special amounts configured, shuffling and taking the first element picks one at
        // random; the shuffle reorders the config's own list.
        if (redPacket.getPacketSpecialAmount() != null && redPacket.getPacketSpecialAmount().size() > 0) {
            Collections.shuffle(redPacket.getPacketSpecialAmount());
            redPacket.setFinalRewardValue(redPacket.getPacketSpecialAmount().get(0));
        } else {
            //首先获取0-9的随机数
            int firstDecimal = MacroUtils.getRandom(0, 9);
            int secondDecimal = MacroUtils.getRandom(0, 9);
            int value = MacroUtils.getRandom(redPacket.getPacketRandomMinValue(), redPacket.getPacketRandomMaxValue());
            // Lowering a draw equal to the maximum keeps the whole amount below it once decimals
            // are added: min 1, max 5, draw 5 becomes 4, and decimals 3 and 7 give "4.37".
            if (value == redPacket.getPacketRandomMaxValue()) {
                value--;
            }
            // The amount is stored on the config as a string so getFinalRewardValue below and
            // GameParams both see the same value.
            redPacket.setFinalRewardValue(value + "." + firstDecimal + secondDecimal);
        }
        // Any exception from serializing or from building and showing the dialog is only logged,
        // and no dialog appears.
        try {
            // Built after setFinalRewardValue, so the config handed to GameParams already carries
            // the chosen amount.
            String gameParams = GsonUtils.toJson(new GameParams(redPacket));
            builder.setId(redPacket.getId()).
                    setTitle(SpanUtil.matcherTitle(title, redPacket.getTitleFinalKeyword(), titleHighlightColor)).
                    setSubTitle(SpanUtil.matcherTitle(subTitle, redPacket.getSubtitleFinalKeyword(), subTitleHighlightColor)).
                    setDialogStyle(redPacket.getPacketStyle()).
                    setDoubleReward(redPacket.isVideoDouble()).
                    setRewardValue(redPacket.getFinalRewardValue()).
                    setButtonText(redPacket.getExecuteButton()).
                    setReceiveWay(redPacket.getReceiveWay()).
                    setGameParams(gameParams).
                    openGuideClickAnim(redPacket.isButtonGestureGuide(), redPacket.getGestureDisplayTimes()).
                    show();
        } catch (Exception e) {
            Log.e(TAG, "showRewardDialog Exception : " + e);
        }
    }
}
