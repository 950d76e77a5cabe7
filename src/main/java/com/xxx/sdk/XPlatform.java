/*
 * Public entry point a game calls into the SDK through, kept as a lazily created singleton that
 * holds nothing but its own instance. Nearly every method forwards directly to the SdkManager
 * singleton; channel binding and Facebook event submission go to ChannelManager, and permission
 * results go to GlobalRequestFactory. Any ordering between calls, such as init before login or
 * pay, is left to those managers. Three methods add logic of their own: queryRealNameState answers
 * from SdkManager's current values, showTouristBindingView checks and clears a once-per-day guest
 * flag, and startRealName launches LoginActivity itself.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.listener.ISDKRealNameListener;
import com.xxx.sdk.listener.IShowUserCenterListener;
import com.xxx.sdk.listener.InitSDKListener;
import com.xxx.sdk.service.ChannelManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;

import org.json.JSONArray;

public class XPlatform {

    private static XPlatform instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * check is not synchronized.
     */
    public static XPlatform getInstance() {
        if (instance == null) {
            instance = new XPlatform();
        }
        return instance;
    }

    public void destroy() {
        SdkManager.getInstance().destroy();
    }

    public void exit(Activity activity, ISDKExitListener exitListener) {
        SdkManager.getInstance().exit(activity, exitListener);
    }

    public String getBindingPhoneNumber() {
        return SdkManager.getInstance().getBindingPhoneNumber();
    }

    public String getSDKLanguage() {
        return SdkManager.getInstance().getLanguageType();
    }

    public void hideFloatWindow() {
        SdkManager.getInstance().hideFloatView();
    }

    /**
     * SDK初始化
     * Activity activity：上下文
     * XConfig xConfig：初始化配置对象，详见XConfig类
     * InitSDKListener initSDKListener：接口回调
     * ILogoutListener logoutListener：接口回调
     */
    public void init(Activity activity, XConfig xconfig, InitSDKListener initSDKListener, ILogoutListener logoutListener, boolean debug) {
        SdkManager.getInstance().init(activity, xconfig, initSDKListener, logoutListener, debug);

    }

    /**
     * Channel questions are answered by ChannelManager, not SdkManager.
     */
    public boolean isBindChannel(String gameChannelId) {
        return ChannelManager.getInstance().isBindChannel(gameChannelId);
    }

    public boolean isLoginByRegister() {
        return SdkManager.getInstance().isLoginByRegister();
    }

    /**
     * 显示登录、注册界面
     * ISDKLoginListener isdkLoginListener：接口回调
     */
    public void login(ISDKLoginListener isdkLoginListener) {
        SdkManager.getInstance().login(isdkLoginListener);
    }

    /**
     * 注销玩家
     */
    public void logout() {
        SdkManager.getInstance().logout();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity argument is not passed on; SdkManager receives only the request code,
        // result code and data.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onApplicationCreate(Application application) {
        SdkManager.getInstance().onApplicationCreate(application);
    }

    public void onApplicationTerminate() {
        SdkManager.getInstance().onApplicationTerminate();
    }

    public void onPause() {
        SdkManager.getInstance().onPause();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other lifecycle hooks, permission results go to GlobalRequestFactory together
        // with the activity.
        GlobalRequestFactory.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onResume() {
        SdkManager.getInstance().onResume();
    }

    /**
     * 支付
     * Activity activity ：上下文
     * PayOrder payOrder：支付参数，详见PayOrder类
     * ISDKPayListener isdkPayListener：接口回调
     */
    public void pay(Activity activity, PayOrder payOrder, ISDKPayListener isdkPayListener) {
        SdkManager.getInstance().pay(activity, payOrder, isdkPayListener);
    }

    /**
     * 查询实名状态，回调返回是否实名结果
     * Activity activity：上下文
     * ISDKRealNameListener isdkRealNameListener：接口回调
     */
    public void queryRealNameState(Activity activity, ISDKRealNameListener isdkRealNameListener) {
        // Answers at once from SdkManager's current real-name flag and age without starting any
        // request. A null listener makes the call do nothing.
        if (isdkRealNameListener != null) {
            isdkRealNameListener.onSuccess(SdkManager.getInstance().isRealnameAuth(), SdkManager.getInstance().getRealnameAge());
        }
    }

    public void setSDKLanguage(String languageStr) {
        SdkManager.getInstance().setLanguageType(languageStr);
    }

    public void showFloatWindow() {
        SdkManager.getInstance().showFloatView();
    }

    /**
     * 游客账号绑定
     */
    public void showTouristBindingView(GameUserData gameUserData) {
        // The binding view opens only when SdkManager reports a guest's first login today. The
        // flag is then cleared whether or not the view opened, so a second call in the same
        // session does nothing. gameUserData is read only inside this branch.
        if (SdkManager.getInstance().getIsGuestFirstLoginToday()) {
            SdkManager.getInstance().showTouristBindingView(gameUserData.getRoleID());
        }
        SdkManager.getInstance().setIsGuestFirstLoginToday(false);
    }

    /**
     * 显示平台用户中心界面
     */
    public void showUserCenter() {
        SdkManager.getInstance().showUserCenterView();
    }

    public void showUserCenter(IShowUserCenterListener showUserCenterListener) {
        SdkManager.getInstance().showUserCenterView(showUserCenterListener);
    }

    /**
     * 发起实名制认证
     * Activity activity：上下文
     * boolean isForce：是否强制实名，true为强制，false为非强制
     * ISDKRealNameListener isdkRealNameListener：接口回调
     */
    public void startRealName(Activity activity, boolean isForce, ISDKRealNameListener isdkRealNameListener) {
        // The listener is stored on SdkManager instead of being put in the Intent; the Intent
        // carries only the two boolean extras. fromUser is always true, and fromUserForce carries
        // isForce.
        SdkManager.getInstance().setRealNameListener(isdkRealNameListener);

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("fromUser", true);
        intent.putExtra("fromUserForce", isForce);
        activity.startActivity(intent);
    }

    public void submitByFacebook(ISDKListener isdkListener, String type, JSONArray keyIds, JSONArray fieldsArray,
                                 JSONArray valArray) {
        ChannelManager.getInstance().submitByFacebook(isdkListener, type, keyIds, fieldsArray,
                valArray);
    }

    /**
     * 数据上报接口
     */
    public void submitGameData(Activity activity, GameUserData gameUserData, ISDKListener isdkListener) {
        SdkManager.getInstance().submitGameData(activity, gameUserData, isdkListener);
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        SdkManager.getInstance().switchAccount();
    }
}
