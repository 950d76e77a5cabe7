/*
 * Failure codes grouped into nested classes, one per area: init, login, auth, submit, pay,
 * register and bind. Values are only unique within a group, so 4 means different things in
 * InitStateCode and PayStateCode, and a receiver must know which group a code came from.
 */
package com.xxx.sdk.constants;

/**
 * @Description:接口状态码
 */
public class StateCode {


    /**
     * The nested classes are inner, not static, but hold only compile-time constants, so fields
     * are read as StateCode.InitStateCode.X without any instance.
     */
    public final class InitStateCode {

        public static final int PARAMLOSS_ERROR=1;
        public static final int NOTFOUND_IO_EXP=2;
        public static final int INIT_EXCEPTION=3;
        public static final int CHANNEL_INIT_FAILED=4;
        /**
         * INIT_FAILED and CHANNEL_INIT_FAILED share the value 4, so a receiver cannot tell them
         * apart by number.
         */
        public static final int INIT_FAILED = 4;
    }

    public final class LoginStateCode {


        public static final int NO_NETWORK = 1;
        public static final int LOGIN_EXCEPTION = 2;
        public static final int LOGIN_FAILED = 3;
        public static final  int LOGIN_FAILED_NOT_REALNAME = 4;
        public static final int CHANNEL_LOGIN_FAIL = 5;
        /**
         * Not declared in numeric order, since 9 comes before 6, 7 and 8; the full set covers 1 to
         * 9 with no gaps.
         */
        public static final int SDK_INIT_FAIL = 9;
        public static final int LOGIN_CANCEL = 6;
        public static final int LOGIN_NOT_REGISTER_CODE = 7;
        public static final int SILENT_TOKEN_EXPIRE = 8;


    }

    public final class AuthStateCode {
        public static final int AUTH_EXCEPTION=2;
        public static final int AUTH_FAILED=4;
    }

    public final class SubmitStateCode {

        /**
         * Here 1 means success, unlike ServerStateCode where 0 does.
         */
        public static final int SUBMIT_SUCCESS=1;
        public static final int SUBMIT_FAILED=2;

    }

    public final class PayStateCode {

        /**
         * Pay codes run from 1 to 8 with no gaps.
         */
        public static final  int PAY_FAILED=1;
        public static final int PAY_CANCEL=2;
        public static final int PAY_UNKNOWN=3;
        public static final int PAY_CHANNEL_NOT_INITED=4;
        public static final int PAY_CONSUME_FAILED=5;
        public static final int PAY_CREATE_ORDER_FAILED=6;
        public static final int PAY_REQ_GET_GOODS_FAILED=7;
        public static final int PAY_ERROR=8;
    }

    public final class RegisterStateCode {
        public static final int SERVER_FAILED=1;
        public static final int SERVER_EXCEPTION=2;
    }

    public final class BindStateCode {
        public static final int USER_NOT_REGISTER=1;
        public static final int BIND_RESULT_FAILED=2;
        public static final int NET_FAILED=3;
        public static final int FUNC_ERROR=4;
        public static final int BIND_FAILED_CALLBACK=5;
    }


}
