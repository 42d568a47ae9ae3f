/*
 * Tests WarriorGooglePay against a BillingClient whose next purchase flow is chosen by
 * setNextFlowAnswer. setUp starts a fresh SDK, inits pay and pulls two products; each test pays
 * and checks the string its callback left. A purchase counts as consumed only when the pay class
 * logs the exact consume message, so consumption is counted from the log.
 */
package com.talviria.googlePay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.FlowAnswer;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.talviria.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WarriorGooglePayTest {
    private GameActivity act;
    private WarriorGooglePay googlePay;
    /**
     * Filled by setUp's product callback; a failure adds "failed:<message>", so the product test
     * would see it in the list.
     */
    private final List<String> products = new ArrayList<>();

    /** Records a payment's answer as "success:<token>", "failed:<message>" or "cancel". */
    private static class PayAnswer implements WarriorGooglePayPurchaseCallback {
        String answer;

        @Override
        public void onSuccess(Purchase purchase) {
            answer = "success:" + purchase.getPurchaseToken();
        }

        @Override
        public void onFailed(String msg) {
            answer = "failed:" + msg;
        }

        @Override
        public void onCancel() {
            answer = "cancel";
        }
    }

    @Before
    public void setUp() throws Exception {
        act = GameActivity.startWithFreshSdk();
        googlePay = WarriorGooglePay.getInstance();
        googlePay.init(act);
        // The product test reads the list as soon as setUp ends, so this callback must have run
        // before pullProductInfoList returns.
        googlePay.pullProductInfoList(Arrays.asList("gems_100", "gems_500"), new WarriorGooglePayProductListCallback() {
            @Override
            public void onSuccess(List<SkuDetails> list) {
                for (SkuDetails product : list) products.add(product.getSku());
            }

            @Override
            public void onFailed(String msg) {
                products.add("failed:" + msg);
            }
        });
    }

    private String pay(String productId, FlowAnswer flowAnswer) {
        // Set before pay, because it decides how the purchase flow that pay starts will answer.
        BillingClient.setNextFlowAnswer(flowAnswer);
        PayAnswer answer = new PayAnswer();
        googlePay.pay(productId, "order-1", "account-1", answer);
        // Read as soon as pay returns; null here would mean the callback never ran.
        return answer.answer;
    }

    private static int consumed() {
        return (int) ShadowLog.getLogsForTag("WarriorGooglePay").stream()
                .filter(log -> log.msg.equals("consume order is success")).count();
    }

    @Test
    public void pullProductInfoListAnswersTheProductsAskedFor() {
        assertEquals(Arrays.asList("gems_100", "gems_500"), products);
    }

    @Test
    public void payFailsUnpaidAndSucceedsPaidWithTheProductConsumed() {
        // An unpaid flow fails and consumes nothing.
        assertTrue(pay("gems_100", FlowAnswer.UNPAID).startsWith("failed:"));
        assertEquals(0, consumed());

        String paid = pay("gems_100", FlowAnswer.PAID);
        assertTrue(paid, paid.startsWith("success:"));
        // A paid flow hands over the purchase token and consumes the product exactly once.
        assertEquals(1, consumed());
    }

    @Test
    public void payOfAnUnknownProductFails() {
        // gems_999 was not among the products pulled in setUp, so pay fails with the
        // unknown-product message even though the flow would pay.
        assertEquals("failed:不存在的商品", pay("gems_999", FlowAnswer.PAID));
    }

    @Test
    public void canceledPendingAndAlreadyOwnedFlows() {
        // A canceled flow is reported through onFailed, not onCancel, with its own message. A
        // pending purchase also fails, naming its state, and neither consumes.
        assertEquals("failed:取消购买", pay("gems_100", FlowAnswer.CANCELED));
        assertEquals("failed:purchaseState is PENDING", pay("gems_100", FlowAnswer.PENDING));
        assertEquals(0, consumed());
        // An owned, unconsumed purchase is found again, consumed and handed to the game.
        assertTrue(pay("gems_500", FlowAnswer.ALREADY_OWNED).startsWith("success:"));
        assertEquals(1, consumed());
    }
}
