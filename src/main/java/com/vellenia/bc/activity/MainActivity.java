/*
 * Runs the main tap-to-earn screen. Taps on the hongbao button add points to the user's local
 * bonusPoints, until the remaining points reach zero and the reward view becomes clickable to open
 * a reward from the server. After a configured number of continuous clicks, a tip dialog leads to
 * a click ad and a cooldown. The cooldown is stored as the user's next click time and is shown by
 * a once-per-second countdown timer and a PushService start. login() runs from initContent, and
 * its response sets up the cooldown, the views, the banners and, five seconds later, the start-up
 * ads; most handlers return early while AppSession has no user. Background java.util.Timer tasks
 * hand their work back to the UI thread through runOnUiThread, and pending points are sent to the
 * server on pause, when the tip is confirmed and when the reward is clicked.
 */
package com.vellenia.bc.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.bc.R;
import com.vellenia.bc.ads.AdNetworkManager;
import com.vellenia.bc.ads.AdPlacement;
import com.vellenia.bc.ads.FacebookAdNetwork;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.data.CheckinTask;
import com.vellenia.bc.data.DisplayItem;
import com.vellenia.bc.data.UserInfo;
import com.vellenia.bc.network.NetworkManager;
import com.vellenia.bc.network.ResponseCallback;
import com.vellenia.bc.service.PushService;
import com.vellenia.bc.util.EmulatorChecker;
import com.vellenia.bc.util.Utils;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeBannerAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Alpha for the reward layout while points remain; refreshRewardView switches it to 1.0 once
     * remaining points reach zero.
     */
    private static float DIM_ALPHA = 0.6f;

    /**
     * Shared timer for idleTask; created at the end of initContent and cancelled and nulled in
     * onDestroy.
     */
    private Timer tickTimer;
    /**
     * Non-null only while handleHongbaoTap is waiting for a click ad that is still loading; the
     * null check stops a second wait from being scheduled.
     */
    private TimerTask idleTask;

    private ConstraintLayout moneyLayout;
    private TextView moneyText;
    private ImageView moneyImage;

    private ConstraintLayout cardLayout;
    private ImageView cardBgImage;
    private TextView cardAmountText;
    private TextView cardCountryText;

    private AVLoadingIndicatorView loadingIndicator;
    private ImageView loadingBg;
    private TextView clickAdTipText;
    private com.google.android.gms.ads.AdView interstitialAd = null;
    private com.google.android.gms.ads.AdView rewardedAd = null;
    private AdView mainBannerAd;
    private AdView taskBannerAd;
    private TextView clickCountText;
    private TextView acceleratingTimesText;
    private TouchableImageButton hongbaoButton;
    /**
     * Last touch point in the button parent's coordinates, used to place the floating "-n" text
     * for manual taps.
     */
    private float touchX;
    private float touchY;
    private TextView progressInfoText;
    private TextView countdownText;
    /**
     * Total points seen by the previous refreshProgress call; 0 means nothing recorded yet, and
     * showMilestoneIfNeeded then skips its comparison.
     */
    private int lastProgressValue = 0;
    /**
     * True only while requestClickAd has put up the click-ad loading UI; it blocks taps and
     * acceleration until onClickAdResult clears it.
     */
    private boolean clickAdLoading;
    /**
     * Whether the pending click-ad load came from a user action; only then does a failed load show
     * a toast and open the task list.
     */
    private boolean clickAdRequested;
    /**
     * Milliseconds already waited for a loading click ad, in 1000 ms steps. A nonzero value makes
     * the next handleHongbaoTap skip the wait branch.
     */
    private int clickAdElapsedMs;
    private ImageView fireworksView;
    private ImageView soundButton;
    private Timer startTimer;
    /**
     * Non-null while auto-clicking runs; startAccelerating checks it, so a second call neither
     * schedules twice nor counts twice.
     */
    private Timer accelerateTimer;
    /**
     * Non-null while the cooldown countdown runs. requestClickAd checks it so that no loading UI
     * appears during a cooldown.
     */
    private Timer countdownTimer;
    private BottomSheetDialog taskSheet;
    private RecyclerView taskRecycler;
    private TaskAdapter taskAdapter;
    private SoundPool soundPool;
    private int soundId;
    private boolean soundEnabled;
    /**
     * Built once on first need and then reused; each show gets a fresh message, and both its OK
     * and cancel paths lead to onTipConfirmed.
     */
    private AlertDialog clickAdDialog;
    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Finds views and wires listeners. login() starts before most views are looked up, and
        // handleLoginResponse uses views assigned further down, such as acceleratingTimesText and
        // clickCountText, so those must be set before the callback runs.
        Log.d("moneycube", "MainActivity createActivity");
        setContentView(R.layout.activity_main);

        AdNetworkManager.start(this);

        loadingIndicator = findViewById(R.id.avi);
        loadingBg = findViewById(R.id.imageViewLoadingBg);

        clickAdTipText = findViewById(R.id.tvLoadingClickAd);
        clickAdTipText.setVisibility(View.INVISIBLE);
		// Do login immediately
        login();

        acceleratingTimesText = findViewById(R.id.tvAcceleratingTimes);
        acceleratingTimesText.setText("");

        clickCountText = findViewById(R.id.textViewLeftClickNum);
        clickCountText.setText("");

        hongbaoButton = findViewById(R.id.imageButtonHongbao);
        hongbaoButton.setImageResource(R.drawable.ic_hongbao);
        hongbaoButton.setScaleType(ImageView.ScaleType.FIT_XY);
        hongbaoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches are ignored until login has stored a user, and also while the user is
                // redeemable. Returning false leaves the event unconsumed.
                if (!AppSession.getInstance().hasUser()) {
                    return false;
                }

                UserInfo user = AppSession.getInstance().getUser();
                if (user.isRedeemable()) {
                    return false;
                }

                int action = motionEvent.getAction();
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // getX/getY are relative to the button; adding its left and top offsets converts
                // them to the parent's coordinates, which showFloatText then uses.
                touchX = x + hongbaoButton.getLeft();
                touchY = y + hongbaoButton.getTop();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("moneycube", "onTouch down");
                        break;
                    // On release, taps are ignored while accelerating. With cooldown time left,
                    // the user gets a toast and the task list. Otherwise the one-time first-click
                    // reward may open instead; if it doesn't, the tap is counted, unless the
                    // ad-limit check below stops it.
                    case MotionEvent.ACTION_UP:
                        long remaining = user.getRemainingClickTime();
                        if (AppSession.getInstance().isAccelerating()) {
                            break;
                        }
                        if (remaining > 0) {
                            String timestr = Utils.formatDuration(remaining);
                            String text = String.format(getString(R.string.click_later), timestr);
                            Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
                            showTaskList();
                        } else if (!openRewardIfReady()) {
                            // The ad limit is checked only at the start of a streak, when
                            // continuous clicks are 0. State -1 stops the tap (checkClickAdLimit
                            // already showed a toast); state 0 with no loaded ad starts a manual
                            // ad request in place of counting.
                            if (AppSession.getInstance().getUser().getContinuousClicks() == 0) {
                                int state = checkClickAdLimit();
                                if (state == -1) {
                                    break;
                                }
                                if (state == 0 && AdNetworkManager.getFirstLoadedClickAd() == "") {
                                    requestClickAd(true);
                                    break;
                                }
                            }
                            handleHongbaoTap(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = motionEvent.getX();
                        // Dragging keeps the stored position current, so the floating text appears
                        // where the finger is lifted.
                        y = motionEvent.getY();
                        touchX = x + hongbaoButton.getLeft();
                        touchY = y + hongbaoButton.getTop();
                        break;
                }
                return false;
            }
        });

        progressInfoText = findViewById(R.id.hongbaoProgressInfo);

        countdownText = findViewById(R.id.tvClickCountDown);
        countdownText.setVisibility(View.INVISIBLE);

        taskSheet = new BottomSheetDialog(this);
        taskSheet.setContentView(R.layout.bottom_sheet_task_list);
        // Cancelling the sheet reloads the native banner, so a later buildTaskList can include a
        // fresh one.
        taskSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FacebookAdNetwork.loadNativeBanner();
            }
        });

        taskRecycler = taskSheet.findViewById(R.id.recycleViewTaskList);
        // Two-column grid; the adapter starts with no tasks until refreshTaskList supplies them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        taskRecycler.setLayoutManager(gridLayoutManager);
        taskAdapter = new TaskAdapter(null);
        taskRecycler.setAdapter(taskAdapter);

        taskAdapter.setListener(new TaskAdapter.OnTaskClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d("moneycube", "mTaskListRecyclerView onItemClick");
                DisplayItem task = taskAdapter.getTask(position);
                Intent intent = new Intent();
                // Tasks are dispatched by subtitle. Placeholder items added by buildTaskList, and
                // any other subtitle, match no case and do nothing here.
                switch (task.getSubtitle()) {
                    case "use_app":
                        AdNetworkManager.showOfferwall(task.getImageUrl(), MainActivity.this);
                        break;
                    case "rate":
                        Utils.openAppMarket(MainActivity.this);
                        break;
                    case "input_invitation_code":
                        intent.setClass(MainActivity.this, InputInvitationCodeActivity.class);
                        startActivity(intent);
                        break;
                    case "invite_friends":
                        intent.setClass(MainActivity.this, InviteActivity.class);
                        startActivity(intent);
                        break;
                    case "watch_video": {
                        AdNetworkManager.showVideo(task.getImageUrl(), MainActivity.this);
                        break;
                    }
                    case "checkin": {
                        // The cast relies on the session giving the "checkin" subtitle only to a
                        // CheckinTask.
                        CheckinTask checkinTask = (CheckinTask)task;
                        if (checkinTask.isCheckedInToday()) {
                            Toast.makeText(MainActivity.this, R.string.has_checked_in, Toast.LENGTH_LONG).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(R.string.checkin_dialog_title);
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling and pressing OK behave alike: the check-in ad is
                                    // shown only when Utils.isUpToDate() is false.
                                    if (!Utils.isUpToDate()) {
                                        AdNetworkManager.showCheckinAd();
                                    }
                                }
                            });
                            builder.setMessage(String.format(
                                    MainActivity.this.getResources().getString(R.string.checkin_dialog_info),
                                    String.valueOf(checkinTask.getSortOrder())));
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!Utils.isUpToDate()) {
                                        AdNetworkManager.showCheckinAd();
                                    }
                                }
                            });
                            builder.create().show();

                            // The daily reward is requested as soon as the dialog is shown,
                            // without waiting for OK. The callback refreshes progress and the task
                            // list whatever the response holds.
                            NetworkManager.getInstance().reqGetDailyReward(new ResponseCallback() {
                                @Override
                                public void onResult(JSONObject data, Map<String, String> responseHeaders) {
                                    refreshProgress();
                                    refreshTaskList();
                                }
                            });
                        }
                        break;
                    }
                }
            }
        });

        // Cached from prefs so playSound needs no prefs read on every tap; onClickSoundButton
        // keeps it in step.
        soundEnabled = AppPrefs.isSoundEffect();
        soundButton = findViewById(R.id.soundButton);
        if (soundEnabled) {
            soundButton.setImageResource(R.drawable.ic_sound_on);
        } else {
            soundButton.setImageResource(R.drawable.ic_sound_off);
        }

        moneyLayout = findViewById(R.id.rewardMoneyLayout);

        // Starts dimmed; refreshRewardView sets the final alpha once user data exists.
        moneyLayout.setAlpha(DIM_ALPHA);

        moneyText = findViewById(R.id.textViewMoney);
        moneyImage = findViewById(R.id.imageViewMoney);
        moneyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.onMoneyClick();
            }
        });
        // Both reward views start unclickable; refreshRewardView enables them when remaining
        // points reach zero, and both lead to onMoneyClick.
        moneyImage.setClickable(false);

        fireworksView = findViewById(R.id.imageViewFireworks);
        fireworksView.setVisibility(View.INVISIBLE);

        cardLayout = findViewById(R.id.rewardCardLayout);
        cardLayout.setVisibility(View.INVISIBLE);
        // Card shown at 90% scale.
        cardLayout.setScaleX(0.9f);
        cardLayout.setScaleY(0.9f);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.onMoneyClick();
            }
        });
        cardLayout.setClickable(false);

        cardBgImage = findViewById(R.id.cardBgIv);
        cardAmountText = findViewById(R.id.cardAmountTv);
        cardCountryText = findViewById(R.id.cardCountryTv);

        // Up to five simultaneous streams on the music stream. SoundPool.load is asynchronous, so
        // a play issued before loading finishes produces no sound.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.ice_break, 1);

        tickTimer = new Timer();
    }

    //returns true if activity will be open
    private boolean openRewardIfReady() {
        // Returns true only when total points are 0 and the first-click pref is still set. The
        // pref is cleared before RewardActivity starts, so this fires once per install; on true
        // the caller skips counting the tap.
        UserInfo user = AppSession.getInstance().getUser();
        int remaining = user.getTotalPoints();
        if (remaining != 0) {
            return false;
        }

        if (AppPrefs.isFirstClick()) {
            AppPrefs.setFirstClick(false);
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, RewardActivity.class);
            startActivity(intent);
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so this instance, its timers
        // and its session state stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onStart() {
        // Runs only after login has stored a user, and refreshes the views from the session each
        // time the screen becomes visible again.
        Log.d("moneycube", "MainActivity onStart");

        super.onStart();
        if (!AppSession.getInstance().hasUser()) {
            return;
        }

        // Coming back while accelerating resumes the accelerate timer.
        if (AppSession.getInstance().isTaskListValid()) {
            refreshTaskList();
        }
        refreshProgress();
        refreshRewardView();
        if (AppSession.getInstance().isAccelerating()) {
            startAccelerating();
        }
    }

    @Override
    protected void onResume() {
        Log.d("moneycube", "MainActivity onResume");
        super.onResume();
        // The ad manager is resumed before the user check, so it happens even before login
        // completes.
        AdNetworkManager.onResume();

        if (!AppSession.getInstance().hasUser()) {
            return;
        }

        // Restarts the click-ad logic if no ad is loaded or loading, then clears the notification
        // posted under PushService.NOTIFICATION_ID because the user is back on this screen.
        updateClickAd();

        FacebookAdNetwork.refreshNativeBanner();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(PushService.NOTIFICATION_ID);
    }

    @Override
    protected void onPause() {
        Log.d("moneycube", "MainActivity onPause");
        // Pending bonus points are flushed to the server before the activity pauses.
        AdNetworkManager.checkState();
        reportPendingClicks();

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("moneycube", "MainActivity onStop");
        // Cancels startTimer if it was set; the other timers are left running through onStop.
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
        super.onStop();
        AdNetworkManager.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("moneycube", "MainActivity onDestroy");
        // Banner views are destroyed and every timer is stopped. stopAccelerating also clears the
        // session's accelerating flag, so a later instance does not resume acceleration from it.
        AdNetworkManager.destroy();
        if (taskBannerAd != null) {
            taskBannerAd.destroy();
        }
        if (mainBannerAd != null) {
            mainBannerAd.destroy();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        stopAccelerating();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    private boolean canAccelerate() {
        // Acceleration needs the cooldown to be over and no click-ad load holding the UI.
        return AppSession.getInstance().getUser().getRemainingClickTime() <= 0 && !clickAdLoading;
    }

    private void handleHongbaoTap(boolean accelerating) {
        // Counts one tap (accelerating is true for timer ticks). There are three outcomes:
        // cooldown left shows a toast and the task list; a streak at or past the configured count
        // ends acceleration and shows the click-ad tip dialog; otherwise points are added.
        if (clickAdLoading) {
            return;
        }

        long remaining = AppSession.getInstance().getUser().getRemainingClickTime();
        if (remaining > 0) {
            String timestr = Utils.formatDuration(remaining);
            String text = String.format(getString(R.string.click_later), timestr);
            Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
            showTaskList();
            return;
        }

        int clicks = AppSession.getInstance().getUser().getContinuousClicks();
        // The streak can pass the threshold because one tap adds up to 5. For example, with a
        // threshold of 30, a streak at 28 plus 4 reaches 32, and the dialog comes on the next tap.
        if (clicks >= AppSession.getInstance().getConfig().getTimesToShowAd()) {
            stopAccelerating();

            // Wait up to 10 seconds for a click ad that is still loading
            if ((AdNetworkManager.getFirstLoadedClickAd() == "")
                    && AdNetworkManager.isClickAdLoading() && clickAdElapsedMs == 0) {
                if (idleTask == null) {
                    setLoading(true);
                    idleTask = new TimerTask() {
                        @Override
                        public void run() {
                            clickAdElapsedMs += 1000;
                            if (!AdNetworkManager.isClickAdLoading() || clickAdElapsedMs >= 10 * 1000) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        handleHongbaoTap(false);
                                    }
                                });
                                // The task cancels itself from the timer thread and clears
                                // idleTask so a later wait can schedule a new one.
                                idleTask.cancel();
                                idleTask = null;
                            }
                        }
                    };

                    tickTimer.schedule(idleTask, 1000, 1000);
                }

                return;
            }

            // Reset once the dialog path is reached, so the next streak may wait again.
            clickAdElapsedMs = 0;

            if (clickAdDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.tips);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!Utils.isUpToDate()) {
                            onTipConfirmed();
                        }
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Utils.isUpToDate()) {
                            onTipConfirmed();
                        }
                    }
                });

                clickAdDialog = builder.create();
            }

            // The message is rebuilt on each show. With a loaded ad, rollClickReward decides
            // between the HTML bonus text and the plain ad text and records that choice. Without
            // one, the cooldown text is shown, and onTipConfirmed later sends the user to the task
            // list.
            if (!clickAdDialog.isShowing()) {
                String tip = null;
                Spanned spanned = null;
                String placementId = AdNetworkManager.getFirstLoadedClickAd();
                if (!placementId.isEmpty()) {
                    int clickBonus = AdNetworkManager.rollClickReward(placementId);
                    if (clickBonus > 0) {
                        AdNetworkManager.setClickRewardOffered(true);
                        tip = getString(R.string.show_click_ad_with_click_reward, String.valueOf(clickBonus));
                        spanned = Html.fromHtml(tip);
                    } else {
                        AdNetworkManager.setClickRewardOffered(false);
                        tip = getResources().getString(R.string.show_click_ad);
                    }
                } else {
                    long cooldown = AppSession.getInstance().getConfig().getClickCooldown();
                    tip = String.format(getResources().getString(R.string.click_later), Utils.formatDuration(cooldown));
                }

                if (spanned != null) {
                    clickAdDialog.setMessage(spanned);
                } else {
                    clickAdDialog.setMessage(tip);
                }
                clickAdDialog.show();
            }
        } else {
            UserInfo user = AppSession.getInstance().getUser();
            int total = user.getClickCount();
            // Manual taps add 1 to 5 points, accelerated ticks add exactly 1. For example,
            // Math.random() 0.73 gives floor(3.65) = 3, so n = 4.
            int n = accelerating ? 1 : 1 + (int)Math.floor(Math.random() * 5);
            // The streak, the unsent bonus points and the lifetime click count all grow by n;
            // bonusPoints is what later gets reported to the server.
            user.setContinuousClicks(clicks + n);
            user.addBonusPoints(n);
            user.setClickCount(total + n);

            refreshProgress();

            // Reaching zero remaining points switches the reward view to its openable state right
            // away.
            if (user.getRemainingPoints() == 0) {
                refreshRewardView();
            }

            playSound();

            if (accelerating) {
                // Accelerated ticks have no touch point, so the text rises from the button's
                // centre.
                float x = hongbaoButton.getX() + hongbaoButton.getWidth() / 2;
                float y = hongbaoButton.getY() + hongbaoButton.getHeight() / 2;
                showFloatText("-" + n, x, y);
            } else {
                showFloatText("-" + n, touchX, touchY);
            }
        }
    }

    public void requestClickAd(boolean manual) {
        // Nothing to do when an ad is already loaded. The manual flag is recorded even if a load
        // is already running, so a tap during a background load still gets the failure toast.
        if (AdNetworkManager.getFirstLoadedClickAd() != "") {
            return;
        }

        clickAdRequested = manual;
        if (clickAdLoading) {
            return;
        }

        // The loading UI and the clickAdLoading flag are set only outside a cooldown and while
        // points remain; otherwise the load runs silently, and onClickAdResult then ignores its
        // result.
        if (countdownTimer == null && AppSession.getInstance().getUser().getRemainingPoints() > 0) {
            clickAdLoading = true;
            setClickAdLoading(true);
            setHongbaoGreyedOut(true);
        }

        AdNetworkManager.loadClickAds(AdNetworkManager.getClickAdsSortedByShowPriority());
    }

    public void onClickAdResult(boolean loaded) {
        // Acts only on loads that put up the loading UI. Success un-greys the button; failure
        // shows the failure tip, and for manual requests also a toast and the task list.
        if (clickAdLoading) {
            clickAdLoading = false;
            setClickAdLoading(false);

            if (loaded) {
                setHongbaoGreyedOut(false);
            } else {
                clickAdTipText.setVisibility(View.VISIBLE);
                clickAdTipText.setText(R.string.load_click_ad_failed);
                if (clickAdRequested) {
                    Toast.makeText(MainActivity.this, R.string.click_later_no_ad, Toast.LENGTH_LONG).show();
                    showTaskList();
                }
            }

            clickAdRequested = false;
        }
    }

    private void onTipConfirmed() {
        // Works out the cooldown. With a loaded ad, it shows the ad and then reads the next ad by
        // show priority; with none, it opens the task list and uses the configured cooldown. The
        // cooldown is then scheduled, pending points are reported with it, and the streak is
        // reset.
        long interval = 0;

        String placementId = AdNetworkManager.getFirstLoadedClickAd();
        if (!placementId.isEmpty()) {
            AdNetworkManager.showClickAd(MainActivity.this);

            AdPlacement ad = AdNetworkManager.getNextClickAd(AdNetworkManager.getClickAdsSortedByShowPriority());
            if (ad == null) {
                interval = AppSession.getInstance().getConfig().getClickCooldown();
            } else {
                // Interval is 0 when the next ad has count 0 or fewer clicks than the configured
                // minimum; otherwise its count is used as milliseconds, so a count of 60000 gives
                // a 60 s cooldown.
                if (ad.getCount() == 0 || ad.getClickCount() < AppSession.getInstance().getConfig().getMinAdClicks()) {
                    interval = 0;
                } else {
                    interval = ad.getCount();
                }
            }
        } else {
            showTaskList();
            interval = AppSession.getInstance().getConfig().getClickCooldown();
        }

        // Cooldowns are raised to at least 10 s; an interval of 0 from the branch above becomes
        // 10000 ms.
        if (interval < 10000) {
            interval = 10000;
        }

        scheduleCooldown(interval);
        // Must run before the streak reset and uses the same placementId; an empty id also records
        // a click made without an ad.
        reportClicksAndInterval(interval, placementId);
        if (placementId.isEmpty()) {
            AppSession.getInstance().getUser().addNoAdClick();
        }

        AppSession.getInstance().getUser().setContinuousClicks(0);
    }

    private int refreshClickAd() {
        // Returns the ad-limit state after acting on it: -1 greys the button, 0 starts a
        // non-manual ad request, 1 un-greys it and loads click ads.
        clickAdTipText.setVisibility(View.INVISIBLE);
        int limitState = AdNetworkManager.getClickAdLimitState();
        if (limitState == -1) {
            setHongbaoGreyedOut(true);
        } else if (limitState == 0) {
            requestClickAd(false);
        } else if (limitState == 1) {
            setHongbaoGreyedOut(false);
            AdNetworkManager.loadClickAds(AdNetworkManager.getClickAdsSortedByShowPriority());
        }

        return limitState;
    }

    public void updateClickAd() {
        Log.d("moneycube", "MainActivity updateClickAd");
        // Skips while a click ad is loading or in progress. With no loaded ad it runs
        // refreshClickAd; otherwise it only reloads expired ads.
        if (AdNetworkManager.isClickAdLoading()) {
            return;
        }
        if (AdNetworkManager.isClickAdInProgress()) {
            return;
        }
        if (AdNetworkManager.getFirstLoadedClickAd().isEmpty()) {
            refreshClickAd();
        } else {
            AdNetworkManager.reloadExpiredClickAds();
        }
    }

    private int checkClickAdLimit() {
        // -1 shows the no-clicks toast and the task list. A 0 is promoted to 1 when an ad is
        // already loaded, so callers request a new ad only for a 0 with nothing loaded.
        int state = AdNetworkManager.getClickAdLimitState();
        if (state == -1) {
            Toast.makeText(MainActivity.this, R.string.no_clicks_today, Toast.LENGTH_LONG).show();
            showTaskList();
        } else if (state == 0 && AdNetworkManager.getFirstLoadedClickAd() != "") {
            state = 1;
        }

        return state;
    }

    private void scheduleCooldown(long interval) {
        // Stores now + interval as the next click time even for an interval of 0 or less, as login
        // passes the raw remaining time. Only a positive interval starts PushService with it,
        // shows the countdown and greys the button.
        Date now = new Date();
        long time = now.getTime();
        long resumeTime = time + interval;
        AppSession.getInstance().getUser().setNextClickTime(resumeTime);

        if (interval > 0) {
            Intent intent = new Intent();
            intent.setClass(this, PushService.class);
            intent.putExtra("interval",interval);
            startService(intent);

            countdownText.setVisibility(View.VISIBLE);
            // Only one countdown timer exists at a time; a running one picks up the new next click
            // time because it reads the remaining time on each tick.
            if (countdownTimer == null) {
                countdownTimer = new Timer();

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        UserInfo user = AppSession.getInstance().getUser();
                        final long remaining = user.getRemainingClickTime();
                        // The timer cancels itself from its own thread once time runs out and the
                        // field is nulled for the next cooldown; the runnable below still applies
                        // the final UI update.
                        if (remaining <= 0 && countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }

                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (remaining <= 0) {
                                    setHongbaoGreyedOut(false);
                                    countdownText.setVisibility(View.INVISIBLE);

                                    // When the cooldown ends, a -1 limit greys the button again,
                                    // and a 0 with no loaded ad starts loading one.
                                    int limit = AdNetworkManager.getClickAdLimitState();
                                    if (limit == -1) {
                                        setHongbaoGreyedOut(true);
                                    } else if (limit == 0 && AdNetworkManager.getFirstLoadedClickAd().isEmpty()) {
                                        refreshClickAd();
                                    }
                                } else {
                                    String timestr = Utils.formatDuration(remaining);
                                    countdownText.setText(String.valueOf(timestr));
                                }
                            }
                        });
                    }
                };

                // First tick runs immediately so the countdown text appears without a one-second
                // gap.
                countdownTimer.schedule(task, 0, 1000);
            }

            setHongbaoGreyedOut(true);
        } else {
            countdownText.setVisibility(View.INVISIBLE);
            setHongbaoGreyedOut(false);
        }
    }

    /**
     * True applies grayscale to the button and reward images and turns the texts grey. False
     * restores the colours. Callers pass true during cooldown, no-click-left and ad-loading states.
     */
    public void setHongbaoGreyedOut(boolean greyedOut) {
        if (greyedOut) {
            Utils.setGrayscale(hongbaoButton);
            Utils.setGrayscale(moneyImage);
            Utils.setGrayscale(cardBgImage);
            moneyText.setTextColor(Color.GRAY);
            cardCountryText.setTextColor(Color.GRAY);
            cardAmountText.setTextColor(Color.GRAY);
        } else {
            Utils.clearGrayscale(hongbaoButton);
            Utils.clearGrayscale(moneyImage);
            Utils.clearGrayscale(cardBgImage);
            moneyText.setTextColor(getResources().getColor(R.color.money));
            cardCountryText.setTextColor(Color.WHITE);
            cardAmountText.setTextColor(Color.WHITE);
        }
    }

    private int getPendingClicks() {
        // Pending clicks are the bonus points tapped locally and not yet reported.
        UserInfo user = AppSession.getInstance().getUser();
        return user.getBonusPoints();
    }
    private void reportPendingClicks() {
        // The server request is sent first, and the pending points then move into the user's
        // points at once, without waiting for the response; an error response only re-renders
        // progress.
        if (!AppSession.getInstance().hasUser()) {
            return;
        }

        int bonusPoints = getPendingClicks();
        if (bonusPoints != 0) {
            NetworkManager.getInstance().reqAddClicks(getPendingClicks(), "manual_click", new ResponseCallback() {
                @Override
                public void onResult(JSONObject data, Map<String, String> responseHeaders) {
                    if (data.has("error")) {
                        refreshProgress();
                    }
                }
            });
            AppSession.getInstance().getUser().addPoints(getPendingClicks());
            AppSession.getInstance().getUser().setBonusPoints(0);
        }
    }
    private void reportClicksAndInterval(long interval, String placementId) {
        // Sent even when zero points are pending, because it also carries the new cooldown
        // interval and the placement id.
        NetworkManager.getInstance().reqAddClicksAndSetInterval(getPendingClicks(), interval, placementId, new ResponseCallback() {
            @Override
            public void onResult(JSONObject data, Map<String, String> responseHeaders) {
                if (data.has("error")) {
                    refreshProgress();
                }
            }
        });
        AppSession.getInstance().getUser().addPoints(getPendingClicks());
        AppSession.getInstance().getUser().setBonusPoints(0);
    }

    private List<DisplayItem> buildTaskList() {
        // Works on a clone so the added placeholder items never enter the session's list. The
        // adapter tells placeholders apart by subtitle; the native banner item is inserted at
        // index 3, the fourth position.
        ArrayList<DisplayItem> list = (ArrayList<DisplayItem>) AppSession.getInstance().getTasks().clone();
        if (AdNetworkManager.getNativeAppInstallAd() != null) {
            DisplayItem nativeAppInstallAd = new DisplayItem();
            nativeAppInstallAd.setSubtitle("nativeAppInstallAd");
            list.add(nativeAppInstallAd);
        }

        if (AdNetworkManager.getNativeContentAd() != null) {
            DisplayItem nativeContentAd = new DisplayItem();
            nativeContentAd.setSubtitle("nativeContentAd");
            list.add(nativeContentAd);
        }

        NativeBannerAd nativeBannerAd = FacebookAdNetwork.getNativeBannerAd();
        if (nativeBannerAd != null && nativeBannerAd.isAdLoaded() && !nativeBannerAd.isAdInvalidated()) {
            DisplayItem facebookNativeBannerAd = new DisplayItem();
            facebookNativeBannerAd.setSubtitle("facebookNativeBannerAd");
            list.add(3, facebookNativeBannerAd);
        }

        return list;
    }
    private void refreshTaskList() {
        // invalidateTaskList is called before the list is rebuilt; onStart rebuilds only when
        // isTaskListValid reports true.
        AppSession.getInstance().invalidateTaskList();
        taskAdapter.setTasks(buildTaskList());
    }
    private void showTaskList() {
        refreshTaskList();
        taskSheet.show();
    }

    public void onClick(View view) {
        // Shared click handler for the screen's buttons. While accelerating, only share, rate and
        // sound go through; others get a toast.
        if (!AppSession.getInstance().hasUser()) {
            return;
        }

        if (AppSession.getInstance().isAccelerating() && view.getId() != R.id.shareButton
                && view.getId() != R.id.rateButton && view.getId() != R.id.soundButton) {
            Toast.makeText(MainActivity.this, R.string.is_accelerating_click, Toast.LENGTH_LONG).show();
            return;
        }

        switch (view.getId()) {
            case R.id.imageViewUser:
                onClickImageViewUser(view);
                break;
            case R.id.imageViewReward:
                onClickImageViewReward(view);
                break;
            case R.id.soundButton:
                onClickSoundButton(view);
                break;
            case R.id.shareButton:
                onClickShareButton(view);
                break;
            case R.id.rateButton:
                onClickRateButton(view);
                break;
            case R.id.imageViewAccelerate:
                onClickImageViewAccelerate(view);
                break;
            case R.id.showTaskListButton:
                showTaskList();
                break;
        }
    }

    public void onClickRateButton(View view) {
        Log.d("moneycube", "onClickRateButton");
        Utils.openAppMarket(this);
    }

    public void onClickSoundButton(View view) {
        Log.d("moneycube", "onClickSoundButton");
        // Toggles the stored preference, then re-reads it so the field and the icon match what was
        // saved.
        AppPrefs.setSoundEffect(!AppPrefs.isSoundEffect());

        soundEnabled = AppPrefs.isSoundEffect();
        if (soundEnabled) {
            soundButton.setImageResource(R.drawable.ic_sound_on);
        } else {
            soundButton.setImageResource(R.drawable.ic_sound_off);
        }
    }

    public void onClickShareButton(View view) {
        Log.d("moneycube", "onClickShareButton");
        Intent intent = new Intent();
        intent.setClass(this, InviteActivity.class);
        startActivity(intent);
    }

    public void onClickImageViewUser(View view) {
        Log.d("moneycube", "onClickImageViewUser");

        Intent intent = new Intent();
        intent.setClass(this, UserActivity.class);
        startActivity(intent);
    }

    public void onClickImageViewReward(View view) {
        Log.d("moneycube", "onClickImageViewReward");
        Intent intent = new Intent();
        intent.setClass(this, RewardActivity.class);
        startActivity(intent);
    }

    public void onClickImageViewAccelerate(View view) {
        // Checks, in order: cooldown or ad loading, already accelerating, nothing left to open,
        // the daily acceleration limit, then the click-ad limit. A 0 state with no loaded ad
        // requests one in place of starting.
        Log.d("moneycube", "onClickImageViewAccelerate");
        if (!canAccelerate()) {
            Toast.makeText(this, R.string.accelerating_click_cube_is_cd, Toast.LENGTH_LONG).show();
            return;
        }

        UserInfo user = AppSession.getInstance().getUser();
        if (AppSession.getInstance().isAccelerating()) {
            return;
        }

        if (user.getRemainingPoints() == 0) {
            Toast.makeText(this, R.string.accelerating_click_hong_bao_can_be_opened, Toast.LENGTH_LONG).show();
            return;
        }

        if (AppPrefs.getAcceleratingTimesToday() >= AppSession.getInstance().getConfig().getAcceleratingTimes()) {
            Toast.makeText(this, R.string.accelerating_click_times_limit, Toast.LENGTH_LONG).show();
            return;
        }

        int state = checkClickAdLimit();
        if (state == -1) {
            return;
        } else if (state == 0 && AdNetworkManager.getFirstLoadedClickAd() == "") {
            requestClickAd(true);
            return;
        }

        startAccelerating();
    }

    private void startAccelerating() {
        // The daily counter and the last acceleration time are updated only when a new timer is
        // created.
        if (accelerateTimer == null) {
            AppPrefs.setAcceleratingTimesToday(AppPrefs.getAcceleratingTimesToday() + 1);
            Date now = new Date();
            AppPrefs.setLastAcceleratingTime(now.getTime());

            AppSession.getInstance().setAccelerating();
            accelerateTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleHongbaoTap(true);
                        }
                    });
                }
            };

            int interval = AppSession.getInstance().getConfig().getAcceleratingRate();
            // Each tick counts one click through handleHongbaoTap(true) on the UI thread. The
            // first tick fires at once, then every getAcceleratingRate ms.
            accelerateTimer.schedule(task, 0, interval);
            // Acceleration uses left today after this run's increment, floored at 0. For example,
            // a limit of 3 with today's count now at 1 shows 2.
            int times = AppSession.getInstance().getConfig().getAcceleratingTimes() - AppPrefs.getAcceleratingTimesToday();
            times = times < 0 ? 0 : times;
            acceleratingTimesText.setText(String.valueOf(times));
        }
    }

    private void stopAccelerating() {
        // The flag is cleared even when no timer is running, which ends the accelerating state
        // left by setAccelerating.
        AppSession.getInstance().clearAccelerating();
        if (accelerateTimer != null) {
            accelerateTimer.cancel();
            accelerateTimer = null;
        }
    }

    public void onMoneyClick() {
        // Pending points are flushed first, and the reward opens only after the server accepts
        // them; an error response just refreshes progress. With nothing pending it opens directly.
        if (getPendingClicks() != 0) {
            setLoading(true);
            NetworkManager.getInstance().reqAddClicks(getPendingClicks(), "manual_click", new ResponseCallback() {
                @Override
                public void onResult(JSONObject data, Map<String, String> responseHeaders) {
                    setLoading(false);
                    if (data.has("error")) {
                        refreshProgress();
                    } else {
                        openReward();
                    }
                }
            });
            AppSession.getInstance().getUser().addPoints(getPendingClicks());
            AppSession.getInstance().getUser().setBonusPoints(0);
        } else {
            openReward();
        }
    }

    private void openReward() {
        // Both reward views stay disabled until the response arrives, so repeated clicks cannot
        // send a second open request.
        moneyImage.setEnabled(false);
        cardLayout.setEnabled(false);
        setLoading(true);
        NetworkManager.getInstance().reqOpenReward(new ResponseCallback() {
            @Override
            public void onResult(JSONObject data, Map<String, String> responseHeaders) {
                handleRewardResponse(data);
                moneyImage.setEnabled(true);
                cardLayout.setEnabled(true);
                setLoading(false);
            }
        });
    }

    private void handleRewardResponse(JSONObject data) {
        // An error response re-renders progress and the reward view. Otherwise data.gotten_reward
        // is split on ":" into country, reward type and amount, and both are shown in a dialog.
        if (data.has("error")) {
            refreshProgress();
            refreshRewardView();
        } else {
            try {
                JSONObject JSONData = data.getJSONObject("data");
                String gotten_reward = JSONData.getString("gotten_reward");
                String[] infos = gotten_reward.split(":");
                String country = infos[0];
                String rewardName = Utils.getStringByName(country);
                String rewardType = infos[1];
                String rewardTypeName = Utils.getStringByName(rewardType);
                String moneyAmount = infos[2];
                String rewardAmount = String.format(getString(R.string.amount), moneyAmount);
                // Appends the singular reward name found under "reward_name_<type>_singular"; a
                // type "card" looks up reward_name_card_singular.
                rewardAmount += " " + Utils.getStringByName("reward_name_" + rewardType + "_singular");
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.hongbao_opened_title);

                // The cash string is used for the cash type and the card string for any other
                // type.
                String msg = rewardType.equals("paypal") ? String.format(getResources().getString(R.string.hongbao_opened_info_cash), rewardAmount)
                        : String.format(getResources().getString(R.string.hongbao_opened_info_card), rewardAmount);
                SpannableString spannableString = new SpannableString(msg);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_reward);
                drawable.setBounds(0, 0, Utils.dpToPx(24), Utils.dpToPx(24));
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                // The "[rewardIcon]" marker in the message is covered by a 24 dp reward icon span;
                // the span replaces the marker's characters on screen.
                int startIndex = msg.indexOf("[rewardIcon]");
                int endIndex = startIndex + "[rewardIcon]".length();
                spannableString.setSpan(imageSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setMessage(spannableString);

                builder.setPositiveButton(R.string.redeem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshProgress();
                        refreshRewardView();

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, RewardActivity.class);
                        intent.putExtra("openMyRewards", true);
                        startActivity(intent);
                    }
                });

                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshProgress();
                        refreshRewardView();

                        if (!AppPrefs.hasRated()) {
                            Utils.showRateDialog(MainActivity.this);
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                // Outside touches don't close it, so the user must press redeem or close; both
                // buttons refresh the progress and reward views.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void login() {
        // The loading overlay stays up until the success path's 5 s timer hides it; on an error it
        // stays behind the retry dialog.
        Log.d("moneycube", "MainActivity reqLogin");
        setLoading(true);

        NetworkManager.getInstance().reqLogin(new ResponseCallback() {
            @Override
            public void onResult(JSONObject data, Map<String, String> responseHeaders) {
                handleLoginResponse(data);
            }
        });
    }
    private void handleLoginResponse(JSONObject data) {
        // Error codes map to a string named "svr_error_<code>", so code 1204 uses svr_error_1204.
        // Unknown codes fall back to the generic text with the code filled in, and the dialog
        // can't be cancelled, so retry is the only way on.
        Log.d("moneycube", "MainActivity ackLogin");

        try {
            if (data.has("error")) {
                JSONObject errorObject = data.getJSONObject("error");
                String code = errorObject.getString("code");
                String packageName = getPackageName();
                String name = "svr_error_" + code;
                int resId = getResources().getIdentifier(name, "string", packageName);
                String msg = "";
                if (resId == 0) {
                    msg = String.format(getResources().getString(R.string.svr_error), code);
                } else {
                    msg = getResources().getString(resId);
                }

                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.error);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.login();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } else {
                // Acceleration count left today, floored at 0, as in startAccelerating.
                int times = AppSession.getInstance().getConfig().getAcceleratingTimes() - AppPrefs.getAcceleratingTimesToday();
                times = times < 0 ? 0 : times;
                acceleratingTimesText.setText(String.valueOf(times));

                // Restores any cooldown left from the server's next click time; a non-positive
                // remaining time hides the countdown and un-greys the button.
                scheduleCooldown(AppSession.getInstance().getUser().getRemainingClickTime());

                refreshRewardView();
                refreshProgress();
                refreshTaskList();
                Utils.checkUpdate(MainActivity.this,false);
                // At most one dialog comes from this chain: an inactive account first, then the
                // emulator check when configured, then a redeem error.
                if (!AppSession.getInstance().getUser().isActive()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.error);
                    String info = getResources().getString(R.string.svr_error_1204);
                    builder.setMessage(info);
                    builder.setPositiveButton(R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (AppSession.getInstance().getConfig().isAntiEmulator()) {
                    EmulatorChecker checker = EmulatorChecker.create(this);
                    checker.setEnabled(false).check(new EmulatorChecker.EmulatorCallback() {
                        @Override
                        public void onEmulatorResult(boolean isEmulator) {
                            // The result may arrive off the UI thread, so the dialog is built in
                            // runOnUiThread. It can't be cancelled, and its OK ends the process.
                            if (isEmulator) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle(R.string.error);
                                        builder.setCancelable(false);
                                        String info = getResources().getString(R.string.error_emulator);
                                        builder.setMessage(info);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(0);
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                } else if (AppSession.getInstance().getUser().isRedeemError()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.redeem_error);
                    String info = getResources().getString(R.string.redeem_error_info);
                    builder.setMessage(info);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens RewardActivity on its my-rewards view, as the redeem button of
                            // the reward dialog does.
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, RewardActivity.class);
                            intent.putExtra("openMyRewards", true);
                            startActivity(intent);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                // Banners are created on every successful login, including retries.
                loadMainBannerAd();
                loadTaskBannerAd();
                // When Utils.isUpToDate() is true, any ad views that exist are made invisible
                // right after loading.
                if(Utils.isUpToDate()) {
                    if(interstitialAd!=null)interstitialAd.setVisibility(View.INVISIBLE);
                    if(rewardedAd!=null)rewardedAd.setVisibility(View.INVISIBLE);
                    if(mainBannerAd!=null)mainBannerAd.setVisibility(View.INVISIBLE);
                    if(taskBannerAd!=null)taskBannerAd.setVisibility(View.INVISIBLE);
                }

                AdNetworkManager.initNetworks();

                // Load the start-up ads after a 5 second delay
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);
                                loadAdOnAppStart();
                            }
                        });
                    }
                };
                // One-shot timer: after 5 s it hides the loading overlay and loads the start-up
                // ads on the UI thread.
                new Timer().schedule(task, 5 * 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void loadTaskBannerAd() {
        AppSession.getInstance().getConfig().getBanner("task");
        // The container lives inside the task bottom sheet, so this banner shows only when the
        // sheet is open.
        LinearLayout bannerAdContainer = taskSheet.findViewById(R.id.bannerContainerTaskList);
        taskBannerAd = new AdView(this, "FACEBOOK_TASK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        bannerAdContainer.addView(taskBannerAd);
        taskBannerAd.loadAd();
    }
    private void loadMainBannerAd() {
        AppSession.getInstance().getConfig().getBanner("main");
        LinearLayout bannerAdContainer = findViewById(R.id.bannerAdContainer);
        mainBannerAd = new AdView(this, "FACEBOOK_MAIN_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        bannerAdContainer.addView(mainBannerAd);
        mainBannerAd.loadAd();
    }

    public void loadAdOnAppStart() {
        Log.d("moneycube", "MainActivity loadAdOnAppStart");
        // Starts the click-ad logic and preloads the check-in ad only if the user hasn't checked
        // in today.
        refreshClickAd();
        if (!AppSession.getInstance().getCheckinTask().isCheckedInToday()) {
            AdNetworkManager.loadCheckinAd();
        }
    }

    public void refreshRewardView() {
        // gettingReward is "country:type:amount". The cash type shows the money image and text;
        // other types show the card with country info and a background named
        // "bg_reward_<type>_big" when that drawable exists. Zero remaining points make the view
        // fully opaque and clickable, hide the button and show the fireworks.
        UserInfo user = AppSession.getInstance().getUser();
        String gettingReward = user.getGettingReward();
        String[] infos = gettingReward.split(":");
        String country = infos[0];
        String rewardType = infos[1];
        String amount = infos[2];
        String rewardText = String.format(getString(R.string.amount), amount);

        moneyImage.setVisibility(View.INVISIBLE);
        moneyText.setVisibility(View.INVISIBLE);
        cardLayout.setVisibility(View.INVISIBLE);

        View layout;
        if (rewardType.equals("paypal")) {
            layout = moneyLayout;
            moneyImage.setVisibility(View.VISIBLE);
            moneyText.setVisibility(View.VISIBLE);
            moneyText.setText(rewardText);
        } else {
            layout = cardLayout;
            cardLayout.setVisibility(View.VISIBLE);
            cardAmountText.setText(rewardText);
            String info = String.format(getString(R.string.redeem_reward_country_info), Utils.getStringByName(country));
            cardCountryText.setText(info);
            String packageName = getPackageName();
            String bgName = "bg_reward_" + rewardType + "_big";
            int bgId = getResources().getIdentifier(bgName, "drawable", packageName);
            if (bgId != 0) {
                cardBgImage.setImageResource(bgId);
            }
        }

        if (user.getRemainingPoints() == 0) {
            layout.setAlpha(1.0f);
            hongbaoButton.setVisibility(View.INVISIBLE);
            fireworksView.setVisibility(View.VISIBLE);
            moneyImage.setClickable(true);
            cardLayout.setClickable(true);
        } else {
            layout.setAlpha(DIM_ALPHA);
            hongbaoButton.setVisibility(View.VISIBLE);
            fireworksView.setVisibility(View.INVISIBLE);
            moneyImage.setClickable(false);
            cardLayout.setClickable(false);
        }
    }

    public void refreshProgress() {
        // The milestone check runs first because it compares against lastProgressValue, which is
        // updated only at the end of this method.
        if (!AppSession.getInstance().isAccelerating()) {
            showMilestoneIfNeeded();
        }

        UserInfo user = AppSession.getInstance().getUser();

        int totalClickCountsToOpen = user.getTargetPoints();
        int totalClickCountsLeft = user.getRemainingPoints();

        // Remaining points are zero-padded to the target's digit count and grouped in threes. For
        // example, a target of 12000 (5 digits) with 345 left gives "00345", first group length 5
        // % 3 = 2, shown as "00 345".
        int len = String.valueOf(totalClickCountsToOpen).length();
        String total = String.valueOf(totalClickCountsLeft);
        while (total.length() < len) {
            total = "0" + total;
        }
        int beg = total.length() % 3;
        beg = (beg == 0) ? 3 : beg;
        String clickNumStr = total.substring(0, beg);
        for (int i = beg; i < total.length(); i += 3) {
            clickNumStr += " " + total.substring(i, i + 3);
        }
        clickCountText.setText(clickNumStr);

        // rate is the share of the target reached and money scales it by the reward count. For
        // example, 1500 of 12000 gives 0.125, which formats as "12.5%"; with a count of 10 money
        // is 1.25, shown as "1.25". Values below 0.01 show the hint text.
        float rate = (float)user.getTotalPoints() / totalClickCountsToOpen;
        float money = rate * user.getGettingRewardCount();
        if (totalClickCountsLeft == 0) {
            String reward = user.getGettingReward();
            String[] infos = reward.split(":");
            String country = infos[0];
            String rewardType = infos[1];
            String amount = infos[2];
            if (rewardType.equals("paypal")) {
                progressInfoText.setText(R.string.hongbao_can_be_opened);
            } else {
                progressInfoText.setText(R.string.gift_card_can_be_opened);
            }
        } else if (money >= 0.01f) {
            DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
            df.applyPattern("#.##%");
            // FLOOR rounding keeps the shown percentage and amount from overstating progress:
            // 0.12349 shows "12.34%".
            df.setRoundingMode(RoundingMode.FLOOR);
            String percent_str = df.format(rate);

            df.applyPattern("#.##");
            df.setRoundingMode(RoundingMode.FLOOR);
            String money_str = df.format(money);

            String progressInfo = String.format(getResources().getString(R.string.open_hongbao_progres), percent_str, money_str);
            progressInfoText.setText(progressInfo);
        } else {
            progressInfoText.setText(R.string.click_hongbao_hint);
        }

        if (totalClickCountsLeft == 0) {
            // Reaching zero remaining points ends auto-clicking, since handleHongbaoTap has
            // nothing left to count.
            stopAccelerating();
            AppSession.getInstance().clearAccelerating();
        }

        lastProgressValue = user.getTotalPoints();
    }

    private void setLoading(boolean loading) {
        // Shows the full-screen overlay behind the indicator. It shares the indicator with
        // setClickAdLoading, so hiding through either one hides the indicator for both.
        if (loading) {
            loadingBg.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingBg.setVisibility(View.INVISIBLE);
            loadingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void setClickAdLoading(boolean loading) {
        // Shows the indicator and the loading tip without the background overlay; hiding clears
        // the tip text view.
        if (loading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            clickAdTipText.setVisibility(View.VISIBLE);
            clickAdTipText.setText(R.string.loading_click_ad);
        } else {
            clickAdTipText.setVisibility(View.INVISIBLE);

            loadingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void showFloatText(String text, float x, float y) {
        // Adds a temporary text view to the content frame. Subtracting half the measured width
        // centres it on x, and subtracting the height puts its bottom at y. It then rises 250 px
        // over 500 ms and is removed.
        final TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(32);
        view.setTextColor(getResources().getColor(R.color.floatText));
        addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                ,View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();

        view.setX(x - w / 2);
        view.setY(y - h);

        final int offsetX = 0;
        final int offsetY = -250;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, offsetX, 0, offsetY);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);

        // Set animation duration
        animationSet.setDuration(500);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            // Remove the floating text once it has moved up
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so the view is detached after the animation callback returns,
                // not while its own animation is finishing.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup)view.getParent()).removeView(view);
                    }
                });

            }
        });

        view.startAnimation(animationSet);
    }
    private void showMilestoneIfNeeded() {
        // Example: last value 1990 and total now 2003 crosses 2000 and shows the rate dialog once;
        // this happens only while the user has not rated and the total has changed since the last
        // refresh.
        UserInfo user = AppSession.getInstance().getUser();
        //show rate dialog when progress crosses 2000 or 6000
        if (lastProgressValue != 0 && !AppPrefs.hasRated() && lastProgressValue != user.getTotalPoints()) {
            if ((lastProgressValue < 2000 && user.getTotalPoints() >= 2000)
                    || (lastProgressValue < 6000 && user.getTotalPoints() >= 6000)) {
                Utils.showRateDialog(this);
            }
        }
    }

    private void playSound() {
        if (!soundEnabled) {
            return;
        }

        // onDestroy releases and nulls the pool, so a late call rebuilds it. The freshly loaded
        // sound may not be ready for the play just below.
        if (soundPool == null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(this, R.raw.ice_break, 1);
        }

        soundPool.play(soundId,1,1,1,0,1);
    }
}
