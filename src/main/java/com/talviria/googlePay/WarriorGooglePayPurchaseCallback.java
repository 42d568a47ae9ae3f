package com.talviria.googlePay;

import com.android.billingclient.api.Purchase;

/**
 * @interface WarriorGooglePayPurchaseCallback 购买结果回调
 */
public interface WarriorGooglePayPurchaseCallback {
    /** 购买成功 */
    void onSuccess(Purchase purchase);

    /** 购买失败 */
    void onFailed(String msg);

    /** 购买取消 */
    void onCancel();
}
