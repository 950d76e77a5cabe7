/*
 * Runs one layout whose panels (phone-code login, username and phone registration, password
 * recovery, phone binding, real-name check) are shown one at a time; view_resource names the
 * visible panel and ActivityHandler message codes switch between them. onCreate picks the start
 * from intent extras: a silent fast login, the real-name panel, or a storage-permission request
 * that ends on the login panel. Request results come back through listener and task classes that
 * post to the UI thread, save the login with saveLoginInfo and call closeBindPhoneActivity. That
 * method reports the login to SdkManager and then either finishes or opens the real-name panel.
 */
package com.xxx.sdk.activities;

import android.Manifest;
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

/**
 * 用户相关界面Activity,包括登录和注册
 * 普通登录、手机登录
 * 用户注册、手机注册
 * 绑定手机
 * 找回密码
 * 帮助
 */
public class BindPhoneActivity extends Activity {
    /**
     * Replaces the base context with the one LoginUtils' sibling LanguageUtils returns before
     * onCreate runs, so every resource and string lookup in this activity goes through the wrapped
     * context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase));
    }

    /**
     * Not read or written anywhere in this class.
     */
    private ContentObserver contentObserver;
    private static final int REQUEST_CODE_PM_STORE = 10001;
    /**
     * Length of each SMS resend countdown: every send button stays disabled for these 60 seconds
     * through GlobalTimer.
     */
    static final int SMS_DELAY_SECS = 60;
    /**
     * GlobalTimer keys. TKEY_REG is used by both the phone-login and the phone-register send
     * buttons, so both countdowns are filed under one key; onDestroy removes all three keys.
     */
    static final String TKEY_REG = "reg_phone";
    static final String TKEY_BIND = "reg_bind";
    static final String TKEY_FIND_PWD = "reg_find_pwd";
    /**
     * Package-private input fields so the listener and task classes in this package can read and
     * clear them, e.g. UsernameRegisterFailTask empties x_register_name and x_register_pwd.
     */
    ExtendEditText x_register_name;
    ExtendEditText x_register_pwd;
    ExtendEditText x_register_phone_number , x_register_phone_code , x_register_phone_pwd;
    private ExtendEditText x_bind_phone_code;
    ExtendEditText x_bindphone_phonenum;
    ExtendEditText x_login_phone_number;
    private ExtendEditText x_login_phone_code;
    private ExtendEditText x_findpwd_phone_code;
    private ExtendEditText x_findpwd_phone_pwd;
    ExtendEditText x_findpwd_phone_num;
    private ExtendEditText x_realname_name;
    private ExtendEditText x_realname_identify;
    private Animation left_in;
    private Animation left_out;
    private Animation right_in;
    private Animation right_out;
    private ImageView x_login_showpwdImg;
    /**
     * Resource name of the panel now visible. viewSet, viewBack, startLogin and startRealName
     * update it; onBackPressed and the pay-path animations read it to find the current panel.
     */
    private String view_resource = UiResourceNames.loginView;

    /**
     * Blocks touch handling through SdkManager while any panel animation runs and restores it when
     * the animation ends; initAni attaches this one listener to all four animations.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            SdkManager.getInstance().setCan_touch(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            SdkManager.getInstance().setCan_touch(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Handler through which click listeners and result tasks ask for panel changes by message
     * code; onCreate assigns a new instance before any listener is wired.
     */
    ActivityHandler handler = new ActivityHandler(this);

    /**
     * Forwards every activity result to SdkManager without calling super.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * requestWindowFeature has to run before setContentView, or Android throws; the keep-screen-on
     * flag holds for the whole life of the screen.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every panel lives in this one layout; initView looks each of them up, and panel switches
        // later only change visibility.
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_user_login"));

        handler = new ActivityHandler(this);
        // Entry flags from the starting intent, each false when absent; they decide the first
        // panel and how the real-name panel reports its outcome.
        fromPay = this.getIntent().getBooleanExtra("fromPay", false);
        fromAutoLogin = this.getIntent().getBooleanExtra("fromAutoLogin", false);
        fromUser = this.getIntent().getBooleanExtra("fromUser", false);
        fromUserForce = this.getIntent().getBooleanExtra("fromUserForce", false);
        fromSilentLogin = this.getIntent().getBooleanExtra("fromSilentLogin", false);

        // initView has to run before the branch below, because doRegister, startRealName and the
        // permission callbacks all use the views and animations it sets up.
        initView();

        // Silent login skips every panel and goes straight to the fast register-or-login path;
        // pay, auto-login and user entries open the real-name panel; any other start asks for
        // storage permission, and both permission outcomes post message 1 to show the login panel.
        if (fromSilentLogin) {
            doRegister("", "", true);
        } else if (fromPay || fromAutoLogin || fromUser) {
            startRealName();
        } else {
            reqPermissions(REQUEST_CODE_PM_STORE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears SdkManager's operating flag and drops the three countdown entries that the SMS
        // buttons and the find-password step register under this activity's keys.
        SdkManager.getInstance().setOperating(false);
        // 移除timer
        GlobalTimer.getInstance().remove(TKEY_REG);
        GlobalTimer.getInstance().remove(TKEY_BIND);
        GlobalTimer.getInstance().remove(TKEY_FIND_PWD);


        // Hides a progress dialog that a request may still have open when the screen goes away.
        SdkManager.getInstance().hideProgress();
    }

    private boolean showLoginPwd;
    /**
     * Password visibility states; true means plain text, and each toggle flips its flag before
     * applying it.
     */
    private boolean showRegUserPwd = true;
    private boolean showRegPhonePwd = true;
    private boolean showFindPwd = true;
    /**
     * The real-name handlers clear these flags once they have reported an outcome, so a second
     * report does not reach the same caller.
     */
    private boolean fromPay = false;
    private boolean fromAutoLogin = false;
    private boolean fromUser = false;
    private boolean fromUserForce = false;
    private boolean fromSilentLogin = false;
    /**
     * Debounce state for doLogin: operating is set on each accepted attempt and lastLoginTime
     * holds its wall-clock time in milliseconds.
     */
    private boolean operating = false;
    private long lastLoginTime = 0;

    /**
     * Binds the typed phone number and SMS code to the account named by loginTypeName and
     * loginName, so a login must already have been saved with saveLoginInfo. On success the saved
     * login is rewritten with type "2" before closeBindPhoneActivity reports it; on failure only
     * the phone field is cleared.
     */
    private void doBindPhone() {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().bindPhone(x_bindphone_phonenum.getText().toString(), x_bind_phone_code.getText().toString(), loginTypeName, loginName, new ISDKListener() {
            @Override
            public void onFailed(int statusCode) {
                Log.d("XSDK", "phone bind fail:code=" + statusCode);
                // LoginManager callbacks are moved onto the UI thread because the progress dialog,
                // tips and fields must be touched from the main thread, whatever thread the
                // callback arrives on.
                BindPhoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_bind_fail");
                        x_bindphone_phonenum.setText("");
                    }
                });
            }

            @Override
            public void onSuccess() {
                Log.d("XSDK", "phone bind success");
                BindPhoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        saveLoginInfo(loginId, "2", loginName, loginPwd, loginToken, tokenInvalidTimeSecs);
                        ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_bind_suc");
                        closeBindPhoneActivity();
                    }
                });
            }
        });
    }

    /**
     * Account type of the last saved login, "1" or "2" as passed to saveLoginInfo; package-private
     * so UsernameRegisterSuccessTask can read it.
     */
    String loginTypeName;

    /**
     * Shows a dialog listing the accounts DataManager has stored; when the dialog reports a null
     * selection the last logged-in user is reloaded, and a non-null selection gets no handling
     * here.
     */
    private void doChoose() {
        List<SimpleUser> users = DataManager.getInstance().getAllLoginedUsersWithoutSdk(this);
        UserListDialog dialog = new UserListDialog(users, new UserListDialog.UserAccountChangedListener() {
            @Override
            public void onUserChanged(SimpleUser user) {
                if (user == null) {
                    DataManager.getInstance().getLastLoginedUser(BindPhoneActivity.this);
                }
            }
        });
        dialog.show(getFragmentManager(), "UserListDialog");
    }

    /**
     * Starts the phone check for password recovery; FindPwdVerifyListener keeps the button so the
     * success task can disable it for the SMS countdown.
     */
    private void doFindPwdVerify(final Button button) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().registerVerify(x_findpwd_phone_num.getText().toString(), new FindPwdVerifyListener(this, button));
    }

    /**
     * Sends the reset request; successStringResID and failStringResID are string resource names
     * that ForgetPwdListener shows as the tip for the matching outcome.
     */
    private void doForgetPwd(String phonenum, String phonepwd, String code, String successStringResID, String failStringResID) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().forgetPwd(phonenum, phonepwd, code, new ForgetPwdListener(this, failStringResID, successStringResID));
    }

    /**
     * While operating is set, a repeat call within 2000 ms of the last accepted one is dropped:
     * attempts at t=0 and t=1500 ms keep only the first, while one at t=2500 ms goes through and
     * starts a new window. LoginListener keeps the plain password so LoginSuccessTask can save it
     * with the login.
     */
    private void doLogin(String name, String pwd) {
        if (operating) {
            if (System.currentTimeMillis() - lastLoginTime <= 2000L) {
                Log.w("XSDK", "login is operating. please don't do it again.");
                return;
            }
        }

        operating = true;
        lastLoginTime = System.currentTimeMillis();

        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().login(name, pwd, new LoginListener(this, pwd));
    }

    /**
     * Logs in with a phone number and SMS code; PhoneCodeLoginListener shows successStringResID on
     * success, and the failure tip uses the message the server returns.
     */
    private void doLoginPhone(String phonenum, String code, String successStringResID, String failStringResID) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().loginWithPhoneCode(phonenum, code, new PhoneCodeLoginListener(this, successStringResID));
    }

    /**
     * Submits the typed name and ID number for the account in loginTypeName and loginName. The
     * outcome goes to whichever caller opened the panel: user entries report to SdkManager, pay
     * entries to PayPlugin, and auto-login only clears its flag.
     */
    private void doRealName() {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().auth(x_realname_name.getText().toString(), x_realname_identify.getText().toString(), loginTypeName, loginName, new ISDKListener() {
            public void onFailed(int statusCode) {
                Log.d("XSDK", "real name auth failed");
                BindPhoneActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_realname_auth_fail");
                        // Failure clears the auto-login flag first; when the panel came from
                        // neither user nor pay, the method returns and the activity stays open on
                        // the real-name panel.
                        fromAutoLogin = false;
                        if (fromUser) {
                            fromUser = false;
                            SdkManager.getInstance().onRealNameFailed();
                        } else if (fromPay) {
                            fromPay = false;
                            PayPlugin.getInstance().onRealNameFailed();
                            ((LinearLayout) BindPhoneActivity.this.findViewById(ResourceUtils.getResourceID(BindPhoneActivity.this, view_resource))).startAnimation(left_out);
                        } else {
                            return;
                        }
                        BindPhoneActivity.this.finish();
                    }
                });
            }

            public void onSuccess() {
                Log.d("XSDK", "real name auth suc");
                BindPhoneActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkManager.getInstance().setRealnameAuth(true);
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_realname_auth_suc");
                        // On success the pay path finishes before telling PayPlugin, the user path
                        // reports the age held by SdkManager, and every branch ends with finish().
                        if (fromPay) {
                            fromPay = false;
                            ((LinearLayout) BindPhoneActivity.this.findViewById(ResourceUtils.getResourceID(BindPhoneActivity.this, view_resource))).startAnimation(left_out);

                            finish();
                            PayPlugin.getInstance().onRealNameSuccess();
                        } else {
                            if (fromAutoLogin) {
                                fromAutoLogin = false;
                            } else if (fromUser) {
                                fromUser = false;
                                SdkManager.getInstance().onRealNameSuccess(SdkManager.getInstance().getRealnameAge());
                            }

                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * With fastLogin set, reuses the credentials stored under the fast-login keys: if either is
     * empty a one-key account is created and its name and password saved, otherwise doLogin signs
     * in with them. Without fastLogin, name and pwd are checked and a username registration is
     * sent.
     */
    private void doRegister(String name, String pwd, boolean fastLogin) {
        if (fastLogin) {
            SdkManager.getInstance().showProgress(this, true);

            // Both stored values must be non-empty to reuse the saved account; an empty value
            // under either key leads to a fresh one-key registration.
            String username = StoreUtils.getString(this, Constants.SKEY_FAST_USERNAME);
            String password = StoreUtils.getString(this, Constants.SKEY_FAST_PASSWORD);
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                LoginManager.getInstance().registerOnekey(this, "", new ISDKRegisterOnekeyListener() {
                    public void onFailed(int statusCode) {
                        Log.d("XSDK", "username register failed code=" + statusCode);
                        BindPhoneActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_fastlogin_accout_fail");
                                x_register_name.setText("");
                                x_register_pwd.setText("");
                            }
                        });
                    }

                    public void onSuccess(final String loginId, final String username, final String loginToken, final String userAccount, final String password, final long tokenInvalidTimeSecs) {
                        Log.d("XSDK", "username register success");
                        BindPhoneActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                Log.d("XSDK", "onekey register:" + loginId);
                                // Saves the new account as type "1" so closeBindPhoneActivity has
                                // the data to report.
                                saveLoginInfo(loginId, "1", username, password, loginToken, tokenInvalidTimeSecs);

                                // Stored so the next silent start takes the doLogin branch with
                                // these credentials instead of registering again.
                                StoreUtils.putString(BindPhoneActivity.this, Constants.SKEY_FAST_USERNAME, username);
                                StoreUtils.putString(BindPhoneActivity.this, Constants.SKEY_FAST_PASSWORD, password);

                                // When real-name is required at login, closeBindPhoneActivity
                                // reports the login and may open the real-name panel; otherwise
                                // the login is reported directly, with loginTypeName just set to
                                // "1", and the activity closes with the right-hand animation.
                                if (SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin()) {
                                    closeBindPhoneActivity();
                                } else {
                                    SdkManager.getInstance().loginSucCallBack(loginId, loginTypeName, userAccount, password, loginToken, tokenInvalidTimeSecs);
                                    BindPhoneActivity.this.finish();
                                    overridePendingTransition(ResourceUtils.getResourceID(BindPhoneActivity.this, UiResourceNames.appearToRightAnim), ResourceUtils.getResourceID(BindPhoneActivity.this, UiResourceNames.disappearToRightAnim));
                                }
                            }
                        });
                    }
                });
            } else {
                doLogin(username, password);
            }
        } else {
            // Checks run in order and the first failure picks the toast: empty name or password,
            // name length outside 8 to 20, characters rejected by GUtils.isUserNameValid, then
            // password length outside 6 to 20. E.g. name "player1" (7 characters) with password
            // "secret" gets the name-length tip.
            String failStringResID = null;
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                failStringResID = "R.string.x_register_invalid_name_tip";
            } else if (name.length() < 8 || name.length() > 20) {
                failStringResID = "R.string.x_register_invalid_name_length";
            } else if (!GUtils.isUserNameValid(name)) {
                failStringResID = "R.string.x_register_invalid_name_char";
            } else if (pwd.length() < 6 || pwd.length() > 20) {
                failStringResID = "R.string.x_register_invalid_pwd_length";
            } else {
                SdkManager.getInstance().showProgress(this, true);
                LoginManager.getInstance().register(this, ServerStateCode.REGISTER_USER, name, pwd, "", new UsernameRegisterListener(this, pwd));
                // Returns so the error toast below runs only for rejected input.
                return;
            }
            Toast.makeText(this, ResourceUtils.getString(this, failStringResID), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers with phone number, password and SMS code; PhoneRegisterListener shows
     * successStringResID on success and the server's message on failure.
     */
    private void doRegisterPhone(String phonenum, String pwd, String code, String successStringResID, String failStringResID) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().register(this, ServerStateCode.REGISTER_PHONE, phonenum, pwd, code, new PhoneRegisterListener(this, successStringResID));
    }

    /**
     * Loads the four slide animations and gives each the shared animationListener, so touches are
     * blocked during any panel switch.
     */
    private void initAni() {
        this.left_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, UiResourceNames.appearToLeftAnim));
        this.left_out = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, UiResourceNames.disappearToLeftAnim));
        this.right_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, UiResourceNames.appearToRightAnim));
        this.right_out = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, UiResourceNames.disappearToRightAnim));
        this.left_in.setAnimationListener(this.animationListener);
        this.left_out.setAnimationListener(this.animationListener);
        this.right_in.setAnimationListener(this.animationListener);
        this.right_out.setAnimationListener(this.animationListener);
    }

    /**
     * Wires the bind-phone panel: the send button starts the SMS countdown, the close button
     * reports the already saved login through closeBindPhoneActivity, and the go button calls
     * doBindPhone.
     */
    private void initBindPhone() {
        this.x_bind_phone_code = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_bind_phone_code"));
        TextView send = (TextView) ResourceUtils.getView(this, "R.id.x_bind_phone_send");
        send.setEnabled(true);
        send.setOnClickListener(new BindPhoneSmsClickListener(this, send));

        LinearLayout closebindphone = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_bindphone_close"));
        closebindphone.setEnabled(true);
        closebindphone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeBindPhoneActivity();
            }
        });

        Button button = (Button) findViewById(ResourceUtils.getResourceID(this, "R.id.x_bindphone_go"));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doBindPhone();
            }
        });

        this.x_bindphone_phonenum = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_bindphone_phonenum"));
    }

    /**
     * Wires the password recovery panels: the selection panel leads to the phone steps or to the
     * help panel, close on the selection panel returns to login with message 2, and the other
     * close buttons return to the selection panel with message 11.
     */
    private void initFindPwd() {
        LinearLayout find_back = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_close"));
        find_back.setEnabled(true);
        find_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        // 手机号找回密码
        LinearLayout find_phone_pwd = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phonefind"));
        find_phone_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(7);
            }
        });

        // 帮助找回密码
        LinearLayout find_help_pwd = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_helpfind"));
        find_help_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(6);
            }
        });

        // 帮助界面返回
        LinearLayout help_back = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.findpwd_help_back"));
        help_back.setEnabled(true);
        help_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(11);
            }
        });

        TextView help_website = (TextView) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_help_website"));
        TextView help_phone = (TextView) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_help_phone"));
        TextView help_qq = (TextView) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_help_qq"));
        //网站;电话;QQ
        try
        {
            // The config is read as three ';'-separated parts for website, phone and QQ. Any
            // exception clears all three: "a;b" sets the first two, then arr[2] throws and the
            // catch empties every field; a null config throws at split and ends the same way.
            String sfindpwd=SdkManager.getInstance().getSdkConfig().getFindpwdCfg();
            String[] arr=sfindpwd.split(";");
            help_website.setText(arr[0]);
            help_phone.setText(arr[1]);
            help_qq.setText(arr[2]);
        }
        catch (Exception ex)
        {
            help_website.setText("");
            help_phone.setText("");
            help_qq.setText("");

            Log.e(ex);
        }

        // 手机找回-1
        LinearLayout phoneone_back = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phoneone_close"));
        phoneone_back.setEnabled(true);
        phoneone_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(11);
            }
        });

        x_findpwd_phone_num = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phone_num"));
        final Button phoneone_go = (Button) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phoneone_go"));
        phoneone_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFindPwdVerify(phoneone_go);
            }
        });

        x_findpwd_phone_pwd = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phone_pwd"));
        x_findpwd_phone_code = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phone_code"));
        x_findpwd_phone_code.setnextedit(x_findpwd_phone_pwd);
        //重置密码界面-2
        LinearLayout phonetwo_back = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phonetwo_close"));
        phonetwo_back.setEnabled(true);
        phonetwo_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(11);
            }
        });

        Button phonetwo_go = (Button) findViewById(ResourceUtils.getResourceID(this, "R.id.x_findpwd_phonetwo_go"));
        phonetwo_go.setEnabled(true);
        phonetwo_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset uses the number typed on the first step, still held in
                // x_findpwd_phone_num, with the code and new password from the second step.
                doForgetPwd(x_findpwd_phone_num.getText().toString(), x_findpwd_phone_pwd.getText().toString(), x_findpwd_phone_code.getText().toString(), "R.string.x_resetpwd_suc", "R.string.x_resetpwd_fail");
            }
        });

        final ImageView showPwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_findpwd_showpwdImg");
        LinearLayout showpwd = (LinearLayout) ResourceUtils.getView(this, "R.id.x_findpwd_showpwd");
        showpwd.setEnabled(true);
        // Flips showFindPwd then applies it: true shows plain text with the hide icon, false masks
        // the field with the show icon; since the flag starts true, the first click masks.
        showpwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFindPwd = !showFindPwd;
                if (showFindPwd) {
                    x_findpwd_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdImg.setBackgroundResource(ResourceUtils.getResourceID(BindPhoneActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    x_findpwd_phone_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdImg.setBackgroundResource(ResourceUtils.getResourceID(BindPhoneActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });

    }

    /**
     * Wires the phone-code login panel: send starts the SMS countdown under TKEY_REG, go calls
     * doLoginPhone, close finishes without reporting anything, and the two links switch panels
     * with messages 3 and 5.
     */
    private void initLogin() {
        x_login_phone_number = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_login_phone_number");
        x_login_phone_code = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_login_phone_code");

        x_login_phone_number.setnextedit(x_login_phone_code);
        TextView sendSms = (TextView) ResourceUtils.getView(this, "R.id.x_login_phone_send");
        sendSms.setOnClickListener(new LoginPhoneSmsClickListener(this, sendSms));

        Button login = (Button) ResourceUtils.getView(this, "R.id.x_login_phone_go");
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doLoginPhone(x_login_phone_number.getText().toString(), x_login_phone_code.getText().toString(), "R.string.x_login_suc", "R.string.x_login_fail");
            }
        });

        // 关闭按钮
        Button close = (Button) ResourceUtils.getView(this, "R.id.x_close_login");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });

        // 注册跳转
        TextView registerjump = (TextView) findViewById(ResourceUtils.getResourceID(this, "R.id.x_login_register_jump"));
        registerjump.setEnabled(true);
        registerjump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(3);
            }
        });

        // 找回密码跳转
        TextView findpwdjump = (TextView) findViewById(ResourceUtils.getResourceID(this, "R.id.x_login_findpwd_jump"));
        findpwdjump.setEnabled(true);
        findpwdjump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Wires the real-name panel. The close button is hidden whenever real-name is forced for the
     * entry path: fromUserForce for user entries, the pay setting for pay entries and the login
     * setting for any other entry.
     */
    private void initRealName() {
        this.x_realname_name = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_realname_name"));
        this.x_realname_identify = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_realname_identify"));
        this.x_realname_name.setnextedit(x_realname_identify);
        Button go = (Button) findViewById(ResourceUtils.getResourceID(this, "R.id.x_realname_go"));
        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRealName();
            }
        });

        LinearLayout back = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_realname_close"));
        back.setEnabled(true);
        if (fromUser) {
            if (fromUserForce) {
                back.setVisibility(View.GONE);
            }
        } else if (fromPay) {
            if (SdkManager.getInstance().getSdkConfig().isRealNameForceOnPay()) {
                back.setVisibility(View.GONE);
            }
        } else if (SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin()) {
            back.setVisibility(View.GONE);
        }
        // Closing reports failure to PayPlugin for pay entries and to SdkManager for user entries,
        // reports nothing for auto-login, and for a plain login entry only shows the success tip;
        // every case then finishes.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (fromPay) {
                    PayPlugin.getInstance().onRealNameFailed();
                    ((LinearLayout) BindPhoneActivity.this.findViewById(ResourceUtils.getResourceID(BindPhoneActivity.this, view_resource))).startAnimation(left_out);
                } else if (fromAutoLogin || fromUser) {
                    if (fromUser) {
                        SdkManager.getInstance().onRealNameFailed();
                    }
                } else {
                    // 登录结果已在 closeBindPhoneActivity 中回调
                    ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_login_suc");
                }
                BindPhoneActivity.this.finish();
            }
        });
    }

    /**
     * Wires both registration panels. Both password fields start in plain text, matching
     * showRegUserPwd and showRegPhonePwd which start true, and each back button returns to login
     * with message 2.
     */
    private void initRegister() {
        // 用户注册跳转
        TextView userjump = (TextView) findViewById(ResourceUtils.getResourceID(this, "R.id.x_register_user_jump"));
        userjump.setEnabled(true);
        userjump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Message 3 switches to the panel named registerPhoneView, while message 4 below
                // switches to registerUserView.
                handler.sendEmptyMessage(3);
            }
        });

        x_register_name = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_name");
        x_register_pwd = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_pwd");
        x_register_name.setnextedit(x_register_pwd);

        Button userregisterGo = (Button) ResourceUtils.getView(this, "R.id.x_register_user_go");
        userregisterGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRegister(x_register_name.getText().toString(), x_register_pwd.getText().toString(), false);
            }
        });

        // 用户注册返回
        LinearLayout userregisterBack = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_register_user_back"));
        userregisterBack.setEnabled(true);
        userregisterBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        final ImageView userShowPwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_regu_showpwdImg");
        LinearLayout userShowpwd = (LinearLayout) ResourceUtils.getView(this, "R.id.x_regu_showpwd");
        userShowpwd.setEnabled(true);
        x_register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        userShowpwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRegUserPwd = !showRegUserPwd;
                if (showRegUserPwd) {
                    x_register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    userShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(BindPhoneActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    x_register_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    userShowPwdImg.setBackgroundResource(ResourceUtils.getResourceID(BindPhoneActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });

        // 手机用户注册跳转
        TextView phonejump = (TextView) findViewById(ResourceUtils.getResourceID(this, "R.id.x_registerphone_jump"));
        phonejump.setEnabled(true);
        phonejump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(4);
            }
        });

        // 手机注册返回
        LinearLayout phoneregisterBack = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, "R.id.x_registerphone_back"));
        phoneregisterBack.setEnabled(true);
        phoneregisterBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        x_register_phone_number = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_number");
        x_register_phone_code = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_code");
        x_register_phone_pwd = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_pwd");
        x_register_phone_number.setnextedit(x_register_phone_code);
        x_register_phone_code.setnextedit(x_register_phone_pwd);

        TextView registerSms = (TextView) ResourceUtils.getView(this, "R.id.x_register_phone_send");
        registerSms.setOnClickListener(new RegisterPhoneSmsClickListener(this, registerSms));

        Button phoneregisterGo = (Button) ResourceUtils.getView(this, "R.id.x_register_phone_go");
        phoneregisterGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRegisterPhone(x_register_phone_number.getText().toString(), x_register_phone_pwd.getText().toString(), x_register_phone_code.getText().toString(), "R.string.x_register_suc", "R.string.x_register_fail");
            }
        });

        final ImageView showpwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_regp_showpwdImg");
        LinearLayout showpwd = (LinearLayout) ResourceUtils.getView(this, "R.id.x_regp_showpwd");
        showpwd.setEnabled(true);
        x_register_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        showpwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRegPhonePwd = !showRegPhonePwd;
                if (showRegPhonePwd) {
                    x_register_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(BindPhoneActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    x_register_phone_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(BindPhoneActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });
    }

    /**
     * Looks up and wires every panel once at startup; later panel switches only change visibility
     * and reuse these listeners.
     */
    private void initView() {
        initAni();
        initLogin();
        initFindPwd();
        initRegister();
        initBindPhone();
        initRealName();
    }

    /**
     * Last saved login, written only by saveLoginInfo and read by closeBindPhoneActivity and
     * doBindPhone.
     */
    private String loginId;
    private String loginToken;
    private long tokenInvalidTimeSecs;
    private String loginPwd;

    private String loginName;

    /**
     * Records a login so later steps can reuse it: closeBindPhoneActivity reports these fields,
     * and the bind and real-name requests send loginTypeName and loginName. loginType is "1" from
     * username logins and registrations and "2" from phone-code login, phone registration and
     * phone binding.
     */
    final void saveLoginInfo(String loginId, String loginType, String loginName, String loginPwd, String loginToken, long tokenInvalidTimeSecs) {
        this.loginId = loginId;
        this.loginTypeName = loginType;
        this.loginName = loginName;
        this.loginPwd = loginPwd;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }

    /**
     * Hides the current panel and shows resourceid with the right-hand animations, then records it
     * as current; view_resource has to be updated last because the next switch hides whichever
     * panel it names.
     */
    private void viewBack(String resourceid) {
        LinearLayout old = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, this.view_resource));
        LinearLayout next = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, resourceid));

        old.setVisibility(View.GONE);
        old.startAnimation(this.right_out);

        next.setVisibility(View.VISIBLE);
        next.startAnimation(this.right_in);

        this.view_resource = resourceid;
    }

    /**
     * Same as viewBack but with the left-hand animations, used for moves deeper into a flow.
     */
    private void viewSet(String resourceid) {
        LinearLayout old = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, this.view_resource));
        LinearLayout next = (LinearLayout) findViewById(ResourceUtils.getResourceID(this, resourceid));

        old.setVisibility(View.GONE);
        old.startAnimation(this.left_out);

        next.setVisibility(View.VISIBLE);
        next.startAnimation(this.left_in);

        this.view_resource = resourceid;
    }

    /**
     * Reports the saved login to SdkManager first, whatever follows. Without real-name status the
     * user is stored as current in DataManager and message 10 opens the real-name panel; with it
     * the activity shows the success tip and closes.
     */
    public void closeBindPhoneActivity() {
        SdkManager.getInstance().loginSucCallBack(loginId, loginTypeName, loginName, loginPwd, loginToken, tokenInvalidTimeSecs);
        if (!SdkManager.getInstance().isRealnameAuth()) {
            // 用户已经登录成功了
            DataManager.getInstance().setCurrLoginedUser(loginId, loginTypeName, loginName, loginPwd, loginToken);

            handler.sendEmptyMessage(10);
        } else {
            ResourceUtils.showTip(this, "R.string.x_login_suc");
            finish();
            overridePendingTransition(ResourceUtils.getResourceID(this, UiResourceNames.appearToRightAnim), ResourceUtils.getResourceID(this, UiResourceNames.disappearToRightAnim));
        }
    }

    /**
     * On a press, hides the soft keyboard when the touch lands outside the focused ExtendEditText,
     * then dispatches normally. Other events go to the window first and fall back to onTouchEvent
     * when it does not consume them.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * A storage denial only shows a tip; message 1 still opens the login panel, as on success.
     */
    @PermissionFail(requestCode = REQUEST_CODE_PM_STORE)
    public void permissionFailOnStore() {
        Log.d("XSDK", "storage permission request failed");
        Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessage(1);
    }

    /**
     * Returns true only for an ExtendEditText when the raw touch point lies outside its box from
     * getLocationInWindow. E.g. left 100, top 200 and size 300 by 50 give right 400 and bottom
     * 250, so a touch at (50, 220) returns true; a touch exactly on an edge also returns true,
     * since the checks are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof ExtendEditText)) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom);
        }
        return false;
    }

    /**
     * Back is ignored on the real-name panel, closes the activity on the login panel, reports the
     * saved login from the bind-phone panel, and returns to login from any other panel.
     */
    public void onBackPressed() {
        if (this.view_resource.equals(UiResourceNames.realnameAuthView)) {
            return;
        }
        if (this.view_resource.equals(UiResourceNames.loginView)) {
            finish();
            overridePendingTransition(ResourceUtils.getResourceID(this, UiResourceNames.appearToRightAnim), ResourceUtils.getResourceID(this, UiResourceNames.disappearToRightAnim));
            return;
        }
        if (this.view_resource.equals(UiResourceNames.bindPhoneView)) {
            closeBindPhoneActivity();
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Hands permission results to PermissionGen so the annotated success or fail method for
     * REQUEST_CODE_PM_STORE can run.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Reloads the last logged-in user from DataManager each time the screen returns to the front.
     */
    protected void onResume() {
        super.onResume();
        DataManager.getInstance().getLastLoginedUser(this);
    }

    @PermissionSuccess(requestCode = REQUEST_CODE_PM_STORE)
    public void permissionSuccessOnStore() {
        Log.d("XSDK", "storage permission request success");
        handler.sendEmptyMessage(1);
    }

    /**
     * Builds and sends a PermissionGen request; the result comes back through
     * onRequestPermissionsResult.
     */
    public void reqPermissions(int requestCode, String... permissions) {
        PermissionGen.with(this).addRequestCode(requestCode).permissions(permissions).request();
    }

    /**
     * Shows the login panel without a slide animation and records it as current; reached through
     * message 1 after the permission request.
     */
    public void startLogin() {
        this.view_resource = UiResourceNames.loginView;
        findViewById(ResourceUtils.getResourceID(this, this.view_resource)).setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this, UiResourceNames.appearToLeftAnim), ResourceUtils.getResourceID(this, UiResourceNames.disappearToLeftAnim));
    }

    /**
     * Shows the real-name panel and records it as current; called from onCreate and through
     * messages 10 and 13.
     */
    public void startRealName() {
        this.view_resource = UiResourceNames.realnameAuthView;
        findViewById(ResourceUtils.getResourceID(this, this.view_resource)).setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this, UiResourceNames.appearToLeftAnim), ResourceUtils.getResourceID(this, UiResourceNames.disappearToLeftAnim));
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity in memory; a
     * message that arrives after it has been collected is dropped.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<BindPhoneActivity> activityRef;

        public ActivityHandler(BindPhoneActivity app) {
            activityRef = new WeakReference<>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            BindPhoneActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            super.handleMessage(msg);
            // Codes: 1 shows login, 2 slides back to login, 3 to 9 slide forward to a panel, 11
            // and 12 slide back to the recovery selection, 10 and 13 show the real-name panel.
            switch (msg.what) {
                case 1:
                    activity.startLogin();
                    break;

                case 2:// 用户登录
                    activity.viewBack(UiResourceNames.loginView);
                    break;

                case 3:// 用户注册跳转
                    activity.viewSet(UiResourceNames.registerPhoneView);
                    break;

                case 4:// 手机注册跳转
                    activity.viewSet(UiResourceNames.registerUserView);
                    break;

                case 5:// 找回路由
                    activity.viewSet(UiResourceNames.findPwdSelectView);
                    break;

                case 6:// 帮助界面
                    activity.viewSet(UiResourceNames.findPwdHelpView);
                    break;

                case 7:// 手机号找回一
                    activity.viewSet(UiResourceNames.findPwdPhoneViewOne);
                    break;

                case 8:// 手机号找回二
                    activity.viewSet(UiResourceNames.findPwdPhoneViewTwo);
                    break;

                case 9:// 跳转到BindPhone
                    activity.viewSet(UiResourceNames.bindPhoneView);
                    break;
                // Case 10 has no break, so it slides to the real-name panel and then runs case
                // 13's startRealName, which sets the same panel visible again.
                case 10:// RealName
                    activity.viewSet(UiResourceNames.realnameAuthView);
                case 13:// RealName
                    activity.startRealName();
                    break;
                case 11:// 重置密码返回
                    activity.viewBack(UiResourceNames.findPwdSelectView);
                    break;
                // Case 12 has no break and continues into default, which only breaks.
                case 12:
                    activity.viewBack(UiResourceNames.findPwdSelectView);
                default:
                    break;
            }
        }
    }
}
