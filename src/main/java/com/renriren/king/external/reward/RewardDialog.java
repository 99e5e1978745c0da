/*
 * Builds and shows the red packet dialog as a system overlay on the application context, so it can
 * appear without an activity. Builder collects the texts, style, reward, button and game data.
 * Builder.show constructs the dialog, whose constructor fills the views and may start a background
 * download of the button image, then records the show time under the config id. onStart plays the
 * optional button pulse. The button starts GameActivity in a new task with the game JSON and
 * receive way, and both the button and the close view dismiss the dialog.
 */
package com.renriren.king.external.reward;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriren.king.R;
import com.renriren.king.activity.GameActivity;
import com.renriren.king.logger.Log;
import com.renriren.king.utils.SPUtils2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Red packet dialog shown outside the app: an overlay window on the application context. Its
 * button opens GameActivity with the game params, the close view dismisses it.
 */
public class RewardDialog extends Dialog {
    private static final String TAG = RewardDialog.class.getSimpleName();
    // Card colours for dialog styles 1..3, any other style is white. All light, so the dark text
    // and the red keyword highlight stay readable.
    private static final int[] STYLE_COLORS = {0xFFFFF4E0, 0xFFFFEBEE, 0xFFFFFDE7};

    /**
     * Kept so onStart and openGame can read the guide and game settings after the constructor has
     * run.
     */
    private final Builder mBuilder;
    private final View mButton;
    private final TextView mTvButton;
    private final ImageView mIvButton;

    private RewardDialog(Builder builder) {
        // Built on the application context rather than the caller's, so the dialog holds no
        // reference to an activity that may finish while the overlay is up.
        super(appContext(builder.mContext), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mBuilder = builder;
        Window window = getWindow();
        if (window != null) {
            // An overlay window needs no activity token, so it can appear while the app is in the
            // background (SYSTEM_ALERT_WINDOW).
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
            // A transparent window background, so only the rounded card set on ll_content shows
            // and not the theme's dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touching outside does nothing; back still cancels, since setCancelable is left at its
        // default.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_reward);

        int style = builder.mDialogStyle;
        GradientDrawable background = new GradientDrawable();
        // Style 2 gives STYLE_COLORS[1]; style 0, 4 or a negative style falls back to white, and
        // the range check keeps the index inside the array.
        background.setColor(style >= 1 && style <= STYLE_COLORS.length
                ? STYLE_COLORS[style - 1] : Color.WHITE);
        // 12dp turned into pixels: on a screen with density 3 the corners get a 36px radius.
        background.setCornerRadius(12 * getContext().getResources().getDisplayMetrics().density);
        findViewById(R.id.ll_content).setBackground(background);

        // setText hides a view whose text is null or empty, so a missing title or subtitle
        // collapses out of the layout.
        setText(findViewById(R.id.tv_title), builder.mTitle);
        setText(findViewById(R.id.tv_subtitle), builder.mSubTitle);
        // The reward is formatted with the string resource only when present; an empty value
        // passes null, which hides the amount view.
        setText(findViewById(R.id.tv_reward_value), TextUtils.isEmpty(builder.mRewardValue)
                ? null : getContext().getString(R.string.reward_value_format, builder.mRewardValue));
        // GONE rather than INVISIBLE, so the layout closes the gap when the reward is not doubled.
        findViewById(R.id.tv_double).setVisibility(builder.mDoubleReward ? View.VISIBLE : View.GONE);

        mButton = findViewById(R.id.fl_button);
        mTvButton = findViewById(R.id.tv_button);
        mIvButton = findViewById(R.id.iv_button);
        // Empty text leaves whatever label the layout already holds.
        if (!TextUtils.isEmpty(builder.mButtonText)) {
            mTvButton.setText(builder.mButtonText);
        }
        // Opening the game also dismisses the dialog; see openGame.
        mButton.setOnClickListener(v -> openGame());
        findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        // The download is started last, after every view it touches has been looked up and
        // assigned.
        if (!TextUtils.isEmpty(builder.mButtonImageUrl)) {
            loadButtonImage(builder.mButtonImageUrl);
        }
    }

    private static Context appContext(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static void setText(TextView textView, CharSequence text) {
        textView.setText(text);
        // An empty string counts like null here, so setText(view, "") hides the view too.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each guide time is one grow and one shrink of the button; open with 0 times still
        // plays once.
        if (mBuilder.mGuideAnim) {
            // Scales from 100% to 110% about the button's centre.
            ScaleAnimation anim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(400);
            anim.setRepeatMode(Animation.REVERSE);
            // In REVERSE mode the first run counts as zero repeats, so times 3 gives 3 * 2 - 1 = 5
            // repeats: six runs of 400ms, three grows and three shrinks, ending at normal size.
            anim.setRepeatCount(Math.max(mBuilder.mGuideTimes, 1) * 2 - 1);
            mButton.startAnimation(anim);
        }
    }

    /**
     * Loads the button image on a background thread; when it decodes, the image replaces the text
     * button. Any failure keeps the text button.
     */
    private void loadButtonImage(final String url) {
        // Bound to the main looper whatever thread builds the dialog, so the posted view update
        // always runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            URLConnection connection = null;
            try {
                connection = new URL(url).openConnection();
                // Without these 10-second timeouts a stalled server could block this thread
                // indefinitely; with them the failure is logged and the text button stays.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null for data it cannot decode, which the null check
                    // below treats as a failure.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.e(TAG, "loadButtonImage Exception : " + e);
            } finally {
                // Only HTTP connections offer disconnect; for other schemes the connection is
                // released with its closed stream.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            // Copied to a final local for the lambda, since bitmap is reassigned above.
            final Bitmap result = bitmap;
            if (result != null) {
                // Views may only be changed on the UI thread, so the swap from text to image is
                // posted rather than done here.
                handler.post(() -> {
                    mIvButton.setImageBitmap(result);
                    mIvButton.setVisibility(View.VISIBLE);
                    mTvButton.setVisibility(View.GONE);
                });
            } else {
                Log.e(TAG, "loadButtonImage failed, keep text button: " + url);
            }
        }, "reward-button-image").start();
    }

    private void openGame() {
        try {
            Intent intent = new Intent(getContext(), GameActivity.class);
            // NEW_TASK is required because getContext() is the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // GameActivity receives the GameParams JSON, the receive way and an entry-point tag
            // under these keys.
            intent.putExtra("gameParams", mBuilder.mGameParams);
            intent.putExtra("receiveWay", mBuilder.mReceiveWay);
            intent.putExtra("start_from", "reward_dialog");
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openGame Exception : " + e);
        }
        // Runs even when the start threw, so a failed launch does not leave the overlay stuck on
        // screen.
        dismiss();
    }

    /**
     * Collects the dialog settings through chained setters. Values never set stay at Java
     * defaults, so style 0 gives a white card, no guide animation runs and a null text hides its
     * view.
     */
    public static class Builder {
        private final Context mContext;
        private String mButtonImageUrl;
        private int mId;
        private CharSequence mTitle;
        private CharSequence mSubTitle;
        private int mDialogStyle;
        private boolean mDoubleReward;
        private String mRewardValue;
        private String mButtonText;
        private int mReceiveWay;
        private String mGameParams;
        private boolean mGuideAnim;
        private int mGuideTimes;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setButtonImageUrl(String url) {
            mButtonImageUrl = url;
            return this;
        }

        /**
         * The red packet config id, the key of the show-time record.
         */
        public Builder setId(int id) {
            mId = id;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setSubTitle(CharSequence subTitle) {
            mSubTitle = subTitle;
            return this;
        }

        public Builder setDialogStyle(int style) {
            mDialogStyle = style;
            return this;
        }

        public Builder setDoubleReward(boolean doubleReward) {
            mDoubleReward = doubleReward;
            return this;
        }

        /**
         * Shown as value + "元".
         */
        public Builder setRewardValue(String rewardValue) {
            mRewardValue = rewardValue;
            return this;
        }

        /**
         * An empty text keeps the default "立即领取".
         */
        public Builder setButtonText(String buttonText) {
            mButtonText = buttonText;
            return this;
        }

        public Builder setReceiveWay(int receiveWay) {
            mReceiveWay = receiveWay;
            return this;
        }

        /**
         * JSON of GameParams, handed to GameActivity as "gameParams".
         */
        public Builder setGameParams(String gameParams) {
            mGameParams = gameParams;
            return this;
        }

        public Builder openGuideClickAnim(boolean open, int times) {
            mGuideAnim = open;
            mGuideTimes = times;
            return this;
        }

        /**
         * Must run on the main thread. The show time is recorded only once the window is shown,
         * so a refused overlay (exception to the caller) does not start the display interval.
         */
        public RewardDialog show() {
            // The constructor already starts the image download, so the download runs even if
            // dialog.show() below throws.
            RewardDialog dialog = new RewardDialog(this);
            dialog.show();
            // Stored as device time from System.currentTimeMillis, not the server-corrected time
            // of ConfigUtils.
            SPUtils2.setLastRewardDialogShowTime(mId, System.currentTimeMillis());
            return dialog;
        }
    }
}
