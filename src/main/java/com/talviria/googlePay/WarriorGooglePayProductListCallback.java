package com.talviria.googlePay;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * @interface WarriorGooglePayProductListCallback 拉取商品列表回调
 */
public interface WarriorGooglePayProductListCallback {
    /** 获取商品成功 */
    void onSuccess(List<SkuDetails> list);

    /** 获取商品失败 */
    void onFailed(String msg);
}
