/*
 * Drives each payment channel end to end. @Before grants the SMS and phone-state permissions and
 * starts the SDK; each test then logs in, picks a product from the loaded list by type and Google
 * id, and createOrder opens an Elnolin2Activity that the test builds through next(). Results
 * arrive on the recorder as "pay code productId payType" events, which waitFor polls while the
 * looper runs. Google Play availability is shadowed, and the payment SDK and billing service are
 * test doubles that are given their answers before an order starts.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.fragment.ChoosePayTypeFragment;
import com.quadara.elnolin.android.fragment.HomeFragment;
import com.quadara.elnolin.android.fragment.MogCarPayFragment;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.web.IElnolinJS;
import com.quadara.elnolin.android.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric applies a shadow only to instrumented classes, so the Play services package is
 * listed next to the shadow.
 */
@Config(shadows = PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
public class PayJobTest extends SdkTestBase {

    @Before
    public void startLoggedIn() {
        // Granted before startSdk; a test that needs a refusal denies the permission again after
        // this has run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        startSdk();
    }

    /**
     * Needs the product list that startSdk loaded; the first product matching both type and Google
     * id wins, and no match is an AssertionError naming the type.
     */
    private static ProductInfo product(int type, String googleId) {
        for (ProductInfo info : sdk().getProductList()) {
            if (info.getType() == type && info.getGoogleProductID().equals(googleId)) {
                return info;
            }
        }
        throw new AssertionError("no product of type " + type);
    }

    private Elnolin2Activity order(ProductInfo product) {
        sdk().createOrder("game-order", product);
        // Consumes the intent that host started, so each order() call sees only its own screen.
        return next(host, Elnolin2Activity.class).get();
    }

    @Test
    public void smsPaymentMakesAnOrderAndReportsTheUnpaidAnswer() {
        loginGuest();
        ProductInfo sms = product(2, "gold_100");
        Elnolin2Activity screen = order(sms);
        waitFor(() -> events.contains("pay 603 " + sms.getId() + " 2"));
        // The order id report also arrives, with code 0.
        assertTrue(events.contains("orderId 0"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidSmsIsCheckedWithTheBackendWhichHasNoPaymentForIt() {
        loginGuest();
        ProductInfo sms = product(2, "gold_100");
        // Queued before order() so that it is in place when the payment starts.
        LanreVan.answerNextPayment(new BlueMessage(200, "paid", "15000", null));
        order(sms);
        // the order stays unpaid on the server, so polling gives up with code 4
        waitFor(() -> events.contains("pay 4 " + sms.getId() + " 2"));
    }

    @Test
    public void withoutSmsPermissionThePaymentIsRefused() {
        // Runs after the @Before grant, so only SMS sending is refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        loginGuest();
        ProductInfo sms = product(2, "gold_100");
        order(sms);
        waitFor(() -> events.contains("pay 100074 " + sms.getId() + " 2"));
    }

    @Test
    public void bankAndOfflineChannelsGoThroughThePaymentSdk() {
        loginGuest();
        ProductInfo bank = product(7, "gold_100");
        order(bank);
        waitFor(() -> events.contains("pay 603 " + bank.getId() + " 2"));
        ProductInfo atm = product(4, "gold_100");
        Elnolin2Activity screen = order(atm);
        // an offline payment closes the screen when its page is shown and reports no result
        waitFor(screen::isFinishing);
        // The spaces around the id stop a longer id that starts with the same digits from
        // matching, e.g. " 12 " is not found in "pay 603 123 2".
        assertTrue(events.stream().noneMatch(e -> e.startsWith("pay ") && e.contains(" " + atm.getId() + " ")));
    }

    @Test
    public void webChannelOpensThePaymentPageWhichClosesItself() {
        loginGuest();
        order(product(8, "gold_100"));
        WebActivity page = next(host, WebActivity.class).get();
        // The SDK's WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page comes from the test backend and names an order whose id begins with O.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.url() + "/pay/page?order=O"));
        ((IElnolinJS) shadowOf(web).getJavascriptInterface("Yogrtjs")).call("close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void mogplayAsksForACardNumberBeforeThePaymentPage() {
        loginGuest();
        Elnolin2Activity screen = order(product(3, "gold_100"));
        Fragment card = top(screen);
        assertTrue(card instanceof MogCarPayFragment);
        ((TextView) card.getView().findViewById(R.id.edit_card_no)).setText("1234");
        // Four digits are refused with a toast; the field is then refilled with sixteen.
        click(card.getView(), R.id.btn_send);
        assertEquals("The card number must have at least 16 digits", ShadowToast.getTextOfLatestToast());
        ((TextView) card.getView().findViewById(R.id.edit_card_no)).setText("1234567890123456");
        click(card.getView(), R.id.btn_send);
        // a second tap while the order loads makes no second order
        assertFalse(card.getView().findViewById(R.id.btn_send).isEnabled());
        // A valid card number leads to the payment page's WebActivity.
        next(host, WebActivity.class);
    }

    @Test
    public void googlePlayPurchaseIsCheckedCreditedAndConsumed() throws Exception {
        FakeBillingService billing = new FakeBillingService().register();
        // getConfig() is non-null here because @Before already ran startSdk; the config takes the
        // fake's public key before any purchase is checked.
        sdk().getConfig().setGooglepayID(billing.publicKey());
        loginGuest();
        Elnolin2Activity screen = order(product(1, "gold_100"));
        // The developer payload the SDK sent must be echoed in the purchase JSON passed back
        // below.
        waitFor(() -> billing.lastPayload != null);
        // Request code 1000 with RESULT_OK hands the fake purchase to the screen as the billing
        // flow's result.
        shadowOf(screen).callOnActivityResult(1000, Activity.RESULT_OK,
                billing.paid(FakeBillingService.purchaseJson("gold_100", billing.lastPayload, "tok1")));
        // Unlike the other channels, this report carries the Google product id, gold_100, rather
        // than getId().
        waitFor(() -> events.contains("pay 100078 gold_100 1"));
        // The purchase token tok1 must also reach the fake's consumed list.
        waitFor(() -> billing.consumed.contains("tok1"));
    }

    @Test
    public void orderAskedWhileLoggedOutGoesOnAfterTheLogin() {
        // No login has happened, so the screen first shows HomeFragment and keeps the order until
        // the guest login button is tapped.
        Elnolin2Activity.createOrder(host, "game-order", product(2, "gold_100"));
        Elnolin2Activity screen = next(host, Elnolin2Activity.class).get();
        Fragment home = top(screen);
        assertTrue(home instanceof HomeFragment);
        click(home.getView(), R.id.btn_phone_guest);
        waitFor(() -> events.contains("pay 603 " + product(2, "gold_100").getId() + " 2"));
    }

    @Test
    public void choosingAPaymentMethodListsEveryChannelOfTheProduct() {
        loginGuest();
        // Enabled before createOrder2, so the chooser is expected to show every channel.
        sdk().setThirdPayEnable(true);
        sdk().createOrder2("game-order", product(1, "gold_100"));
        Elnolin2Activity screen = next(host, Elnolin2Activity.class).get();
        Fragment choose = top(screen);
        assertTrue(choose instanceof ChoosePayTypeFragment);
        assertEquals("100 Gold", ((TextView) choose.getView().findViewById(R.id.txt_coins)).getText().toString());
        for (int id : new int[]{R.id.btn_choose_google, R.id.btn_choose_sms, R.id.btn_choose_balance, R.id.btn_choose_atm,
                R.id.btn_choose_otc, R.id.btn_choose_bank, R.id.btn_choose_codapay}) {
            assertEquals(View.VISIBLE, choose.getView().findViewById(id).getVisibility());
        }
        // Choosing SMS closes the chooser and starts a fresh screen, whose report names the type-2
        // product's id rather than the type-1 product passed in.
        click(choose.getView(), R.id.btn_choose_sms);
        assertTrue(screen.isFinishing());
        next(host, Elnolin2Activity.class);
        waitFor(() -> events.contains("pay 603 " + product(2, "gold_100").getId() + " 2"));
    }

    @Test
    public void byGoogleIdOrCoinTypeTheProductIsLookedUpFirst() {
        loginGuest();
        sdk().setThirdPayEnable(true);
        sdk().createOrder3("game-order", "gold_500");
        // Reads the intent's "data" extra without building the screen; getNextStartedActivity
        // consumes the intent, so the next call sees the second order.
        Elnolin2Activity.ActivityBundle single = shadowOf(host).getNextStartedActivity().getParcelableExtra("data");
        assertEquals(Elnolin2Activity.TYPE_ORDER, single.type);
        // A Google id maps to its product: here gold_500 is type 1 and gold_50 is type 2.
        assertEquals(product(1, "gold_500").getId(), single.productId);
        sdk().createOrder3("game-order", "gold_50");
        single = shadowOf(host).getNextStartedActivity().getParcelableExtra("data");
        assertEquals(product(2, "gold_50").getId(), single.productId);

        // Given coin type 1 alone, the SDK opens the chooser with the OTC channel shown.
        sdk().createOrder("game-order", 1);
        Elnolin2Activity screen = next(host, Elnolin2Activity.class).get();
        Fragment choose = top(screen);
        assertTrue(choose instanceof ChoosePayTypeFragment);
        assertEquals(View.VISIBLE, choose.getView().findViewById(R.id.btn_choose_otc).getVisibility());
    }
}
