/*
 * Drives whole login and registration journeys through Elnolin2Activity and the SDK's public
 * calls, using the backend and helpers from SdkTestBase. Listener calls are recorded in events as
 * strings, such as "login 0 GUEST" for a guest login with code 0. waitFor lets asynchronous server
 * replies land before the assertions run. Every test calls startSdk first except the one that
 * checks behaviour before it.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.fragment.GuestAccountLoginFragment;
import com.quadara.elnolin.android.fragment.HomeFragment;
import com.quadara.elnolin.android.fragment.LoginFragment;
import com.quadara.elnolin.android.fragment.RegisterCountryFragment;
import com.quadara.elnolin.android.fragment.RegisterPhoneFragment;
import com.quadara.elnolin.android.fragment.RegisterProfileFragment;
import com.quadara.elnolin.android.fragment.RegisterSecurityFragment;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.CacheDirectoryManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class LoginJobTest extends SdkTestBase {

    @Test
    public void guestButtonLogsInAndSecondRequestAnswersAtOnce() {
        startSdk();
        Elnolin2Activity screen = openLogin();
        // The quick guest button logs in and closes the screen by itself; waitFor holds until the
        // activity is finishing.
        click(top(screen).getView(), R.id.btn_phone_guest);
        waitFor(screen::isFinishing);
        assertTrue(events.contains("login 0 GUEST"));
        assertEquals("GUEST", sdk().getUserName());
        String id = sdk().getUserId();

        events.clear();
        // Asking again while logged in answers at once: the single login event is already in
        // events without any wait.
        sdk().requestLogin();
        assertEquals("[login 0 GUEST]", events.toString());

        // the stored guest is reused by the next quick login
        sdk().requestLogout();
        Elnolin2Activity again = openLogin();
        click(top(again).getView(), R.id.btn_phone_guest);
        waitFor(again::isFinishing);
        assertEquals(id, sdk().getUserId());
    }

    @Test
    public void guestAccountLoginNeedsLongAccountAndRightPassword() {
        startSdk();
        Elnolin2Activity first = openLogin();
        click(top(first).getView(), R.id.btn_phone_guest);
        waitFor(first::isFinishing);
        // Keeps the first guest's id and password, to type into the account form later.
        AccessToken guest = sdk().getAccessToken();
        sdk().requestLogout();

        Elnolin2Activity screen = openLogin();
        click(top(screen).getView(), R.id.btn_guest_account);
        Fragment form = top(screen);
        assertTrue(form instanceof GuestAccountLoginFragment);
        View login = form.getView().findViewById(R.id.btn_login);
        // The password field masks its text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((TextView) form.getView().findViewById(R.id.edit_password)).getInputType());
        // A ten-digit account with a six-character password still leaves login disabled, while the
        // guest's own uid typed below passes the account check.
        type(form, R.id.edit_phone, "1234567890");
        type(form, R.id.edit_password, "123456");
        assertFalse(login.isEnabled());
        type(form, R.id.edit_phone, guest.getUid());
        // A five-character password disables login again. The longer wrong password enables it,
        // and only the server then refuses it.
        type(form, R.id.edit_password, "12345");
        assertFalse(login.isEnabled());
        type(form, R.id.edit_password, "wrong-password");
        assertTrue(login.isEnabled());
        click(form.getView(), R.id.btn_login);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal shows as a toast and leaves no access token stored.
        assertEquals("ACCOUNT PASSWORD INVALID", ShadowToast.getTextOfLatestToast());
        assertNull(sdk().getAccessToken());

        type(form, R.id.edit_password, guest.getPassword());
        click(form.getView(), R.id.btn_login);
        waitFor(screen::isFinishing);
        assertEquals(guest.getUid(), sdk().getUserId());

        // the user leaves the screen before the reply arrives
        sdk().requestLogout();
        sdk().requestLogin();
        // next gives the controller of the screen that requestLogin started from host, so the test
        // can drive that screen's lifecycle.
        ActivityController<Elnolin2Activity> gone = next(host, Elnolin2Activity.class);
        click(top(gone.get()).getView(), R.id.btn_guest_account);
        type(top(gone.get()), R.id.edit_phone, guest.getUid());
        type(top(gone.get()), R.id.edit_password, guest.getPassword());
        top(gone.get()).getView().findViewById(R.id.btn_login).performClick();
        // The screen is destroyed right after the click, while the login request is still running.
        // waitFor then shows that the login completes and sets the user anyway.
        gone.pause().stop().destroy();
        waitFor(() -> guest.getUid().equals(sdk().getUserId()));
    }

    @Test
    public void phoneLoginChecksTheNumberPicksACountryAndRefusesWrongPassword() {
        startSdk();
        // Registers the account first, so the final login has a matching number and password.
        registerPhone("81234567890", "secret1");
        Elnolin2Activity screen = openLogin();
        click(top(screen).getView(), R.id.btn_go_login);
        Fragment form = top(screen);
        assertTrue(form instanceof LoginFragment);

        click(form.getView(), R.id.layout_phone);
        Fragment picker = top(screen);
        assertTrue(picker instanceof RegisterCountryFragment);
        type(picker, R.id.edit_search, "thai");
        RecyclerView list = picker.getView().findViewById(R.id.recycler_country);
        // Measuring and laying out the list makes it create its item views; without this,
        // getChildAt(0) would have nothing to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Searching "thai" narrows the country list to one entry, and clicking it sets +66 on the
        // form that is then on top.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertEquals("+66", ((TextView) top(screen).getView().findViewById(R.id.txt_country_code)).getText().toString());
        ((LoginFragment) form).setCountryCode("+62");

        // The country is reset to +62 just above, so the registered number applies. "712" is still
        // refused by the same click, since the toast is read without waiting.
        type(form, R.id.edit_phone, "712");
        type(form, R.id.edit_password, "secret1");
        click(form.getView(), R.id.btn_login);
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());

        type(form, R.id.edit_phone, "81234567890");
        type(form, R.id.edit_password, "secret2");
        click(form.getView(), R.id.btn_login);
        // A valid number with the wrong password is refused by the server, and the refusal shows
        // as the same toast the guest form uses.
        waitFor(() -> "ACCOUNT PASSWORD INVALID".equals(ShadowToast.getTextOfLatestToast()));

        type(form, R.id.edit_password, "secret1");
        click(form.getView(), R.id.btn_login);
        waitFor(screen::isFinishing);
        assertTrue(events.contains("login 0 ELNOLIN"));
    }

    @Test
    public void phoneRegistrationRunsThroughItsThreeScreensAndLogsIn() {
        startSdk();
        Elnolin2Activity screen = openLogin();
        click(top(screen).getView(), R.id.btn_phone_regist);
        Fragment phone = top(screen);
        assertTrue(phone instanceof RegisterPhoneFragment);
        type(phone, R.id.edit_phone, "81277770001");
        click(phone.getView(), R.id.btn_next);
        // The security step appears only after the server has sent a code, hence the waitFor.
        waitFor(() -> top(screen) instanceof RegisterSecurityFragment);

        Fragment security = top(screen);
        // The code field starts empty, and submit stays disabled until something is typed.
        assertEquals("", ((TextView) security.getView().findViewById(R.id.edit_security_code)).getText().toString());
        assertFalse(security.getView().findViewById(R.id.btn_submit).isEnabled());
        type(security, R.id.edit_security_code, "000000");
        click(security.getView(), R.id.btn_submit);
        waitFor(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        // lastSmsCode gives the code the backend sent for this country and number, so the server
        // accepts it.
        type(security, R.id.edit_security_code, backend.lastSmsCode("+62", "81277770001"));
        click(security.getView(), R.id.btn_submit);
        waitFor(() -> top(screen) instanceof RegisterProfileFragment);

        Fragment profile = top(screen);
        type(profile, R.id.edit_name, "Budi");
        type(profile, R.id.edit_password, "secret1");
        type(profile, R.id.txt_birthdate, "01/02/2000");
        // With name, password and birth date all set, the profile step registers the account and
        // logs in.
        click(profile.getView(), R.id.btn_next);
        waitFor(screen::isFinishing);
        assertTrue(events.contains("login 0 ELNOLIN"));
        assertEquals("Budi", sdk().getUserName());

        // the same number can't be registered twice
        sdk().requestLogout();
        Elnolin2Activity second = openLogin();
        click(top(second).getView(), R.id.btn_phone_regist);
        type(top(second), R.id.edit_phone, "81277770001");
        click(top(second).getView(), R.id.btn_next);
        waitFor(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookButtonOpensFacebookLoginAndClosingWithoutTokenFails() {
        startSdk();
        sdk().requestLogin();
        // The controller of the login screen opened from host, kept so the test can destroy it
        // later.
        ActivityController<Elnolin2Activity> controller = next(host, Elnolin2Activity.class);
        Elnolin2Activity screen = controller.get();
        click(top(screen).getView(), R.id.btn_facebook_login);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Destroying the screen while Facebook's login is open, with no result and no token, ends
        // in loginFailed.
        controller.pause().stop().destroy();
        assertTrue(events.contains("loginFailed"));
    }

    /**
     * With FacebookGraph as shadow, the /me request made after the token arrives is answered from
     * the profile set below.
     */
    @Test
    @Config(shadows = FacebookGraph.class)
    public void newFacebookUserIsRegisteredFromItsProfileAndLoggedIn() throws Exception {
        startSdk();
        Elnolin2Activity screen = openLogin();
        click(top(screen).getView(), R.id.btn_facebook_login);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent login = shadowOf(screen).peekNextStartedActivityForResult().intent;
        // Facebook's login activity answers the SDK's own request with a token
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), com.facebook.AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) tokenResult.invoke(null, request, facebookToken("email", "user_birthday")));
        // Has to be set before receiveResult, because handling the token makes the /me request
        // that FacebookGraph answers from this object.
        FacebookGraph.me = new JSONObject().put("id", "fb-500").put("first_name", "Ayu").put("last_name", "Lestari");
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, result);
        waitFor(screen::isFinishing);
        assertTrue(events.contains("login 0 FACEBOOK"));
        // The stored name is first_name and last_name joined by a space.
        assertEquals("Ayu Lestari", sdk().getUserName());
    }

    @Test
    public void loginAskedForBeforeInitOpensNothing() throws Exception {
        // as in a new process, where the SDK knows no storage paths yet
        for (Field path : CacheDirectoryManager.class.getDeclaredFields()) {
            // Clears only static non-final fields, which hold the stored paths, and leaves
            // constants alone.
            if (Modifier.isStatic(path.getModifiers()) && !Modifier.isFinal(path.getModifiers())) {
                path.setAccessible(true);
                path.set(null, null);
            }
        }
        sdk().requestLogin();
        // Without startSdk and with no paths known, requestLogin starts no activity from host.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void hiddenGuestLoginRemovesTheGuestAccountEntry() {
        startSdk();
        sdk().hideGuestLogin(true);
        Elnolin2Activity screen = openLogin();
        // GONE takes the entry out of the layout rather than only hiding it.
        assertEquals(View.GONE, top(screen).getView().findViewById(R.id.btn_guest_account).getVisibility());
    }

    @Test
    public void tokenCallsChangeTheStoredTokenAndTellListeners() {
        startSdk();
        sdk().bindUser("42");
        assertEquals("42", sdk().getUserId());
        // The token stored under "accesstoken_v2" holds the bound id.
        assertTrue(SharedPref.read("accesstoken_v2", RuntimeEnvironment.getApplication()).contains("42"));
        sdk().unbindUser();
        assertNull(sdk().getUserId());
        assertEquals("", SharedPref.read("accesstoken_v2", RuntimeEnvironment.getApplication()));
        // unbindUser clears the stored token to "", and the last two events sent to listeners are
        // "token null".
        assertEquals("[token null, token null]", events.subList(events.size() - 2, events.size()).toString());
        sdk().bindUser("43");
        events.clear();
        sdk().requestLogout();
        // Logging out after bindUser reports exactly one event, "logout 0", and it clears both the
        // login type and the stored token.
        assertEquals("[logout 0]", events.toString());
        assertNull(sdk().getLoginType());
        assertEquals("", SharedPref.read("accesstoken_v2", RuntimeEnvironment.getApplication()));
    }
}
