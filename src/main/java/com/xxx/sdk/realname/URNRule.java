/*
 * Enforces play-time and payment limits for users under 18 through one shared instance. startRule
 * and onGameResume report a session start to RealNameManager; the success callback, run on the UI
 * thread, stores the day's total online seconds and then starts or stops a 60-second Timer. Each
 * tick adds 60 seconds and re-checks the limits on the UI thread. Night time, or passing 3 hours
 * on a holiday or 1.5 hours otherwise, sets the limited state and shows a dialog whose button ends
 * the process. payCheck queries online info and, through OnlinePayCheckListener, applies
 * checkPayTip's price and monthly caps.
 */
package com.xxx.sdk.realname;

import android.app.Activity;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.OnlineInfo;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.IOnlineResultListener;
import com.xxx.sdk.listener.IPayRuleResult;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.RealNameManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.widgets.RealNameTipDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class URNRule {
    private static final int STATE_STARTED = 1;
    private static final int STATE_STOPPED = 2;
    private static final int STATE_LIMITED = 3;
    private static final int LOCAL_CHECK_INTERVAL_SECS = 60;
    private static URNRule instance;
    /**
     * Set by startRule for ages under 18 and by updateAge; it is 0 until one of them runs.
     */
    private volatile int age;
    /**
     * Starts at 0; startRule sets STARTED, and pause and resume only move between STARTED and
     * STOPPED, so both ignore the LIMITED state.
     */
    private volatile int state;
    private volatile OnlineInfo onlineInfo;
    /**
     * A cancelled java.util.Timer cannot be rescheduled, so stopLocalTime drops it and
     * startLocalTime always builds a new one.
     */
    private volatile Timer timer = new Timer();
    /**
     * Seconds played today; replaced from the server on each successful online report and advanced
     * locally by each timer tick.
     */
    private AtomicInteger totalOnlineTime;

    private URNRule() {

    }

    /**
     * Runs on the Timer thread every 60 s. The limit check is posted to the UI thread because it
     * may show a dialog; e.g. a server total of 5340 s plus one tick gives 5400 s, which hits the
     * 1.5-hour limit on a non-holiday.
     */
    private void updateLocalTime() {
        totalOnlineTime.addAndGet(LOCAL_CHECK_INTERVAL_SECS);
        Log.d("XSDK", "update local time. curr total online time:" + totalOnlineTime.get());

        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isOk = checkOnlineTip();
                if (!isOk) {
                    stopLocalTime();
                }
            }
        });

    }

    /**
     * Resyncs the local counter to the server's day total, so time counted locally between reports
     * is overwritten rather than added.
     */
    private void updateOnlineInfo(OnlineInfo onlineInfo) {
        this.onlineInfo = onlineInfo;
        totalOnlineTime = new AtomicInteger(onlineInfo.getDayTotalTime());
        boolean isOk = checkOnlineTip();
        if (isOk) {
            startLocalTime();
        } else {
            stopLocalTime();
        }
    }

    /**
     * Returns true while play may continue. The checks run in order: the limited state, then adult
     * age, then night, then the daily total, so a limited user gets no second dialog.
     */
    private boolean checkOnlineTip() {
        // 如果是受限状态就不再处理了
        if (state == STATE_LIMITED) {
            Log.d("XSDK", "now already is limited state. just ignore check online tip");
            return false;
        }

        //如果是已成年，就不受各种游戏时间限制
        if (age >= 18) {
            Log.d("XSDK", "now age is over 18. just ignore check online tip");
            return true;
        }

        //查看当前时间是否是夜里，如果是，就stop游戏并给用户提示。

        boolean nightMode = onlineInfo.isAtNight();
        if (nightMode) {
            state = STATE_LIMITED;
            Log.d("XSDK", "online rule. curr time is at night. can not game.");
            //给用户提示
            showOnlineTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule1"));
            return false;
        }

        // Thresholds are in seconds: 3 h = 10800 s on holidays and 90 min = 5400 s otherwise;
        // crossing either also reports the session stop to the server with no listener.
        if (onlineInfo.isInHoliday() && totalOnlineTime.get() >= 60 * 60 * 3) {
            //如果当前时间是假期，并且超过3小时，则停止游戏并提示
            state = STATE_LIMITED;
            Log.d("XSDK", "online rule. curr time is over holiday time 3H. can not game.");
            RealNameManager.getInstance().onlineStop(DataManager.getInstance().getCurrLoginedUser().getId(), null);
            showOnlineTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule3"));
            return false;
        }  else if (!onlineInfo.isInHoliday() && totalOnlineTime.get() >= 60 * 90) {
            //如果当前时间不是假期，并且超过1.5小时，则停止游戏并提示
            state = STATE_LIMITED;
            Log.d("XSDK", "online rule. curr time is over time 1.5H. can not game.");
            RealNameManager.getInstance().onlineStop(DataManager.getInstance().getCurrLoginedUser().getId(), null);
            showOnlineTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule2"));
            return false;
        }
        return true;
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static URNRule getInstance() {
        if (instance == null) {
            instance = new URNRule();
        }
        return instance;
    }

    /**
     * For adults, only cancels any running timer and returns without reporting. For minors, state
     * is set before the report so that startLocalTime, reached later through the success callback,
     * sees STARTED.
     */
    public void startRule(int age) {
        if (age >= 18) {
            Log.d("XSDK", "start Rule . age > 18. don't apply any limit rules");
            stopLocalTime();
            return;
        }
        this.state = STATE_STARTED;
        this.age = age;
        RealNameManager.getInstance().onlineStart(DataManager.getInstance().getCurrLoginedUser().getId(), onlineResultListener);
    }

    /**
     * A failed report only logs, so no timer starts and the state stays STARTED; a successful one
     * is handed to the UI thread before updateOnlineInfo runs.
     */
    private IOnlineResultListener onlineResultListener = new IOnlineResultListener() {
        @Override
        public void onFailed() {
            Log.e("XSDK", "online report failed.");

        }

        @Override
        public void onSuccess(final OnlineInfo info) {
            SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateOnlineInfo(info);
                }
            });
        }
    };

    /**
     * The dialog's button finishes the activity and calls System.exit(0), so once this dialog is
     * confirmed play cannot resume in this process.
     */
    private void showOnlineTip(String msg) {
        String dialogTitle = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_title");
        RealNameTipDialog.showDialog(SdkManager.getInstance().getActivity(), dialogTitle, msg, false, new RealNameTipDialog.IRealNameTipClickListener() {
            @Override
            public void onClicked() {
                SdkManager.getInstance().getActivity().finish();
                System.exit(0);
            }
        });
    }

    /**
     * The button handler is empty: confirming the dialog only closes it, and the refusal is
     * carried by checkPayTip's false result.
     */
    private void showPayTip(String msg) {
        String dialogTitle = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_title");
        RealNameTipDialog.showDialog(SdkManager.getInstance().getActivity(), dialogTitle, msg, true, new RealNameTipDialog.IRealNameTipClickListener() {
            @Override
            public void onClicked() {

            }
        });
    }


    /**
     * Acts only from STARTED: it moves to STOPPED, cancels the timer so paused time is not
     * counted, and reports the session stop.
     */
    public void onGamePause() {
        if (age >= 18) {
            Log.d("XSDK", "age over 18. not report game time...");
            return;
        }
        if (state != STATE_STARTED) {
            Log.w("XSDK", "onGamePause failed. curr state is not started. state:" + state);
            return ;
        }
        this.state = STATE_STOPPED;
        Log.d("XSDK", "on game pause called before stop timer.");
        stopLocalTime();
        RealNameManager.getInstance().onlineStop(DataManager.getInstance().getCurrLoginedUser().getId(), null);

    }

    /**
     * Acts only from STOPPED; the new online report's success callback resyncs the total and
     * restarts the timer.
     */
    public void onGameResume() {
        if (age >= 18) {
            Log.d("XSDK", "age over 18. not report game time...");
            return;
        }
        if (state != STATE_STOPPED) {
            Log.w("XSDK", "onGameResume failed. curr state is not stopped. state:" + state);
            return ;
        }
        this.state = STATE_STARTED;

        Log.d("XSDK", "on game resume called.");
        RealNameManager.getInstance().onlineStart(DataManager.getInstance().getCurrLoginedUser().getId(), onlineResultListener);
    }

    /**
     * Ignored unless STARTED, so a limited or paused session never restarts ticking. The old timer
     * is stopped first so that two timers never each add 60 s per minute; the first tick comes
     * after 60000 ms, then every 60000 ms.
     */
    public void startLocalTime() {
        if (state != STATE_STARTED) {
            Log.d("XSDK", "start local timer ignored. curr state is :" + state);
            return;
        }
        stopLocalTime(); // 先老的结束掉
        Log.d("XSDK", "begin start local timer to check online time.");
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateLocalTime();
                }
            }, LOCAL_CHECK_INTERVAL_SECS * 1000, LOCAL_CHECK_INTERVAL_SECS * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeated calls are harmless: after the first, timer is null and the method only logs.
     */
    public void stopLocalTime() {
        Log.d("XSDK", "begin stop local timer.");

        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Changes only the age; it neither re-runs the checks nor changes the state or the timer.
     */
    public void updateAge(int age) {
        this.age = age;
    }

    /**
     * When the real-name check is disabled, the callback runs at once on the caller's thread with
     * true. Otherwise the answer arrives later on the UI thread through OnlinePayCheckListener.
     */
    public void payCheck(PayOrder order, IPayRuleResult payRuleResult) {
        Log.d("XSDK", "begin check order money in real name plugin.");
        if (!SdkManager.getInstance().getSdkConfig().isRealNameCheckEnabled()) {
            Log.d("XSDK", "payCheck ignored. real name check not enabled");
            payRuleResult.onResult(true, order);
            return;
        }
        RealNameManager.getInstance().onlineQuery(DataManager.getInstance().getCurrLoginedUser().getId(), new OnlinePayCheckListener(this, order, payRuleResult));
    }

    /**
     * Prices are in hundredths of the currency unit, as the 200 * 100 monthly cap shows. Under 8,
     * every order is refused; from 18 up, no caps apply.
     */
    final boolean checkPayTip(OnlineInfo onlineInfo, PayOrder order) {
        if (age < 8) {
            Log.d("XSDK", "pay rule. age < 8 . can not pay.");
            //给用户提示
            showPayTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule4"));
            return false;
        }
        if (age < 16) { // 限制单次游戏充值不得超过50元，每月不超过200元，如果超过就提示，不能使用SDK支付
            Log.d("XSDK", "pay rule. age < 16 . check pay.");
            // Example: age 12, 18000 already paid this month, order 3000: the order is within
            // 5000, but 18000 + 3000 = 21000 exceeds 20000, so it is refused.
            if (order.getPrice() > 5000 || onlineInfo.getMonthTotalPay() + order.getPrice() > 200 * 100) {
                showPayTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule5"));
                return false;
            }
        }
        // Under-16 users reach this block too, but its caps of 10000 per order and 40000 per month
        // are looser, so an order that passed the stricter block also passes here.
        if (age < 18) {
            Log.d("XSDK", "pay rule. age < 18 . check pay.");
            // Example: age 17, 35000 paid this month, order 6000: 41000 exceeds 40000, so it is
            // refused.
            if (order.getPrice() > 10000 || onlineInfo.getMonthTotalPay() + order.getPrice() > 400 * 100) {
                showPayTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule6"));
                return false;
            }
        }
        return true;
    }
}
