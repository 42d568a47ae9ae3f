/*
 * Wraps the Play Billing client in a singleton that is created on first use. init binds an
 * activity and starts the connection; pullProductInfoList caches SKU details once the client is
 * connected; pay looks up a cached SKU and launches the billing flow. Purchase outcomes arrive
 * asynchronously in the PurchasesUpdatedListener and go through handlePurchase. They end in a call
 * to the stored purchase callback, which is then cleared so later events do not reach it.
 * Connection state lives in m_IsClientConnected, set by the state listener, so init must run
 * before the other public methods.
 */
package com.talviria.googlePay;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class WarriorGooglePay {

    private static final String TAG = "WarriorGooglePay";
    private static WarriorGooglePay m_Inst;

    /**
     * Activity used both to build the billing client and to launch the purchase UI in pay.
     */
    private Activity m_BindActivity;

    private BillingClient m_BillingClient;
    /**
     * Kept in a field so the purchase listener can reuse it to reconnect after an error.
     */
    private BillingClientStateListener m_BillingClientStateListener;

    private boolean m_IsInited = false;
    private boolean m_IsDebug = false;
    /**
     * Set only when setup finishes with OK and cleared on disconnect; pullProductInfoList returns
     * early while it is false.
     */
    private boolean m_IsClientConnected = false;

    /**
     * SKU details from the first successful query; once non-null, further pulls are skipped and
     * pay searches this list.
     */
    private List<SkuDetails> m_ProductList = null;
    /**
     * Last id list passed to pullProductInfoList, kept so getProductInfo can start the query again
     * when no details are cached.
     */
    private List<String> m_CacheNeedPullProductList = null;

    /**
     * Cleared after each query response, so a callback fires at most once.
     */
    private WarriorGooglePayProductListCallback m_PullProductCallback = null;
    /**
     * Set by pay just before the billing flow launches, and cleared by purchaseSuccess or
     * purchaseFail.
     */
    private WarriorGooglePayPurchaseCallback m_PurchaseCallback = null;

    public static WarriorGooglePay getInstance(){
        if(m_Inst == null) m_Inst = new WarriorGooglePay();
        return m_Inst;
    }

    public void init(Activity activity)
    {
        // Guard keeps a second call from building another billing client; the first activity stays
        // bound.
        if(m_IsInited)
        {
            Log.e(TAG, "重复初始化");
            return;
        }
        m_IsInited = true;

        this.m_BindActivity = activity;

        connectGooglePay();
    }


    //与谷歌支付建立连接
    private void connectGooglePay(){
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
                Log.d(TAG, "onPurchasesUpdated code = " + result.getResponseCode() + ", msg = " + result.getDebugMessage());

                // An OK result with a null purchase list falls through to the generic error branch
                // below.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
                else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // The item is still owned from an earlier unconsumed purchase, so owned
                    // purchases are fetched and passed to handlePurchase, which consumes them.
                    queryPurchases();
                }
                else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    purchaseFail("取消购买");
                }
                else {
                    String errmsg = result.getDebugMessage();
                    Log.e(TAG, "onPurchasesUpdated error, msg=" + errmsg);

                    purchaseFail(errmsg);

                    // Reconnects only when the state listener has recorded a disconnect or setup
                    // never reported OK.
                    if(!m_IsClientConnected){
                        m_BillingClient.startConnection(m_BillingClientStateListener);
                    }
                }
            }
        };

        // The library requires enablePendingPurchases before build; pending purchases later reach
        // handlePurchase with the PENDING state.
        m_BillingClient = BillingClient.newBuilder(m_BindActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        m_BillingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                m_IsClientConnected = false;
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished : " + billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    m_IsClientConnected = true;
                }
            }
        };

        // Setup completes asynchronously; until onBillingSetupFinished reports OK, product pulls
        // are ignored.
        m_BillingClient.startConnection(m_BillingClientStateListener);
    }

    //查询购买信息
    private void queryPurchases(){
        m_BillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> mQueryPurchases) {
                // An OK response with an empty list is also reported through purchaseFail.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !mQueryPurchases.isEmpty()) {
                    for (Purchase purchase : mQueryPurchases) {
                        handlePurchase(purchase);
                    }
                } else {
                    Log.e(TAG, "onQueryPurchasesResponse failed, code=" + billingResult.getResponseCode());

                    purchaseFail("queryPurchases is error");
                }
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        // Only a purchased order that is not yet acknowledged is consumed and reported as success.
        // Consumption runs asynchronously, so success is reported without waiting for it.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                consumeOrder(purchase);
                purchaseSuccess(purchase);
            } else {
                purchaseFail("已经消耗过此订单");
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            purchaseFail("purchaseState is PENDING");
        } else {
            purchaseFail("purchaseState is UNSPECIFIED_STATE");
        }

    }

    /**
     * After a normal return the callback is cleared, so a later purchase event cannot report to it
     * again. If onSuccess throws, the callback stays set and onCancel is called on it instead.
     */
    private void purchaseSuccess(Purchase purchase){
        try{
            if(m_PurchaseCallback != null){
                m_PurchaseCallback.onSuccess(purchase);
                m_PurchaseCallback = null;
            }
        } catch (Exception e){
            Log.e(TAG, e.getMessage());

            if(m_PurchaseCallback != null) m_PurchaseCallback.onCancel();
        }
    }

    private void consumeOrder(Purchase purchase){
        // Consuming by purchase token lets the same in-app item be bought again; the consume
        // result is only logged.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "consume order is success");
                } else {
                    Log.d(TAG, "consume order is failed, detail -> code:" + billingResult.getResponseCode() + ", msg:" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Does nothing when no purchase callback is stored, for example after a purchase query that no
     * pay call is waiting on.
     */
    private void purchaseFail(String msg){
        if(m_PurchaseCallback != null) {
            m_PurchaseCallback.onFailed(msg);
            m_PurchaseCallback = null;
        }
    }


    /**
     * Searches the cache linearly by SKU id and returns null when the id is not found. When
     * nothing is cached, it restarts pullProductInfoList with the stored ids and no callback, and
     * still returns null for this call.
     */
    private SkuDetails getProductInfo(String productID){
        if(m_ProductList != null && m_ProductList.size() > 0){
            for (int i=0; i < m_ProductList.size(); i++) {
                SkuDetails skuDetails = m_ProductList.get(i);
                if(productID.equals(skuDetails.getSku())) return skuDetails;
            }
        }
        else{
            if(m_CacheNeedPullProductList != null){
                pullProductInfoList(m_CacheNeedPullProductList, null);
            }
        }
        return null;
    }

    //拉取商品信息列表
    public void pullProductInfoList(List<String> productList, final WarriorGooglePayProductListCallback callback){
        // Ids and callback are stored before the connection check. A call made before setup
        // finishes therefore leaves the ids for getProductInfo to retry, but this callback is not
        // invoked on that path.
        m_CacheNeedPullProductList = productList;
        m_PullProductCallback = callback;

        if(!m_IsClientConnected){
            Log.d(TAG, "客户端还未与google商店建立好连接");
            return;
        }

        // When details are already cached, the callback is not called either.
        if(m_ProductList != null) {
            Log.d(TAG, "商品已经拉取过了，无需重复拉取");
            return;
        }

        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productList).setType(BillingClient.SkuType.INAPP);

        m_BillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                if(m_IsDebug) Log.d(TAG, list.toString());

                // On success the list becomes the cache and is passed to the callback. On failure
                // the cache stays null, so a later call queries again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    m_ProductList = list;
                    if(m_PullProductCallback != null) m_PullProductCallback.onSuccess(m_ProductList);
                }
                else{
                    if(m_PullProductCallback != null) m_PullProductCallback.onFailed(billingResult.getDebugMessage());

                    Log.e(TAG, "未拉取到任何商品," + billingResult.getDebugMessage());
                }
                m_PullProductCallback = null;
            }
        });
    }


    //购买商品
    public void pay(String productID, String oid, String accountID, final WarriorGooglePayPurchaseCallback callback){
        // Null here means the products were never pulled or the id is unknown; the callback then
        // fails at once instead of being stored.
        SkuDetails skuDetails = getProductInfo(productID);

        if(skuDetails != null){
            m_PurchaseCallback = callback;

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(accountID)
                    .setObfuscatedProfileId(oid)
                    .setSkuDetails(skuDetails)
                    .build();

            // Only the launch result is logged; a failed launch does not call purchaseFail, and
            // the outcome of a successful launch arrives in onPurchasesUpdated.
            BillingResult responseCode = m_BillingClient.launchBillingFlow(m_BindActivity, billingFlowParams);
            Log.d(TAG, "pay responseCode : " + responseCode.getResponseCode());
        }
        else{
            Log.e(TAG, "不存在的商品");
            callback.onFailed("不存在的商品");
        }
    }
}
