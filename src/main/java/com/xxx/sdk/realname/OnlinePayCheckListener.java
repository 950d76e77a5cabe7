/*
 * Receives the result of the online query that URNRule.payCheck starts, and moves it onto the UI
 * thread through SdkManager's activity. On success it runs OnlinePayCheckSuccessTask, which
 * applies the rule's pay limits to the returned info. On failure it runs OnlinePayCheckFailedTask.
 * Both tasks read the rule, order and callback held in the final fields here.
 */
package com.xxx.sdk.realname;

import com.xxx.sdk.data.OnlineInfo;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.IOnlineResultListener;
import com.xxx.sdk.listener.IPayRuleResult;
import com.xxx.sdk.service.SdkManager;

class OnlinePayCheckListener implements IOnlineResultListener {
    final URNRule rule;
    final PayOrder order;
    final IPayRuleResult result;

    OnlinePayCheckListener(URNRule rule, PayOrder order, IPayRuleResult result) {
        this.rule = rule;
        this.order = order;
        this.result = result;
    }

    @Override
    public void onSuccess(final OnlineInfo info) {
        SdkManager.getInstance().getActivity().runOnUiThread(new OnlinePayCheckSuccessTask(this, info));
    }

    @Override
    public void onFailed() {
        SdkManager.getInstance().getActivity().runOnUiThread(new OnlinePayCheckFailedTask(this));
    }
}
