/*
 * Runs one-click phone-number login through PhoneNumberAuthHelper: it shows the library's
 * authorization page as a dialog and passes the resulting token to an IChannelLoginListener.
 * init() must run first, because it builds the shared TokenResultListener, seeds the
 * privacy-checkbox state from SdkManager and gives the helper its key from SDK config. getToken()
 * then stores the activity and listener, fetches the helper again with that listener, lays out the
 * page through configAuthPage() and requests the token with a 5000 ms timeout. Results come back
 * in the listener callbacks, which move to the UI thread, hide progress, report events and close
 * the page. The other-login link leaves this flow for the H5 login screen.
 */
package com.xxx.sdk.service.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.constants.XParamsKeyType;
import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.demo.R;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.service.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AliOneClickChannel implements BaseChannel {
    /**
     * Activity from the latest getToken(); configAuthPage() uses it for resources, screen size and
     * progress UI, so it must be set before that call.
     */
    private Activity mContext;
    /**
     * Replaced on every getToken(); the token callbacks report onSuccess or onFailed to whichever
     * listener is stored last.
     */
    private IChannelLoginListener mLoginListener;
    /**
     * Built once in init() and passed to PhoneNumberAuthHelper.getInstance in both init() and
     * getToken(), so init() has to run before getToken().
     */
    private TokenResultListener mTokenResultListener;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    /**
     * Seeded in init() from SdkManager and applied through setPrivacyState when the page is built.
     * Checkbox clicks update it, and turnToH5Login() writes it back to SdkManager.
     */
    private boolean mPrivacyState = false;// 默认条款不选中
    private String mPackageName;
    /**
     * Cleared by each getToken() and set by its first onTokenSuccess callback, so it decides which
     * failure event onTokenFailed reports.
     */
    private boolean mPanelShow = false;
    /**
     * Screen size in dp from the last configAuthPage(); every dialog dimension is derived from the
     * width.
     */
    public int mScreenWidthDp;
    public int mScreenHeightDp;


    /**
     * Runs on every getToken(). It registers click handling, replaces the custom views and builds
     * the UI config, all sized from the current screen and orientation.
     */
    private void configAuthPage() {
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
                                                      @Override
                                                      public void onClick(String code, Context context, String jsonObj) {
                                                          // Stays null when the payload is empty. A payload
                                                          // that fails to parse becomes an empty object, so
                                                          // the opt lookups return their defaults.
                                                          JSONObject jsonObject = null;
                                                          try {
                                                              if (!TextUtils.isEmpty(jsonObj)) {
                                                                  jsonObject = new JSONObject(jsonObj);
                                                              }
                                                          } catch (JSONException e) {
                                                              jsonObject = new JSONObject();
                                                          }
                                                          switch (code) {

                                                             // Keeps mPrivacyState in step with the checkbox so
                                                             // that turnToH5Login() can pass the user's choice
                                                             // on.
                                                             case "700003":
                                                                   // 协议勾选状态变化. jsonObject解析 isChecked
                                                                  mPrivacyState = jsonObject.optBoolean("isChecked");
                                                                  break;
                                                              case "700002":
                                                                  // 点击登录按钮
                                                                  //jsonObject解析 isChecked。
                                                                  Log.d("XSDK_One_Click",jsonObject.optString("isChecked"));
                                                                  // The spinner is shown only when the box is checked,
                                                                  // but the click is reported either way.
                                                                  if (jsonObject.optBoolean("isChecked")){
                                                                      // Progress UI is posted to SdkManager's activity on
                                                                      // its UI thread rather than run on the callback's
                                                                      // thread.
                                                                      SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                                                                          @Override
                                                                          public void run() {
                                                                              SdkManager.getInstance().showProgress(mContext, true);
                                                                          }
                                                                      });//用户点击登录按钮
                                                                  }
                                                                  SdkManager.getInstance().logReport("click_phone_one_click_login");
                                                                  break;
                                                          }
                                                      }
                                                  }
        );

        // Clearing earlier custom views means repeated getToken() calls do not stack extra links
        // on the page.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();

        int requestedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT; // 竖向视图
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) // 8.0 沿用下层 Activity 的方向
        {
            requestedScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        // The same orientation value measures the screen and is passed to setScreenOrientation, so
        // the dialog size matches the orientation it is shown in.
        int[] screenWidthHeight = DimenUtils.updateScreenSize(mContext, requestedScreenOrientation);

        mScreenWidthDp = screenWidthHeight[0];
        mScreenHeightDp = screenWidthHeight[1];
        // Example: a 360 dp wide screen gives width (int)(360*0.875)=315, height
        // (int)(315*0.7)=220 and pieceDp 22. The link then sits 88 dp down, and the button is
        // (int)(22*1.6)=35 dp tall at offset 44. The button has side margins of 28 and a privacy
        // offset of 15.
        int dialogWidthDp = (int) (mScreenWidthDp *0.875f);
        int dialogHeightDp = (int) (dialogWidthDp*0.7f);//对话框高度dp
        int pieceDp = dialogHeightDp / 10;//将dp等分为10分;

        // Clicking the link closes the auth page, reports the click and opens the H5 login screen.
        mPhoneNumberAuthHelper.addAuthRegistViewConfig(ResourceUtils.getString(mContext, "R.string.x_other_method_login"), new AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(pieceDp*4))
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        mPhoneNumberAuthHelper.quitLoginPage();
                        SdkManager.getInstance().logReport("click_login_other_account");
                        turnToH5Login();
                    }
                }).build());

        // The page is a dialogWidthDp by dialogHeightDp dialog with navigation, status bar, logo
        // and slogan hidden. The library's loading indicator and button toast are turned off
        // because this class shows and hides its own progress. The checkbox starts at
        // mPrivacyState as of this call.
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                        .setAppPrivacyOne("《用户协议》", "https://sdk.example/agreement.html")
                        .setAppPrivacyTwo("《隐私政策》", "https://sdk.example/privacy.html")

                        .setAppPrivacyColor(Color.GRAY, Color.parseColor("#73CFA0"))//协议文字颜色
                        .setPrivacyConectTexts(new String[]{
                                "和", "以及"})
                        .setNavHidden(true)
                        .setNavReturnHidden(true)
                        .setStatusBarHidden(true)

                        //按钮相关
                        .setLogBtnText(ResourceUtils.getString(mContext,"R.string.x_one_click_button") )
                        .setLogoHidden(true)
                        .setHiddenLoading(true)
                        .setSloganHidden(true)
                        .setPrivacyState(mPrivacyState)
                        .setLogBtnToastHidden(true)
                        .setDialogBottom(false)
                        .setPackageName(mPackageName)
                        .setNumFieldOffsetY(0)//号码栏y轴偏移
                        .setNumberSizeDp(DimenUtils.sp2dp(mContext.getResources(), 19))//号码栏字体大小
                        .setLogBtnMarginLeftAndRight((int) (dialogWidthDp*0.09f))//登录按钮左右边距
                        .setLogBtnHeight((int) (pieceDp * 1.6))
                        .setLogBtnTextSizeDp(DimenUtils.sp2dp(mContext.getResources(), 13))//登录按钮字体大小
                        .setLogBtnOffsetY(pieceDp * 2)
                        .setLogBtnBackgroundPath("x_one_click_login_button")
                        .setVendorPrivacyPrefix("《")
                        .setVendorPrivacySuffix("》")
                        .setPrivacyOffsetY_B((int) (pieceDp * 0.7f))

                        //窗口属性
                        .setDialogWidth(dialogWidthDp)
                        .setDialogHeight(dialogHeightDp)
                        .setScreenOrientation(requestedScreenOrientation)

                        // 协议栏按钮选中和非选中图片
                        .setCheckedImgPath("privacy_btn_check")
                        .setUncheckedImgPath("privacy_btn_uncheck")

                        //网页属性
                        .setWebNavColor(mContext.getResources().getColor(R.color.x_one_click))
                        .setWebViewStatusBarColor(mContext.getResources().getColor(R.color.x_one_click))
                        .setWebNavTextColor(Color.WHITE)

                        .create()
        );
    }


    /**
     * 切换其他登录方式的文字按钮
     */
    private View initSwitchView(int topMarginDp) {
        // Builds a horizontally centered 12 sp text link. topMarginDp is converted to pixels
        // because layout margins are in pixels.
        TextView tvSwitch = new TextView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DimenUtils.dp2px(mContext.getResources(), topMarginDp), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tvSwitch.setText(ResourceUtils.getResourceID(mContext,"R.string.x_other_method_login"));
        // Context.getColor exists only from API 23, so older levels read the color through
        // Resources.
        tvSwitch.setTextColor((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)?mContext.getColor(R.color.x_one_click):mContext.getResources().getColor(R.color.x_one_click));
        tvSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        tvSwitch.setLayoutParams(layoutParams);
        return tvSwitch;
    }

    /**
     * 跳转到h5三方登录入口界面
     */
    private void turnToH5Login() {
        // Saves the checkbox state so that the H5 flow and the next init() start from the user's
        // choice.
        SdkManager.getInstance().setIsUserPrivacyAgreementChecked(mPrivacyState);

        String url = Constants.getStaticURL("/kusdk_login_android_bro.html");
        // The intent is built and started from SdkManager's activity, not from mContext.
        Intent intent = new Intent(SdkManager.getInstance().getActivity(), UserCenterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("reportStep", "first_login_panel");
        SdkManager.getInstance().getActivity().startActivity(intent);
    }

    /**
     * Requests the token and then shows SDK progress; either token callback hides the progress
     * again.
     */
    public void getLoginToken(int timeOut) {
        mPhoneNumberAuthHelper.getLoginToken(mContext,timeOut);
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().showProgress(mContext, true);
            }
        });
    }


    /**
     * Each call resets the panel flag, fetches the helper with the listener from init() and
     * rebuilds the page before asking for a token.
     */
    @Override
    public void getToken(Activity activity, IChannelLoginListener listener) {
        mLoginListener = listener;
        mContext = activity;
        // Cleared so that a failure arriving before any success callback is reported as a panel
        // failure.
        mPanelShow = false;
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);
        mPhoneNumberAuthHelper.checkEnvAvailable();
        configAuthPage();
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(true);
        mPhoneNumberAuthHelper.closeAuthPageReturnBack(true);
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        getLoginToken(5000);

    }

    /**
     * Results come through TokenResultListener instead of activity results, so nothing is done
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void init() {
        // Both callbacks post to SdkManager's UI thread before they touch the page, the progress
        // UI or the login listener.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                // Set by any success callback, including the page-shown code, so a later failure
                // is reported as a login failure.
                mPanelShow = true;

                SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both loaders are hidden on every success callback, even one that only
                        // reports that the page opened.
                        mPhoneNumberAuthHelper.hideLoginLoading();
                        SdkManager.getInstance().hideProgress();
                        try {
                            // A parse or listener exception is only printed; the login listener
                            // then hears nothing from this callback.
                            TokenRet tokenRet = TokenRet.fromJson(ret);

                            if ("600001".equals(tokenRet.getCode())) {
                                // 授权页唤起成功
                                SdkManager.getInstance().logReport("phone_one_click_login_panel");
                            }
                            // Only this code completes login, and the auth listener is detached
                            // before onSuccess is called.
                            if ("600000".equals(tokenRet.getCode())) {
                                // 获取token成功，关闭授权页并释放监听
                                mPhoneNumberAuthHelper.quitLoginPage();
                                mPhoneNumberAuthHelper.setAuthListener(null);
                                mLoginListener.onSuccess(tokenRet.getToken());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(final String ret) {
                Log.e("XSDK", "获取token失败：" + ret);
                // Every failure closes the page and detaches the listener, so a retry needs a new
                // getToken().
                SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("XSDK", "获取token失败：" + ret);
                        mPhoneNumberAuthHelper.hideLoginLoading();
                        SdkManager.getInstance().hideProgress();
                        mPhoneNumberAuthHelper.quitLoginPage();

                        //释放监听
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        // Example: a failure before any success callback reports
                        // phone_one_click_login_panel_fail, while one after the page-shown code
                        // reports phone_one_click_login_fail.
                        if (!mPanelShow){
                            SdkManager.getInstance().logReport("phone_one_click_login_panel_fail", ret);
                        }
                        else{
                            SdkManager.getInstance().logReport("phone_one_click_login_fail", ret);
                        }

                        // Catching here keeps a listener exception from escaping the UI-thread
                        // runnable.
                        try {
                            mLoginListener.onFailed(StateCode.LoginStateCode.CHANNEL_LOGIN_FAIL, ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Read before any page is built so that the first dialog shows the saved checkbox state.
        mPrivacyState = SdkManager.getInstance().getIsUserPrivacyAgreementChecked();//默认勾选状态

        // 快速登录初始化
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(SdkManager.getInstance().getContext(), mTokenResultListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);


        //   从配置读取认证密钥
        String aliAppSecret = SdkManager.getInstance().getSdkConfig().getXParamsStringByKey(XParamsKeyType.ALI_AUTH_SECRET);

        // The key is read from SDK params under ALI_AUTH_SECRET, and it is set here before any
        // getToken() request.
        mPhoneNumberAuthHelper.setAuthSDKInfo(aliAppSecret);
    }
}
