/*
 * Hosts every account panel in one layout and switches among them: phone-code login, username and
 * phone registration, password recovery, phone binding and real-name verification. The intent
 * extras read in onCreate choose the start: silent guest login, real-name verification or the
 * login panel. Clicks and async results post integer messages to ActivityHandler, which calls
 * viewSet or viewBack to slide from the panel named in view_resource to another. Logins store
 * their session through saveLoginInfo and end in closeLoginActivity, which reports success to
 * SdkManager and then either finishes or opens real-name verification.
 */
package com.xxx.sdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.permission.PermissionFail;
import com.xxx.sdk.core.permission.PermissionGen;
import com.xxx.sdk.core.permission.PermissionSuccess;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKRegisterOnekeyListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.utils.LanguageUtils;
import com.xxx.sdk.widgets.ExtendEditText;
import com.xxx.sdk.widgets.UserListDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LoginActivity extends Activity {
    /**
     * Countdown length that every SMS send button passes to GlobalTimer.delayRun. Each button
     * stays disabled from the tap until its countdown's end runnable re-enables it.
     */
    static final int SMS_DELAY_SECS = 60;
    /**
     * Timer keys for the bind, find-password and login/registration countdowns. TKEY_REG is shared
     * by LoginSmsSendClick and RegisterSmsSendClick, and onDestroy removes the tasks under all
     * three keys.
     */
    static final String TKEY_BIND = "reg_bind";
    static final String TKEY_FIND_PWD = "reg_find_pwd";
    static final String TKEY_REG = "reg_phone";
    /**
     * 来自于拉起收银台
     */
    private boolean fromPay = false;
    /**
     * 来自于用户中心
     */
    private boolean fromUser = false;
    /**
     * Read from the fromUserForce extra. When the screen is opened from the user center, this flag
     * alone decides whether initRealName hides the close button.
     */
    private boolean fromUserForce = false;
    /**
     * 来自于自动登录调用
     */
    private boolean fromAutoLogin = false;
    /**
     * Set from the fromSilentLogin extra. When it is true, onCreate skips straight to guest login
     * through doRegister in silent mode.
     */
    private boolean fromSilentLogin = false;
    /**
     * Package-private so that LoginSuccessRunnable can read it. After a successful login, the
     * success handlers call SdkManager.callLogoutListener only when this flag is true.
     */
    boolean fromSwitchAccount = false;
    // 动画监听
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        // Turns SdkManager's can-touch flag back on when a panel animation ends; onAnimationStart
        // turns it off, so the flag stays off for the length of each slide.
        @Override
        public void onAnimationEnd(Animation animation) {
            SdkManager.getInstance().setCan_touch(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            SdkManager.getInstance().setCan_touch(false);
        }
    };

    // 动画定义
    private Animation left_in;
    /**
     * All four animations are loaded by initAni and share animationListener. viewSet uses left_out
     * and left_in for forward moves, and viewBack uses right_out and right_in for backward moves.
     */
    private Animation left_out;
    private Animation right_in;
    private Animation right_out;
    private ContentObserver contentObserver;
    // 登录完成接口相关数据
    private String loginId;
    /**
     * Package-private because RegisterSuccessRunnable reads it back after saveLoginInfo. It holds
     * the type string from the last save: "1" on the username, guest and one-key paths and "2" on
     * the phone and bind paths.
     */
    String loginTypeName;
    /**
     * The session fields are written only by saveLoginInfo and read by closeLoginActivity and
     * doBindPhone. They stay null or zero until some login path saves them.
     */
    private String loginName;
    private String loginPwd;
    private String loginToken;
    private long tokenInvalidTimeSecs;

    // UI控制句柄
    ExtendEditText x_login_phone_number; // 手机号
    private ExtendEditText x_login_phone_code; // 验证码
    private ImageView x_login_showpwdImg; // 显示密码按钮
    /**
     * The package-private fields are read by the listener and runnable classes in this package.
     * For example, FindPwdVerifySuccessRunnable requests the SMS code for the number in
     * x_findpwd_phone_num.
     */
    ExtendEditText x_findpwd_phone_num;
    private ExtendEditText x_findpwd_phone_code;
    private ExtendEditText x_findpwd_phone_pwd; // 找回密码手机-新密码
    ExtendEditText x_register_phone_number; // 注册手机-手机号
    ExtendEditText x_register_phone_code; // 注册手机-验证码
    ExtendEditText x_register_phone_pwd; // 注册手机-密码
    private ExtendEditText x_register_name; // 注册用户-用户名
    private ExtendEditText x_register_pwd; // 注册用户-密码
    /**
     * Assigned at the end of initBindPhone. BindSmsSendClick reads it only when the send button is
     * tapped.
     */
    ExtendEditText x_bindphone_phonenum; // 绑定手机-手机号
    private ExtendEditText x_bind_phone_code; // 绑定手机-验证码
    private ExtendEditText x_realname_name;
    private ExtendEditText x_realname_identify;

    // 定义处理Activity消息的Handler对象
    ActivityHandler handler = new ActivityHandler(this);
    /**
     * Name of the panel on screen. viewSet and viewBack hide it and show the target, startLogin
     * and startRealName overwrite it, and onBackPressed branches on it. It starts as the login
     * panel.
     */
    private String view_resource = UiResourceNames.loginView;
    // 判断账号密码登录用户显示密码状态，默认为false
    private boolean showLoginPwd = false;
    /**
     * Plain-text flags for the show-password toggles. They start true, so the first tap on a
     * toggle flips its flag to false and masks that field.
     */
    private boolean showRegUserPwd = true;
    private boolean showRegPhonePwd = true;
    private boolean showFindPwd = true;
    private boolean operating = false; // 登录中标识
    /**
     * doLogin sets operating and lastLoginTime together. A repeat call is dropped while operating
     * is true and no more than 2000 ms have passed since lastLoginTime.
     */
    private long lastLoginTime = 0;

    /**
     * Sends the typed phone and SMS code together with the type and name already saved by
     * saveLoginInfo; RegisterSuccessRunnable saves them just before it opens this panel. Both
     * results are handled on the UI thread. A failure clears the phone field so the number must be
     * typed again.
     */
    private void doBindPhone() {
        SdkManager.getInstance().showProgress(LoginActivity.this, true);
        String bindPhone = this.x_bindphone_phonenum.getText().toString();
        String bindCode = this.x_bind_phone_code.getText().toString();

        LoginManager.getInstance().bindPhone(bindPhone, bindCode, loginTypeName, loginName, new ISDKListener() {
            @Override
            public void onFailed(int statusCode) {
                Log.d("XSDK", "phone bind fail:code=" + statusCode);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(LoginActivity.this, "R.string.x_bind_fail");
                        LoginActivity.this.x_bindphone_phonenum.setText("");
                    }
                });
            }

            @Override
            public void onSuccess() {
                Log.d("XSDK", "phone bind success");
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        // Re-saves the same id, name, password and token but switches the type to
                        // "2". closeLoginActivity then reports the session with that type.
                        LoginActivity.this.saveLoginInfo(loginId, "2", loginName, loginPwd, loginToken, tokenInvalidTimeSecs);
                        ResourceUtils.showTip(LoginActivity.this, "R.string.x_bind_suc");
                        LoginActivity.this.closeLoginActivity();
                    }
                });
            }
        });
    }

    private void doChoose() {
        List<SimpleUser> datas = DataManager.getInstance().getAllLoginedUsersWithoutSdk(this);
        UserListDialog dialog = new UserListDialog(datas, new UserListDialog.UserAccountChangedListener() {
            @Override
            public void onUserChanged(SimpleUser selected) {
                if (selected == null) {
                    DataManager.getInstance().getLastLoginedUser(LoginActivity.this);
                }
            }
        });
        dialog.show(getFragmentManager(), "UserListDialog");
    }

    /**
     * Starts step one of phone password recovery. The button travels inside FindPwdVerifyListener,
     * so FindPwdVerifySuccessRunnable can disable it and the find-password timer runnables can
     * relabel and re-enable it.
     */
    private void doFindPwdVerify(Button btn) {
        SdkManager.getInstance().showProgress(LoginActivity.this, true);
        String phone = this.x_findpwd_phone_num.getText().toString();
        LoginManager.getInstance().registerVerify(phone, new FindPwdVerifyListener(this, btn));
    }

    /**
     * okTip and failTip are string resource keys. They are carried in ForgetPwdListener and shown
     * by ForgetPwdSuccessRunnable or ForgetPwdFailRunnable, and the success path also returns to
     * the login panel.
     */
    private void doForgetPwd(String phone, String pwd, String code, String okTip, String failTip) {
        SdkManager.getInstance().showProgress(LoginActivity.this, true);

        LoginManager.getInstance().forgetPwd(phone, pwd, code, new ForgetPwdListener(this, failTip, okTip));
    }

    /**
     * 使用用户名和密码登录
     *
     * @param name
     * @param pwd
     */
    private void doLogin(String name, final String pwd) {
        // Debounce check. Example: with calls at t=0 and t=1500 ms, only the first runs. A call at
        // t=2500 ms goes through even while operating is still true, because the 2000 ms window
        // has passed.
        if (operating && (System.currentTimeMillis() - lastLoginTime <= 2000)) {
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }
        operating = true;
        lastLoginTime = System.currentTimeMillis();
        SdkManager.getInstance().showProgress(LoginActivity.this, true);
        // The password is also handed to LoginListener, because LoginSuccessRunnable saves
        // listener.password through saveLoginInfo; the login callback does not return it.
        LoginManager.getInstance().login(name, pwd, new LoginListener(this, pwd));
    }

    /**
     * Logs in with a phone number and SMS code. A failure shows the server's message text directly
     * through showTipStr rather than looking up a resource key.
     */
    private void doLoginPhone(String phone, String code, final String okTip, final String failTip) {
        SdkManager.getInstance().showProgress(LoginActivity.this, true);
        LoginManager.getInstance().loginWithPhoneCode(phone, code, new ILoginListener() {
            @Override
            public void onFailed(int statusCode, String msg) {
                Log.d("XSDK", "phone register fail:code=" + statusCode);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTipStr(LoginActivity.this, msg);
                    }
                });
            }

            @Override
            public void onSuccess(final String uid, final String name, final String token, final long expiredTime) {
                Log.d("XSDK", "phone register success");
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        // The saved password comes from DataManager's current user, because the
                        // phone-login callback returns only the id, name, token and expiry.
                        SimpleUser lastLoginedUser = DataManager.getInstance().getCurrLoginedUser();
                        LoginActivity.this.saveLoginInfo(uid, "2", name, lastLoginedUser.getPassword(), token, expiredTime);
                        LoginActivity.this.closeLoginActivity();

                        // When switching accounts, the logout listener is called only after
                        // closeLoginActivity has already reported the new login.
                        if (LoginActivity.this.fromSwitchAccount) {
                            SdkManager.getInstance().callLogoutListener();
                        }
                    }
                });
            }
        });
    }

    /**
     * Submits the name and ID number with the saved type and name. On failure the outcome depends
     * on where the screen was opened from. From the user center it reports onRealNameFailed and
     * finishes. From payment it notifies PayPlugin, slides the panel out and finishes. From any
     * other entry it returns early and leaves the panel open for another try.
     */
    private void doRealName() {
        SdkManager.getInstance().showProgress(LoginActivity.this, true);
        String name = this.x_realname_name.getText().toString();
        String identify = this.x_realname_identify.getText().toString();
        LoginManager.getInstance().auth(name, identify, loginTypeName, loginName, new ISDKListener() {
            @Override
            public void onFailed(int statusCode) {
                Log.d("XSDK", "real name auth failed");
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(LoginActivity.this, "R.string.x_realname_auth_fail");
                        LoginActivity.this.fromAutoLogin = false;

                        if (LoginActivity.this.fromUser) {
                            // 从用户中心切换实名认证
                            LoginActivity.this.fromUser = false;
                            SdkManager.getInstance().onRealNameFailed();
                        } else {
                            if (!LoginActivity.this.fromPay) {
                                // Neither user center nor payment: the activity stays open on the
                                // real-name panel and finish is never reached.
                                return;
                            }
                            // 从拉起POP窗口切换实名认证
                            LoginActivity.this.fromPay = false;
                            PayPlugin.getInstance().onRealNameFailed();
                            LinearLayout myLayout = (LinearLayout) LoginActivity.this.findViewById(
                                    ResourceUtils.getResourceID(LoginActivity.this, LoginActivity.this.view_resource));
                            // Starts left_out on the panel named by view_resource just before
                            // finish, so the exit is animated.
                            myLayout.startAnimation(LoginActivity.this.left_out);
                        }

                        LoginActivity.this.finish();
                    }
                });
            }

            @Override
            public void onSuccess() {
                Log.d("XSDK", "real name auth suc");
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The verified state is set first, so it is already recorded when
                        // PayPlugin or SdkManager listeners are notified below.
                        SdkManager.getInstance().setRealnameAuth(true);
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(LoginActivity.this, "R.string.x_realname_auth_suc");
                        if (LoginActivity.this.fromPay) {
                            // 从拉起POP窗口切换实名认证
                            LoginActivity.this.fromPay = false;
                            LinearLayout myLayout = (LinearLayout) LoginActivity.this.findViewById(
                                    ResourceUtils.getResourceID(LoginActivity.this, LoginActivity.this.view_resource));
                            myLayout.startAnimation(LoginActivity.this.left_out);
                            LoginActivity.this.finish();
                            PayPlugin.getInstance().onRealNameSuccess();
                        } else {
                            // Auto-login success only clears its flag; no listener is notified on
                            // that path before finish.
                            if (LoginActivity.this.fromAutoLogin) {
                                // 自动 匿名登录
                                LoginActivity.this.fromAutoLogin = false;
                            } else if (LoginActivity.this.fromUser) {
                                // 用户-个人设置-实名认证
                                LoginActivity.this.fromUser = false;
                                // The age passed back comes from SdkManager.getRealnameAge, not
                                // from the entered ID number.
                                SdkManager.getInstance().onRealNameSuccess(SdkManager.getInstance().getRealnameAge());
                            }
                            LoginActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 注册用户名账号；静默登录时使用本地保存的游客账号登录，没有则一键注册
     *
     * @param name
     * @param pwd
     * @param fromSilent
     */
    private void doRegister(String name, String pwd, boolean fromSilent) {

        // Silent mode ignores name and pwd. It logs in with the guest credentials kept in
        // StoreUtils, or creates a one-key account when either value is missing, and then stores
        // the new pair.
        if (fromSilent) {
            // 使用游客帐号登录
            SdkManager.getInstance().showProgress(LoginActivity.this, true);
            String username = StoreUtils.getString(this, Constants.SKEY_FAST_USERNAME);
            String password = StoreUtils.getString(this, Constants.SKEY_FAST_PASSWORD);

            // Both stored values must be non-empty. A single missing value is enough to register a
            // fresh guest account instead of logging in.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                // 账号信息为空 请求快速注册
                LoginManager.getInstance().registerOnekey(this, "", new ISDKRegisterOnekeyListener() {
                    @Override
                    public void onFailed(int statusCode) {
                        Log.d("XSDK", "username register failed code=" + statusCode);
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this, "R.string.x_fastlogin_accout_fail");

                                // The failure is passed to SdkManager with the same text shown in
                                // the tip, and a guest_login_fail event is logged. The activity is
                                // not finished here.
                                SdkManager.getInstance().loginFailCallBack(statusCode,
                                        ResourceUtils.getString(LoginActivity.this, "R.string.x_fastlogin_accout_fail"));
                                SdkManager.getInstance().logReport("guest_login_fail",
                                        "username register failed code=" + statusCode);

                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String outerUserId, final String username, final String token,
                            final String displayName, final String userPwd, final long tokenInvalidTime) {
                        Log.d("XSDK", "username register success");
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                Log.d("XSDK", "onekey register:" + outerUserId);

                                // The session is saved with type "1" before anything else, so
                                // closeLoginActivity below reports this new account.
                                LoginActivity.this.saveLoginInfo(outerUserId, "1", username, userPwd, token, tokenInvalidTime);
                                // Persisting the pair makes the next silent start take the doLogin
                                // branch instead of registering again.
                                StoreUtils.putString(LoginActivity.this, Constants.SKEY_FAST_USERNAME, username);
                                StoreUtils.putString(LoginActivity.this, Constants.SKEY_FAST_PASSWORD, userPwd);

                                // 强制实名时由 closeLoginActivity 回调登录结果
                                if (SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin()) {
                                    closeLoginActivity();
                                } else {
                                    // Without forced real-name, success is reported directly and
                                    // the activity finishes with the right-side animation. This
                                    // skips closeLoginActivity and its real-name check.
                                    SdkManager.getInstance().loginSucCallBack(LoginActivity.this.loginId, LoginActivity.this.loginTypeName,
                                            displayName, userPwd, loginToken, tokenInvalidTime);
                                    LoginActivity.this.finish();
                                    LoginActivity.this.overridePendingTransition(
                                            ResourceUtils.getResourceID(LoginActivity.this, UiResourceNames.appearToRightAnim),
                                            ResourceUtils.getResourceID(LoginActivity.this, UiResourceNames.disappearToRightAnim));
                                }
                                if (LoginActivity.this.fromSwitchAccount) {
                                    SdkManager.getInstance().callLogoutListener();
                                }
                                SdkManager instance = SdkManager.getInstance();
                                // The event name depends on getCloseForceBindMode, using the same
                                // two names that LoginSuccessRunnable logs on the
                                // stored-credential path.
                                String eventName = instance.getSdkConfig().getCloseForceBindMode() ? "guest_slient_register_login_success" : "guest_login_success";
                                instance.logReport(eventName);


                            }
                        });
                    }
                });
            } else {
                // Stored guest credentials go through the same debounced path as a typed login.
                doLogin(username, password);
            }
        } else {
            // 验证密码和昵称
            String tip = "";

            // Checks run in order: empty name or password, name length 8 to 20,
            // GUtils.isUserNameValid, then password length 6 to 20. The first failure picks the
            // toast text. Example: name "player1" (7 chars) gets the name-length tip. "player123"
            // with password "12345" passes the name checks and gets the password-length tip.
            if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(pwd))) {
                tip = ResourceUtils.getString(LoginActivity.this, "R.string.x_register_invalid_name_tip");
            } else {
                if ((name.length() < 8) || (name.length() > 20)) {
                    tip = ResourceUtils.getString(LoginActivity.this, "R.string.x_register_invalid_name_length");
                } else {
                    if (GUtils.isUserNameValid(name)) {
                        if ((pwd.length() < 6) || (pwd.length() > 20)) {
                            tip = ResourceUtils.getString(LoginActivity.this, "R.string.x_register_invalid_pwd_length");
                        } else {
                            // 注册动作
                            SdkManager.getInstance().showProgress(LoginActivity.this, true);
                            // Returning here means the toast below only appears for validation
                            // failures. The password goes to RegisterListener so
                            // RegisterSuccessRunnable can save it.
                            LoginManager.getInstance().register(this, ServerStateCode.REGISTER_USER, name, pwd, "", new RegisterListener(this, pwd));
                            return;
                        }
                    } else {
                        tip = ResourceUtils.getString(LoginActivity.this, "R.string.x_register_invalid_name_char");
                    }
                }
            }

            Toast toast = Toast.makeText(LoginActivity.this, tip, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Registers by phone number, password and SMS code. okTip travels in RegisterPhoneListener for
     * RegisterPhoneSuccessRunnable, while failures show the message the server returns.
     */
    private void doRegisterPhone(String phone, String pwd, String vcode, final String okTip, final String failTip) {

        SdkManager.getInstance().showProgress(LoginActivity.this, true);

        LoginManager.getInstance().register(this, ServerStateCode.REGISTER_PHONE, phone, pwd, vcode, new RegisterPhoneListener(this, okTip));
    }

    /**
     * Must run before any viewSet or viewBack, because those start these animations.
     */
    private void initAni() {
        left_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, UiResourceNames.appearToLeftAnim));
        left_out = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, UiResourceNames.disappearToLeftAnim));
        right_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, UiResourceNames.appearToRightAnim));
        right_out = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, UiResourceNames.disappearToRightAnim));
        left_in.setAnimationListener(animationListener);
        left_out.setAnimationListener(animationListener);
        right_in.setAnimationListener(animationListener);
        right_out.setAnimationListener(animationListener);
    }

    /**
     * Sets up the bind-phone panel. Closing it calls closeLoginActivity, so skipping the binding
     * still reports the login that was saved before the panel opened.
     */
    private void initBindPhone() {
        x_bind_phone_code = (ExtendEditText) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_bind_phone_code"));
        final TextView x_bind_phone_send = (TextView) ResourceUtils.getView(this, "R.id.x_bind_phone_send");
        x_bind_phone_send.setEnabled(true);
        x_bind_phone_send.setOnClickListener(new BindSmsSendClick(this, x_bind_phone_send));

        LinearLayout x_bindphone_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_bindphone_close"));
        x_bindphone_close.setEnabled(true);
        x_bindphone_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.closeLoginActivity();
            }
        });

        Button go = (Button) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_bindphone_go"));
        go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.doBindPhone();
            }
        });

        // Assigned after BindSmsSendClick is created, which works because the click handler reads
        // the field only when tapped.
        this.x_bindphone_phonenum = (ExtendEditText) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_bindphone_phonenum"));
    }

    /**
     * Sets up the recovery panels. From the choice panel, messages 7 and 6 open the phone and help
     * panels; their back and close buttons send 11 to return to the choice panel; closing the
     * choice panel sends 2 to go back to login.
     */
    private void initFindPwd() {
        LinearLayout x_findpwd_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_close"));
        x_findpwd_close.setEnabled(true);
        x_findpwd_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        LinearLayout x_findpwd_phonefind = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_phonefind"));
        x_findpwd_phonefind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(7);
            }
        });

        LinearLayout x_findpwd_helpfind = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_helpfind"));
        x_findpwd_helpfind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(6);
            }
        });

        LinearLayout findpwd_help_back = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.findpwd_help_back"));
        findpwd_help_back.setEnabled(true);
        findpwd_help_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });

        TextView help_website =
                (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_help_website"));
        TextView help_phone = (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_help_phone"));
        TextView help_qq = (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_help_qq"));
        // getFindpwdCfg is split on ";" into the website, phone and third help field, in that
        // order. A null value, or one with fewer than three parts, throws, and the catch then
        // clears all three fields, including any set before the throw. Example: "a;b" sets two
        // fields, throws on the third, and all three end up empty.
        try {
            String cfg = SdkManager.getInstance().getSdkConfig().getFindpwdCfg();
            String[] split = cfg.split(";");
            help_website.setText(split[0]);
            help_phone.setText(split[1]);
            help_qq.setText(split[2]);
        } catch (Exception e) {
            help_website.setText("");
            help_phone.setText("");
            help_qq.setText("");
            Log.e(e);
        }

        LinearLayout x_findpwd_phoneone_close =
                (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_phoneone_close"));
        x_findpwd_phoneone_close.setEnabled(true);
        x_findpwd_phoneone_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });

        this.x_findpwd_phone_num =
                (ExtendEditText) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_phone_num"));
        final Button x_findpwd_phoneone_go =
                (Button) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_phoneone_go"));
        x_findpwd_phoneone_go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.doFindPwdVerify(x_findpwd_phoneone_go);
            }
        });

        this.x_findpwd_phone_pwd =
                (ExtendEditText) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_phone_pwd"));
        this.x_findpwd_phone_code =
                (ExtendEditText) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_phone_code"));
        this.x_findpwd_phone_code.setnextedit(x_findpwd_phone_pwd);

        LinearLayout x_findpwd_phonetwo_close =
                (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_phonetwo_close"));
        x_findpwd_phonetwo_close.setEnabled(true);
        x_findpwd_phonetwo_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });

        Button x_findpwd_phonetwo_go =
                (Button) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_findpwd_phonetwo_go"));
        x_findpwd_phonetwo_go.setEnabled(true);
        x_findpwd_phonetwo_go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the number entered in step one with the code and new password from step
                // two. The two tip arguments are resource keys.
                LoginActivity.this.doForgetPwd(LoginActivity.this.x_findpwd_phone_num.getText().toString(),
                        LoginActivity.this.x_findpwd_phone_pwd.getText().toString(),
                        LoginActivity.this.x_findpwd_phone_code.getText().toString(), "R.string.x_resetpwd_suc",
                        "R.string.x_resetpwd_fail");
            }
        });

        final ImageView showImg = (ImageView) ResourceUtils.getView(this, "R.id.x_findpwd_showpwdImg");
        LinearLayout showLy = (LinearLayout) ResourceUtils.getView(this, "R.id.x_findpwd_showpwd");
        showLy.setEnabled(true);
        showLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and applies the new value. True shows plain text with
                // the hide icon; false masks the text with the show icon.
                LoginActivity.this.showFindPwd = (!LoginActivity.this.showFindPwd);
                if (LoginActivity.this.showFindPwd) {
                    LoginActivity.this.x_findpwd_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    LoginActivity.this.x_findpwd_phone_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });
    }

    /**
     * Sets up the phone-code login panel. The register link sends message 3 (phone registration)
     * and the recovery link sends 5 (recovery choice).
     */
    private void initLogin() {
        this.x_login_phone_number = ((ExtendEditText) ResourceUtils.getView(this, "R.id.x_login_phone_number"));
        this.x_login_phone_code = ((ExtendEditText) ResourceUtils.getView(this, "R.id.x_login_phone_code"));

        // 手机号 输入后自动跳到验证码输入框
        x_login_phone_number.setnextedit(x_login_phone_code);

        // 关闭按钮
        ((Button) ResourceUtils.getView(this, "R.id.x_close_login")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly, without going through closeLoginActivity, so no login result
                // is reported on this path.
                LoginActivity.this.finish();
            }
        });

        // 获取验证码
        final TextView sendbtn = (TextView) ResourceUtils.getView(this, "R.id.x_login_phone_send");
        sendbtn.setOnClickListener(new LoginSmsSendClick(this, sendbtn));

        // 登录按钮
        ((Button) ResourceUtils.getView(this, "R.id.x_login_phone_go")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two tip strings here are literal text, not resource keys.
                LoginActivity.this.doLoginPhone(LoginActivity.this.x_login_phone_number.getText().toString(),
                        LoginActivity.this.x_login_phone_code.getText().toString(), "登录成功", "登录失败");
            }
        });

        TextView x_login_register_jump =
                (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_login_register_jump"));
        x_login_register_jump.setEnabled(true);
        x_login_register_jump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(3);
            }
        });

        TextView x_login_findpwd_jump =
                (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_login_findpwd_jump"));
        x_login_findpwd_jump.setEnabled(true);
        x_login_findpwd_jump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Reads fromUser, fromUserForce and fromPay, so onCreate must read the intent extras before
     * calling initView.
     */
    private void initRealName() {
        this.x_realname_name = ((ExtendEditText) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_realname_name")));
        this.x_realname_identify =
                ((ExtendEditText) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_realname_identify")));
        this.x_realname_name.setnextedit(this.x_realname_identify);

        ((Button) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_realname_go"))).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.doRealName();
            }
        });

        LinearLayout vClose = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_realname_close"));
        vClose.setEnabled(true);

        // Where the forced flag comes from depends on the entry: the user center uses the
        // fromUserForce extra, payment uses isRealNameForceOnPay, and anything else uses
        // isRealNameForceOnLogin. When forced, the close button is hidden, and onBackPressed also
        // ignores back on this panel.
        boolean realNameForce = false;
        if (fromUser) {
            realNameForce = this.fromUserForce;
        } else if (fromPay) {
            realNameForce = SdkManager.getInstance().getSdkConfig().isRealNameForceOnPay();
        } else {
            realNameForce = SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin();
        }
        if (realNameForce) {
            vClose.setVisibility(View.GONE);
        }
        vClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports by entry: payment gets PayPlugin.onRealNameFailed and a
                // slide-out; a plain login only shows the success tip; the user center gets
                // SdkManager.onRealNameFailed; auto-login just finishes.
                if (LoginActivity.this.fromPay) {
                    PayPlugin.getInstance().onRealNameFailed();
                    LinearLayout myLayout = (LinearLayout) LoginActivity.this.findViewById(
                            ResourceUtils.getResourceID(LoginActivity.this, LoginActivity.this.view_resource));
                    myLayout.startAnimation(LoginActivity.this.left_out);
                } else if ((!fromAutoLogin) && (!fromUser)) {
                    // 登录结果已在 closeLoginActivity 中回调
                    ResourceUtils.showTip(LoginActivity.this, "R.string.x_login_suc");
                } else if (fromUser) {
                    SdkManager.getInstance().onRealNameFailed();
                }

                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Sets up both registration panels. The link on the user-registration panel sends 3 and opens
     * phone registration. The link on the phone panel sends 4 and opens user registration. Both
     * back buttons send 2.
     */
    private void initRegister() {
        final TextView jump = (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_register_user_jump"));
        jump.setEnabled(true);
        jump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(3);
            }
        });

        x_register_name = ((ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_name"));
        x_register_pwd = ((ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_pwd"));
        x_register_name.setnextedit(x_register_pwd);

        Button go = (Button) ResourceUtils.getView(this, "R.id.x_register_user_go");
        go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the non-silent doRegister path, so the fields are checked locally before
                // any request is sent.
                LoginActivity.this.doRegister(LoginActivity.this.x_register_name.getText().toString(),
                        LoginActivity.this.x_register_pwd.getText().toString(), false);
            }
        });

        LinearLayout back = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_register_user_back"));
        back.setEnabled(true);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(2);
            }
        });

        final ImageView showImg = (ImageView) ResourceUtils.getView(this, "R.id.x_regu_showpwdImg");
        LinearLayout showLy = (LinearLayout) ResourceUtils.getView(this, "R.id.x_regu_showpwd");
        showLy.setEnabled(true);
        showLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.showRegUserPwd = (!LoginActivity.this.showRegUserPwd);
                if (LoginActivity.this.showRegUserPwd) {
                    LoginActivity.this.x_register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    LoginActivity.this.x_register_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });

        TextView x_registerphone_jump =
                (TextView) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_registerphone_jump"));
        x_registerphone_jump.setEnabled(true);
        x_registerphone_jump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(4);
            }
        });

        LinearLayout x_registerphone_back =
                (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, "R.id.x_registerphone_back"));
        x_registerphone_back.setEnabled(true);
        x_registerphone_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.handler.sendEmptyMessage(2);
            }
        });

        x_register_phone_number = ((ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_number"));
        x_register_phone_code = ((ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_code"));
        x_register_phone_pwd = ((ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_pwd"));
        x_register_phone_number.setnextedit(x_register_phone_code);
        x_register_phone_code.setnextedit(x_register_phone_pwd);

        final TextView x_register_phone_send = (TextView) ResourceUtils.getView(this, "R.id.x_register_phone_send");
        x_register_phone_send.setOnClickListener(new RegisterSmsSendClick(this, x_register_phone_send));
        Button x_register_phone_go = (Button) ResourceUtils.getView(this, "R.id.x_register_phone_go");
        x_register_phone_go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.doRegisterPhone(LoginActivity.this.x_register_phone_number.getText().toString(),
                        LoginActivity.this.x_register_phone_pwd.getText().toString(),
                        LoginActivity.this.x_register_phone_code.getText().toString(), "R.string.x_register_suc", "R.string.x_register_fail");
            }
        });

        final ImageView showImg_phone = (ImageView) ResourceUtils.getView(this, "R.id.x_regp_showpwdImg");
        LinearLayout showLy_phone = (LinearLayout) ResourceUtils.getView(this, "R.id.x_regp_showpwd");
        showLy_phone.setEnabled(true);
        // The phone-registration password starts as plain text, matching the initial true value of
        // showRegPhonePwd.
        this.x_register_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        showLy_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.showRegPhonePwd = (!LoginActivity.this.showRegPhonePwd);
                if (LoginActivity.this.showRegPhonePwd) {
                    LoginActivity.this.x_register_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showImg_phone.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    LoginActivity.this.x_register_phone_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showImg_phone.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });
    }

    // 布局初始化
    private void initView() {
        // Every panel lives in the same layout, so all of them are set up once here; initAni comes
        // first because later navigation depends on the animations.
        initAni();
        initLogin();
        initFindPwd();
        initRegister();
        initBindPhone();
        initRealName();
    }

    /**
     * 验证大陆手机号
     *
     * @param phone
     * @return 验证通过返回true
     * @throws PatternSyntaxException
     */
    public static boolean isChinaPhoneLegal(String phone) throws PatternSyntaxException {
        // Eleven digits: a three-digit prefix from the allowed groups, then eight digits. Example:
        // "13812345678" matches; "15412345678" fails because 15[^4] excludes 154; "1381234567"
        // fails on length. The pattern is compiled on every call, and a null phone throws
        // NullPointerException from matcher.
        String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 验证港台手机号
     *
     * @param phone
     * @return 验证通过返回true
     * @throws PatternSyntaxException
     */
    public static boolean isHKPhoneLegal(String phone) throws PatternSyntaxException {
        // Eight digits starting with 5, 6, 8 or 9. Example: "91234567" matches, while "41234567"
        // and any nine-digit number fail.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Accepts the number if either pattern matches, checking the mainland pattern first. Example:
     * "13812345678" passes the first test, "61234567" the second, and "12345" neither.
     */
    public static boolean isPhoneLegal(String phone) throws PatternSyntaxException {
        if (isChinaPhoneLegal(phone))
            return true;
        if (isHKPhoneLegal(phone)) {
            return true;
        }
        return false;
    }

    /**
     * 记录当前登录状态相关信息
     */
    final void saveLoginInfo(String loginId, String loginTypeName, String loginName, String loginPwd, String loginToken,
            long tokenInvalidTimeSecs) {
        // Only stores the session in fields; nothing is reported here. Callers must save before
        // calling closeLoginActivity, which passes these values on.
        this.loginId = loginId;
        this.loginTypeName = loginTypeName;
        this.loginName = loginName;
        this.loginPwd = loginPwd;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }

    /**
     * Slides from the current panel to destresource with the right-hand animations and records it
     * as current. Both names must resolve to LinearLayouts in this layout.
     */
    private void viewBack(String destresource) {
        LinearLayout mylayout = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, this.view_resource));
        LinearLayout backlayout = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, destresource));
        mylayout.setVisibility(View.GONE);
        mylayout.startAnimation(this.right_out);
        backlayout.setVisibility(View.VISIBLE);
        backlayout.startAnimation(this.right_in);
        // view_resource is updated last so the next transition and onBackPressed act on the panel
        // that is now visible.
        this.view_resource = destresource;
    }

    /**
     * Same steps as viewBack but with the left-hand animations; ActivityHandler uses it for
     * forward moves.
     */
    private void viewSet(String destresource) {
        LinearLayout mylayout = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, this.view_resource));
        LinearLayout backlayout = (LinearLayout) findViewById(ResourceUtils.getResourceID(LoginActivity.this, destresource));
        mylayout.setVisibility(View.GONE);
        mylayout.startAnimation(this.left_out);
        backlayout.setVisibility(View.VISIBLE);
        backlayout.startAnimation(this.left_in);
        this.view_resource = destresource;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LanguageUtils, so every string and resource this
        // activity loads comes from the returned context.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
    }

    // 关闭登录页面
    public void closeLoginActivity() {
        // Always reports the saved session to SdkManager first, so any real-name step happens
        // after the login callback, not before it.
        SdkManager.getInstance().loginSucCallBack(this.loginId, this.loginTypeName, this.loginName, this.loginPwd,
                this.loginToken, this.tokenInvalidTimeSecs);
        // 弹出实名认证
        if (!SdkManager.getInstance().isRealnameAuth()) {
            // Before the real-name panel opens, the session becomes DataManager's current user;
            // message 10 then switches the panel.
            DataManager.getInstance().setCurrLoginedUser(this.loginId, this.loginTypeName, this.loginName, this.loginPwd, this.loginToken);
            handler.sendEmptyMessage(10);
        } else {
            ResourceUtils.showTip(LoginActivity.this, "R.string.x_login_suc");
            LoginActivity.this.finish();
            LoginActivity.this.overridePendingTransition(
                    ResourceUtils.getResourceID(LoginActivity.this, UiResourceNames.appearToRightAnim),
                    ResourceUtils.getResourceID(LoginActivity.this, UiResourceNames.disappearToRightAnim));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a press, if the focused view is an ExtendEditText and the touch lands outside it, the
        // soft keyboard is hidden and the press is then dispatched normally. Other actions go to
        // the window first and fall back to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                // getCurrentFocus can return null, but isShouldHideInput returns false for null,
                // so v is non-null whenever the keyboard is hidden here.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 权限拒绝回调。
     */
    @PermissionFail(requestCode = REQUEST_CODE_PM_STORE)
    public void permissionFailOnStore() {
        // A denial only adds a toast; message 1 then opens the login panel just as
        // permissionSuccessOnStore does.
        Log.d("XSDK", "storage permission request failed");
        Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessage(1);
    }

    /**
     * Request code that links permission requests to the PermissionSuccess and PermissionFail
     * methods annotated with it.
     */
    private static final int REQUEST_CODE_PM_STORE = 10001;

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && ((v instanceof ExtendEditText))) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are compared strictly, so a touch exactly on an edge counts as outside.
            // Example: a field at left 100, top 200, 300 wide and 50 high spans x 100 to 400 and y
            // 200 to 250. A raw touch at (150, 220) keeps the keyboard; one at (50, 220) hides it.
            if ((event.getRawX() > left) && (event.getRawX() < right) && (event.getRawY() > top) && (event.getRawY() < bottom)) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }
            return true;
        }
        // No focus, or focus on anything other than an ExtendEditText, never hides the keyboard.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to SdkManager, and super is not called.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back depends on the current panel: it is ignored on real-name, finishes on login,
        // completes the saved login through closeLoginActivity on bind-phone, and returns to the
        // login panel from any other panel through message 2.
        if (this.view_resource.equals(UiResourceNames.realnameAuthView)) {
            // 实名认证页面不允许返回
            return;
        }
        if (this.view_resource.equals(UiResourceNames.loginView)) {
            finish();
            overridePendingTransition(ResourceUtils.getResourceID(this, UiResourceNames.appearToRightAnim),
                    ResourceUtils.getResourceID(this, UiResourceNames.disappearToRightAnim));
        } else if (this.view_resource.equals(UiResourceNames.bindPhoneView)) {
            closeLoginActivity();
        } else {
            this.handler.sendEmptyMessage(2);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({ "InlinedApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects window features
        // requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_user_login"));
        // 定义处理Activity消息的Handler对象
        handler = new ActivityHandler(this);

        // The entry flags are read before initView because initRealName uses them to decide
        // whether the close button is shown.
        this.fromPay = getIntent().getBooleanExtra("fromPay", false);
        this.fromAutoLogin = getIntent().getBooleanExtra("fromAutoLogin", false);

        this.fromUser = getIntent().getBooleanExtra("fromUser", false);
        this.fromUserForce = getIntent().getBooleanExtra("fromUserForce", false);

        this.fromSilentLogin = getIntent().getBooleanExtra("fromSilentLogin", false);
        this.fromSwitchAccount = getIntent().getBooleanExtra("fromSwitchAccount", false);

        initView();
        // Start mode priority: silent login first, then real-name for payment, auto-login or user
        // center, and otherwise the login panel through message 1.
        if (this.fromSilentLogin) {
            doRegister("", "", true);
        } else if (this.fromPay || this.fromAutoLogin || this.fromUser) {
            startRealName();
        } else {
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears SdkManager's operating flag, removes the tasks registered under the three
        // countdown keys and hides the progress dialog when the screen is destroyed.
        SdkManager.getInstance().setOperating(false);
        GlobalTimer.getInstance().remove(TKEY_REG);
        GlobalTimer.getInstance().remove(TKEY_BIND);
        GlobalTimer.getInstance().remove(TKEY_FIND_PWD);
        SdkManager.getInstance().hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("XSDK", "onRequestPermissionsResult:" + requestCode);
        // PermissionGen routes the result to the method annotated with the matching request code,
        // such as REQUEST_CODE_PM_STORE.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume, including the first one right after onCreate.
        DataManager.getInstance().getLastLoginedUser(this);
    }

    /**
     * 权限申请成功回调
     */
    @PermissionSuccess(requestCode = REQUEST_CODE_PM_STORE)
    public void permissionSuccessOnStore() {
        Log.d("XSDK", "storage permission request success");
        handler.sendEmptyMessage(1);
    }

    /**
     * 使用PermissionGen API接口
     *
     * @param requestCode
     * @param permissions
     */
    public void reqPermissions(int requestCode, String... permissions) {
        // Builds and sends a PermissionGen request for this activity; the outcome returns through
        // onRequestPermissionsResult.
        PermissionGen.with(this).addRequestCode(requestCode).permissions(permissions).request();
    }

    public void startLogin() {
        // Unlike viewSet, this hides no other panel and runs no panel animation. It only marks the
        // login panel current, makes it visible and sets the window transition.
        this.view_resource = UiResourceNames.loginView;
        View myLayout = findViewById(ResourceUtils.getResourceID(LoginActivity.this, this.view_resource));
        myLayout.setVisibility(View.VISIBLE);

        // 使用确定的进入动画
        overridePendingTransition(ResourceUtils.getResourceID(LoginActivity.this, UiResourceNames.appearToLeftAnim),
                ResourceUtils.getResourceID(LoginActivity.this, UiResourceNames.disappearToLeftAnim));
    }

    public void startRealName() {
        // Same steps as startLogin for the real-name panel. Once it is current, onBackPressed
        // ignores back.
        this.view_resource = UiResourceNames.realnameAuthView;
        View myLayout = findViewById(ResourceUtils.getResourceID(LoginActivity.this, this.view_resource));
        myLayout.setVisibility(View.VISIBLE);

        // 使用确定的进入动画
        overridePendingTransition(ResourceUtils.getResourceID(LoginActivity.this, UiResourceNames.appearToLeftAnim),
                ResourceUtils.getResourceID(LoginActivity.this, UiResourceNames.disappearToLeftAnim));
    }

    /**
     * 定义一个静态类，避免潜在的内存泄露问题
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<LoginActivity> activityRef;

        /**
         * 构造方法
         *
         * @param activity
         */
        public ActivityHandler(LoginActivity activity) {
            // The activity is held weakly, so a pending message does not keep a destroyed activity
            // in memory.
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are ignored silently.
            if (activity != null) {
                super.handleMessage(msg);

                // Message map: 1 opens the login panel, 2 goes back to login, 3 phone
                // registration, 4 user registration, 5 recovery choice, 6 help, 7 and 8 phone
                // recovery steps one and two, 9 bind phone, 11 and 12 back to the recovery choice,
                // and 10 and 13 real-name.
                switch (msg.what) {
                    case 1:
                        activity.startLogin();
                        break;
                    case 2: // 返回登录界面
                        activity.viewBack(UiResourceNames.loginView);
                        break;
                    case 3: // 注册phone界面
                        activity.viewSet(UiResourceNames.registerPhoneView);
                        break;
                    case 4:
                        activity.viewSet(UiResourceNames.registerUserView);
                        break;
                    case 5: // 选择找回密码方式界面
                        activity.viewSet(UiResourceNames.findPwdSelectView);
                        break;
                    case 6: // 帮助找回密码界面
                        activity.viewSet(UiResourceNames.findPwdHelpView);
                        break;
                    case 7: // 通过手机找回密码-第一步
                        activity.viewSet(UiResourceNames.findPwdPhoneViewOne);
                        break;
                    case 8:// 通过手机找回密码-第二步
                        activity.viewSet(UiResourceNames.findPwdPhoneViewTwo);
                        break;
                    case 9: // 绑定手机界面
                        activity.viewSet(UiResourceNames.bindPhoneView);
                        break;
                    case 11:
                        activity.viewBack(UiResourceNames.findPwdSelectView);
                        break;
                    case 12:
                        activity.viewBack(UiResourceNames.findPwdSelectView);
                        break;
                    case 10: // 实名认证界面
                        activity.viewSet(UiResourceNames.realnameAuthView);
                    case 13:
                        activity.startRealName();
                    default:
                        break;
                }
            }
        }
    }

}
