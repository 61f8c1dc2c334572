/*
 * Exercises login and account binding against the test backend through the SDK's own request
 * classes, each run synchronously by run() and judged by its result code. login() sends one
 * LoginRequest for any login type, and bind() turns the current guest, taken from the SDK's access
 * token, into an email, phone or social account. Each test starts the SDK first. The binding test
 * registers a phone account before the guest logs in, so that one bind clashes with it.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;

import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.request.BindingAccountRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.commons.constant.UserType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginRulesTest extends SdkTestBase {

    /**
     * The one id fills the id, social uid and email fields, so the same helper serves guest,
     * email-account and Facebook logins; the user type stays EMAIL for all of them.
     */
    private static int login(LoginRequest.SdkLoginType type, String id, String token, String password) {
        LoginRequest request = new LoginRequest();
        LoginRequest.Request data = new LoginRequest.Request();
        data.type = type;
        data.id = id;
        data.token = token;
        data.password = password;
        data.socialUid = id;
        data.userType = UserType.EMAIL;
        data.email = id;
        request.setRequest(data, null);
        return run(request);
    }

    /** To a phone number, or to an email address when account has an @. */
    static int bind(LoginRequest.SdkLoginType type, AccessToken guest, String account, String socialUid) {
        BindingAccountRequest request = new BindingAccountRequest();
        BindingAccountRequest.Request data = new BindingAccountRequest.Request();
        data.type = type;
        data.id = guest.getUid();
        data.token = guest.getToken();
        // A null account takes the phone branch with a null number, which is how the Facebook bind
        // below sends only its social uid.
        if (account != null && account.contains("@")) {
            data.userType = UserType.EMAIL;
            data.email = account;
        } else {
            data.userType = UserType.MOBILE;
            data.countryCode = "+62";
            data.mobileNumber = account;
        }
        data.password = "secret1";
        data.socialUid = socialUid;
        request.setRequest(data);
        return run(request);
    }

    @Test
    public void loginFailuresCarryTheServerCodeAndGuestsKeepTheirPassword() {
        startSdk();
        assertEquals(1101, login(LoginRequest.SdkLoginType.GUEST, "8000000000000", null, null));
        assertEquals(1101, login(LoginRequest.SdkLoginType.ELNOLIN, "nobody@example.com", null, "secret1"));
        // an unknown Facebook id answers the code on which the client registers it
        assertEquals(1101, login(LoginRequest.SdkLoginType.FACEBOOK, "fb-1", null, null));
        // None of the three refused logins leaves an access token behind.
        assertEquals(null, sdk().getAccessToken());

        loginGuest();
        AccessToken guest = sdk().getAccessToken();
        sdk().requestLogout();
        // A logged-out guest signs in again with only its uid and token, and the new token carries
        // the old password.
        assertEquals(0, login(LoginRequest.SdkLoginType.GUEST, guest.getUid(), guest.getToken(), null));
        assertEquals(guest.getPassword(), sdk().getAccessToken().getPassword());
        // A wrong token and password give 1103, not the 1101 seen above.
        assertEquals(1103, login(LoginRequest.SdkLoginType.GUEST, guest.getUid(), "stale", "wrong1"));
    }

    @Test
    public void bindingKeepsTheGuestIdAndMarksHowItIsBound() {
        startSdk();
        registerPhone("81200000009", "secret1");
        loginGuest();
        AccessToken guest = sdk().getAccessToken();
        // a number that another account holds is refused and the guest stays as it was
        assertEquals(1109, bind(LoginRequest.SdkLoginType.ELNOLIN, guest, "81200000009", null));
        assertEquals("GUEST", sdk().getLoginType());

        assertEquals(0, bind(LoginRequest.SdkLoginType.ELNOLIN, guest, "rules@example.com", null));
        assertEquals(2, sdk().getAccessToken().getBind());
        assertEquals("ELNOLIN", sdk().getLoginType());
        assertEquals(guest.getUid(), sdk().getUserId());
        // bound already: the failure still refreshes the token from the reply
        sdk().getAccessToken().setBind(0);
        assertEquals(1107, bind(LoginRequest.SdkLoginType.ELNOLIN, guest, "other@example.com", null));
        assertEquals(2, sdk().getAccessToken().getBind());

        // Stored before the Facebook bind, which the test expects to take the user name from this
        // key.
        SharedPref.write("fbUserName", "Budi FB", RuntimeEnvironment.getApplication());
        assertEquals(0, bind(LoginRequest.SdkLoginType.FACEBOOK, guest, null, "fb-9"));
        assertEquals(1, sdk().getAccessToken().getBind());
        assertEquals("FACEBOOK", sdk().getLoginType());
        assertEquals("Budi FB", sdk().getUserName());
        assertEquals("https://graph.facebook.com/fb-9/picture?type=large", sdk().getAccessToken().getProfileUrl());
    }
}
