/*
 * Robolectric tests of the SDK's own screens opened from the floating views: the second view opens
 * the profile and the third the recharge history. Each test clicks through the fragments of an
 * Elnolin2Activity and checks which fragment is on top and what its views show. It then checks the
 * SDK state and events those actions leave, waiting wherever the work goes over the network.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quadara.elnolin.android.fragment.HomeFragment;
import com.quadara.elnolin.android.fragment.LoginFragment;
import com.quadara.elnolin.android.fragment.RechargeHistoryFragment;
import com.quadara.elnolin.android.fragment.UserInfoFragment;
import com.quadara.elnolin.android.request.CreateOrderRequest;
import com.quadara.elnolin.android.sdk.R;

import org.junit.Test;

public class UserInfoJobTest extends SdkTestBase {

    /**
     * Reads a TextView's text from the fragment's view; it throws if the fragment has no view yet
     * or if the id is not a TextView.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Clicking the second floating view starts Elnolin2Activity from the host, and next returns
     * the started instance.
     */
    private Elnolin2Activity openProfile() {
        floatingViews().get(1).performClick();
        return next(host, Elnolin2Activity.class).get();
    }

    @Test
    public void profileShowsTheGuestAndUpgradeBindsItToAnEmailAccount() {
        startSdk();
        loginGuest();
        // Kept so that, after the upgrade, the test can check that the same uid survives the
        // binding.
        AccessToken guest = sdk().getAccessToken();
        Elnolin2Activity screen = openProfile();
        Fragment info = top(screen);
        assertTrue(info instanceof UserInfoFragment);
        assertEquals("ID: " + guest.getUid(), text(info, R.id.txt_title));
        assertEquals("Psw: " + guest.getPassword(), text(info, R.id.txt_password));
        // An unbound guest's name field shows "Upgrade" and is clicked to start binding.
        assertEquals("Upgrade", text(info, R.id.txt_name));

        click(info.getView(), R.id.txt_name);
        Fragment home = top(screen);
        assertTrue(home instanceof HomeFragment);
        // On the home screen reached by upgrading, the guest-account button is hidden.
        assertEquals(View.GONE, home.getView().findViewById(R.id.btn_guest_account).getVisibility());
        click(home.getView(), R.id.btn_go_login);
        Fragment form = top(screen);
        assertTrue(form instanceof LoginFragment);
        // After email is chosen, the edit_phone field takes the email address.
        click(form.getView(), R.id.btn_email);
        ((TextView) form.getView().findViewById(R.id.edit_phone)).setText("budi@example.com");
        ((TextView) form.getView().findViewById(R.id.edit_password)).setText("secret1");
        click(form.getView(), R.id.btn_login);
        waitFor(screen::isFinishing);
        // Binding keeps the guest's uid; the backend sets bind to 2 for a phone or email binding,
        // and the login type becomes ELNOLIN.
        assertEquals(guest.getUid(), sdk().getUserId());
        assertEquals(2, sdk().getAccessToken().getBind());
        assertEquals("ELNOLIN", sdk().getLoginType());
    }

    @Test
    public void feedbackOpensAMailAndLogoutForgetsTheToken() {
        startSdk();
        loginGuest();
        Elnolin2Activity screen = openProfile();
        Fragment info = top(screen);
        // the game hands over a guest that is bound already
        AccessToken bound = new AccessToken();
        bound.setUid("8000000000042");
        bound.setName("Budi");
        bound.setType("GUEST");
        bound.setBind(2);
        sdk().setToken(bound);
        // setToken updates the profile through the main looper, so the looper is run idle before
        // the views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Budi", text(info, R.id.txt_name));
        // A bound account shows its name, and the field is disabled, so no upgrade can start from
        // it.
        assertFalse(info.getView().findViewById(R.id.txt_name).isEnabled());
        click(info.getView(), R.id.btn_choose_phone);
        // The feedback button starts a chooser whose EXTRA_INTENT is the mail to send; its text
        // begins with the game's name and lists the UID and name of the token set above.
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Game : Demo Game\n"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("UID : 8000000000042\nName : Budi\n"));
        click(info.getView(), R.id.logout);
        waitFor(screen::isFinishing);
        // Logout closes the screen, reports code 0 to the listener and clears the access token.
        assertTrue(events.contains("logout 0"));
        assertEquals(null, sdk().getAccessToken());
    }

    @Test
    public void moreButtonShowsTheRechargeHistoryAfterLogin() {
        startSdk();
        floatingViews().get(2).performClick();
        Elnolin2Activity first = next(host, Elnolin2Activity.class).get();
        // From the first screen, btn_phone_guest leads to the history, which shows empty before
        // any order exists.
        click(top(first).getView(), R.id.btn_phone_guest);
        waitFor(() -> top(first) instanceof RechargeHistoryFragment);
        waitFor(() -> top(first).getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // The order is created by running the request directly, for the first product and the
        // current user; the backend refuses a uid that has no account, so a result of 0 also shows
        // the user exists there.
        CreateOrderRequest order = new CreateOrderRequest();
        CreateOrderRequest.Request data = new CreateOrderRequest.Request();
        data.id = String.valueOf(sdk().getProductList().get(0).getId());
        data.orgineId = "game-order";
        order.setRequest(data, sdk().getUserId());
        assertEquals(0, run(order));
        floatingViews().get(2).performClick();
        Elnolin2Activity screen = next(host, Elnolin2Activity.class).get();
        Fragment history = top(screen);
        RecyclerView list = history.getView().findViewById(R.id.recycler_history);
        // The history loads over the network, so the adapter is polled until the one order is in
        // it.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and a layout the RecyclerView has no child views, and getChildAt(0)
        // would give null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(View.GONE, history.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals("100 Gold", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        // The row shows the product's name, and its price with a thousands separator.
        assertEquals("15,000", ((TextView) list.getChildAt(0).findViewById(R.id.txt_coins)).getText().toString());
    }
}
