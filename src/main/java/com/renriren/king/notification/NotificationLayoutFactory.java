/*
 * Builds RemoteViews for custom notification layouts from a NotificationBean. A template type
 * picks the layout, then the title, subtitle, button and icon views are filled or hidden depending
 * on what the bean provides, with keywords highlighted through NotificationUtils.matcherTitle.
 * isNeedWhiteBg separately computes, once per process, a device check based on Android version and
 * build display id.
 */
package com.renriren.king.notification;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.renriren.king.InitApp;
import com.renriren.king.R;
import com.renriren.king.bean.NotificationBean;
import com.renriren.king.logger.Log;
import com.renriren.king.utils.PropertyUtils;

public class NotificationLayoutFactory {
    private static final String TAG = NotificationLayoutFactory.class.getSimpleName();
    /**
     * Opaque ARGB color used when a keyword color is missing or malformed.
     */
    private static final int DEFAULT_HIGHLIGHT_TEXT_COLOR = 0xFFF04A34;
    private static final int DEFAULT_ICON_RES = R.mipmap.ic_notification_placeholder;

    public static RemoteViews generateNorRemoteView(NotificationBean bean) {
        int layoutId;
        // Types 1 to 5 map to their layouts (type 4 uses the style_4_2 variant), and any other
        // value falls back to style 2.
        switch (bean.getNoticeTemplateType()) {
            case 1:
                layoutId = R.layout.custom_notification_style_1;
                break;
            case 2:
                layoutId = R.layout.custom_notification_style_2;
                break;
            case 3:
                layoutId = R.layout.custom_notification_style_3;
                break;
            case 4:
                layoutId = R.layout.custom_notification_style_4_2;
                break;
            case 5:
                layoutId = R.layout.custom_notification_style_5;
                break;
            default:
                layoutId = R.layout.custom_notification_style_2;
                break;
        }
        return generateNorView(bean, layoutId);
    }

    public static RemoteViews generateNorView(NotificationBean bean, int layoutId) {
        // The chosen layout must contain the title, text, tv_btn and iv_icon ids, since every one
        // is updated below.
        RemoteViews remoteViews = new RemoteViews(InitApp.getAppContext().getPackageName(), layoutId);

        String title = bean.getTitle();
        // An empty or null title hides the view instead of showing blank space; the subtitle
        // follows the same rule.
        if (!TextUtils.isEmpty(title)) {
            remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
            setHighlightText(title, bean.getTitleKeyword(), bean.getTitleKeywordColor(), remoteViews, R.id.title);
        } else {
            remoteViews.setViewVisibility(R.id.title, View.GONE);
        }

        String subTitle = bean.getSubtitle();
        if (!TextUtils.isEmpty(subTitle)) {
            remoteViews.setViewVisibility(R.id.text, View.VISIBLE);
            setHighlightText(subTitle, bean.getSubtitleKeyword(), bean.getSubtitleKeywordColor(), remoteViews, R.id.text);
        } else {
            remoteViews.setViewVisibility(R.id.text, View.GONE);
        }

        String btnText = bean.getButtonText();
        String textColor = bean.getButtonColor();
        if (!TextUtils.isEmpty(btnText)) {
            remoteViews.setViewVisibility(R.id.tv_btn, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_btn, btnText);
            if (!TextUtils.isEmpty(textColor)) {
                // A malformed button color is ignored, leaving the layout's own text color.
                try {
                    remoteViews.setInt(R.id.tv_btn, "setTextColor", Color.parseColor(textColor));
                } catch (Exception e) {
                }
            }
            // A resource id of 0 means no custom background, so the layout's default is kept.
            if (bean.getBackgroundResourceId() != 0) {
                try {
                    remoteViews.setInt(R.id.tv_btn, "setBackgroundResource", bean.getBackgroundResourceId());
                } catch (Exception e) {
                }
            }
        } else {
            remoteViews.setViewVisibility(R.id.tv_btn, View.GONE);
        }

        int notificationIconRes = bean.getNotificationIconRes();
        // An icon resource of 0 hides the icon view entirely.
        if (notificationIconRes != 0) {
            remoteViews.setImageViewResource(R.id.iv_icon, notificationIconRes);
        } else {
            remoteViews.setViewVisibility(R.id.iv_icon, View.GONE);
        }
        return remoteViews;
    }

    /**
     * Without a keyword the text is set as is; with one, a missing or malformed color makes
     * parseColor throw, which the catch turns into the default highlight color.
     */
    private static void setHighlightText(final CharSequence text, String highlightText, String highlightTextColor,
                                         RemoteViews remoteViews, int viewId) {
        if (!TextUtils.isEmpty(highlightText)) {
            int color = DEFAULT_HIGHLIGHT_TEXT_COLOR;
            try {
                color = Color.parseColor(highlightTextColor);
            } catch (Exception e) {
                Log.e(TAG, "parseColor Exception : " + e);
            }
            remoteViews.setTextViewText(viewId, NotificationUtils.matcherTitle(text
                    , highlightText, color));
        } else {
            remoteViews.setTextViewText(viewId, text);
        }
    }

    /**
     * Same highlighting rule as the RemoteViews version, applied directly to a TextView.
     */
    private static void setHighlightText(final CharSequence text, String highlightText, String highlightTextColor, TextView textView) {
        if (!TextUtils.isEmpty(highlightText)) {
            int color = DEFAULT_HIGHLIGHT_TEXT_COLOR;
            try {
                color = Color.parseColor(highlightTextColor);
            } catch (Exception e) {
                Log.e(TAG, "parseColor Exception : " + e);
            }
            textView.setText(NotificationUtils.matcherTitle(text
                    , highlightText, color));
        } else {
            textView.setText(text);
        }
    }

    /**
     * Null means not yet computed; once set, the result is reused for the life of the process.
     */
    private static Boolean sIsNeedWhiteBg = null;

    public static boolean isNeedWhiteBg() {
        if (sIsNeedWhiteBg != null) {
            return sIsNeedWhiteBg;
        }
        // Set to false first so that every branch, including versions above N, stores a result.
        sIsNeedWhiteBg = false;
        // Versions below N always need the white background; exactly N needs it only when the
        // build display id starts with "Flyme 6".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sIsNeedWhiteBg = true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            String id = PropertyUtils.getProperty("ro.build.display.id", "unknown");
            if (id != null && id.startsWith("Flyme 6")) {
                sIsNeedWhiteBg = true;
            }
        }
        return sIsNeedWhiteBg;
    }
}
