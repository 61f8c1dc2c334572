package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadara.elnolin.android.fragment.HomeFragment;
import com.quadara.elnolin.android.sdk.R;

import org.junit.Test;

public class LoginJobTest extends SdkTestBase {

    @Test
    public void guestButtonLogsInAndSecondRequestAnswersAtOnce() {
        startSdk();
        sdk().requestLogin();
        Elnolin2Activity screen = next(host, Elnolin2Activity.class).get();
        HomeFragment home = (HomeFragment) top(screen);
        click(home.getView(), R.id.btn_phone_guest);
        waitFor(() -> screen.isFinishing());
        assertTrue(events.contains("login 0 GUEST"));
        assertEquals("GUEST", sdk().getLoginType());

        events.clear();
        sdk().requestLogin();
        assertEquals("[login 0 GUEST]", events.toString());
    }
}
