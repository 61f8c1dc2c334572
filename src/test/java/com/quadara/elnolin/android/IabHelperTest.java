/*
 * Runs IabHelper against FakeBillingService under Robolectric through setup, inventory, purchase
 * and consumption. Callbacks append to results and items in call order. waitFor spins until the
 * asynchronous ones have arrived, so assertions address answers by index.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.quadara.elnolin.android.utils.inapp.IabHelper;
import com.quadara.elnolin.android.utils.inapp.IabResult;
import com.quadara.elnolin.android.utils.inapp.Inventory;
import com.quadara.elnolin.android.utils.inapp.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<IabResult> results = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();

    /**
     * Waits for the setup answer and removes it, so the first callback of the test body lands at
     * index 0.
     */
    private IabHelper setUp(FakeBillingService billing) {
        IabHelper helper = new IabHelper(app, billing.publicKey());
        helper.startSetup(results::add);
        SdkTestBase.waitFor(() -> !results.isEmpty());
        assertTrue(results.remove(0).isSuccess());
        return helper;
    }

    @Test
    public void setupWithoutABillingServiceEndsUnavailable() throws Exception {
        // Nothing is registered for the bind intent here, so setup cannot reach a service and ends
        // with BILLING_UNAVAILABLE.
        new IabHelper(app, new FakeBillingService().publicKey()).startSetup(results::add);
        SdkTestBase.waitFor(() -> !results.isEmpty());
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, results.get(0).getResponse());
    }

    @Test
    public void inventoryHasPricesAndOnlyPurchasesSignedWithTheAppKey() throws Exception {
        FakeBillingService billing = new FakeBillingService().register();
        String good = FakeBillingService.purchaseJson("gold_100", "O1", "tok1");
        String forged = FakeBillingService.purchaseJson("gold_500", "O2", "tok2");
        // The service owns two purchases: the first is signed with its own key, the second with a
        // new instance's key.
        billing.owned.add(good);
        billing.ownedSignatures.add(billing.sign(good));
        billing.owned.add(forged);
        billing.ownedSignatures.add(new FakeBillingService().sign(forged));
        IabHelper helper = setUp(billing);
        List<String> skus = new ArrayList<>();
        skus.add("gold_100");
        helper.queryInventoryAsync(true, skus, null, (result, inventory) -> {
            results.add(result);
            items.add(inventory);
        });
        SdkTestBase.waitFor(() -> !items.isEmpty());
        Inventory inventory = (Inventory) items.get(0);
        assertTrue(results.get(0).isSuccess());
        assertEquals(15000000000L, inventory.getSkuDetails("gold_100").getPriceAmountMicros());
        assertEquals("IDR", inventory.getSkuDetails("gold_100").getPriceCurrencyCode());
        assertEquals("O1", inventory.getPurchase("gold_100").getDeveloperPayload());
        // gold_500 is owned by the service, but its signature does not match the app key, so the
        // inventory holds no purchase for it.
        assertNull(inventory.getPurchase("gold_500"));
    }

    @Test
    public void purchaseCountsOnlyWithAValidSignatureAndIsConsumed() throws Exception {
        FakeBillingService billing = new FakeBillingService().register();
        IabHelper helper = setUp(billing);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> {
            results.add(result);
            items.add(purchase == null ? "none" : purchase);
        };

        // 1000 is the request code that handleActivityResult is later given, and the payload
        // reaches getBuyIntent unchanged.
        helper.launchPurchaseFlow(activity, "gold_100", 1000, listener, "O1");
        assertEquals("O1", billing.lastPayload);
        // While a flow waits for its result, a second launch throws IabAsyncInProgressException
        // instead of replacing the first.
        try {
            helper.launchPurchaseFlow(activity, "gold_100", 1000, listener, "O2");
            fail("a second purchase may not start while one runs");
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        // The helper claims a cancel with request code 1000 by returning true. It reports
        // IABHELPER_USER_CANCELLED and frees itself for the next launch.
        assertTrue(helper.handleActivityResult(1000, Activity.RESULT_CANCELED, null));
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, results.get(0).getResponse());

        String json = FakeBillingService.purchaseJson("gold_100", "O1", "tok1");
        helper.launchPurchaseFlow(activity, "gold_100", 1000, listener, "O1");
        // A genuine paid intent whose signature is swapped for one from another key: the JSON is
        // right, but verification fails.
        android.content.Intent forged = billing.paid(json);
        forged.putExtra("INAPP_DATA_SIGNATURE", new FakeBillingService().sign(json));
        helper.handleActivityResult(1000, Activity.RESULT_OK, forged);
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(1).getResponse());

        helper.launchPurchaseFlow(activity, "gold_100", 1000, listener, "O1");
        // With the service's own signature the purchase succeeds. The Purchase keeps the payload
        // and the exact JSON it was built from.
        assertTrue(helper.handleActivityResult(1000, Activity.RESULT_OK, billing.paid(json)));
        assertTrue(results.get(2).isSuccess());
        Purchase purchase = (Purchase) items.get(2);
        assertEquals("O1", purchase.getDeveloperPayload());
        assertEquals(json, purchase.getOriginalJson());

        // Consumption reaches the service asynchronously. The fourth result is its answer, and the
        // fake records the purchase token.
        helper.consumeAsync(purchase, (p, result) -> results.add(result));
        SdkTestBase.waitFor(() -> results.size() == 4);
        assertTrue(results.get(3).isSuccess());
        assertEquals("[tok1]", billing.consumed.toString());
    }
}
