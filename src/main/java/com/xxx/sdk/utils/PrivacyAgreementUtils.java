package com.xxx.sdk.utils;

import android.content.Context;

import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.service.SdkManager;

/**
 * Whether the user has agreed to the privacy agreement, kept through StoreUtils.
 */
public class PrivacyAgreementUtils {

    private static final String SKEY_PRIVACY_AGREEMENT = "plocal_privacy_agreement";

    public static boolean isPrivacyAgreementAllow(Context ctx) {
        return StoreUtils.getBoolean(ctx, SKEY_PRIVACY_AGREEMENT, false);
    }

    public static void setPrivacyAgreementFlag() {
        StoreUtils.putBoolean(SdkManager.getInstance().getContext(), SKEY_PRIVACY_AGREEMENT, true);
    }
}
