/*
 * Package-private table of SDK resource names written as "R.type.name" strings, the form the
 * activities pass to ResourceUtils for lookup by name. It covers four slide animations and the
 * view IDs for login, phone binding, registration, password recovery and real-name screens.
 */
package com.xxx.sdk.activities;

/**
 * SDK相关资源文件的名字
 *
 */

class UiResourceNames {
    //动画资源文件
    static String appearToLeftAnim = "R.anim.x_appear_to_left";
    static String appearToRightAnim = "R.anim.x_appear_to_right";

    static String disappearToLeftAnim = "R.anim.x_disappear_to_left";
    static String disappearToRightAnim = "R.anim.x_disappear_to_right";

    //视图资源ID说明

    /*自定义登录view*/
    static String loginView = "R.id.x_login_view";

    /*自定义手机绑定注册view*/
    static String bindPhoneView = "R.id.x_bindphone_view";
    /**
     * Registration has separate view IDs for user-name and phone sign-up.
     */
    static String registerUserView = "R.id.x_register_user_view";
    static String registerPhoneView = "R.id.x_register_phone_view";

    /*自定义找回密码view*/
    static String findPwdSelectView = "R.id.x_findpwd_select_view";
    static String findPwdHelpView = "R.id.x_findpwd_help_view";
    /**
     * Phone-based password recovery uses two views, One and Two.
     */
    static String findPwdPhoneViewOne = "R.id.x_findpwd_phone_viewone";
    static String findPwdPhoneViewTwo = "R.id.x_findpwd_phone_viewtwo";
    /*自定义实名认证view*/
    static String realnameAuthView = "R.id.x_realname_auth";
}
