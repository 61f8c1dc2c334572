/*
 * Covers the Facebook-backed share, link and invite jobs, the SDK's dialogs, and a few backend
 * requests. A share job opens an Elnolin2Activity that either asks Facebook's login for publishing
 * or, with a current token, opens Facebook's dialog. The test answers that activity's result and
 * reads the code the recorder logged. Without a config the jobs report at once and open no screen.
 * The last test runs post, transaction, social-id, registration and bind requests through run()
 * and checks the session they leave.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;
import com.quadara.elnolin.android.dialog.ShareToElnolinDialog;
import com.quadara.elnolin.android.entity.TypedMedia;
import com.quadara.elnolin.android.fragment.GuestDialogFragment;
import com.quadara.elnolin.android.request.CheckSocialIdRequest;
import com.quadara.elnolin.android.request.CreatePostRequest;
import com.quadara.elnolin.android.request.GetTransactionIdRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.RegisterUserRequest;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.commons.constant.Gender;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.SocialLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class ShareAndDialogsJobTest extends SdkTestBase {

    @Test
    public void sharingWithoutAConfigReportsTheConfigError() {
        Context app = RuntimeEnvironment.getApplication();
        // A token the backend refuses: init reports products -1 and leaves no config.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("elnolin_app_token", "wrong-token");
        sdk().registerListener(recorder);
        sdk().init(host);
        waitFor(() -> events.contains("products -1"));
        sdk().shareImage("/sdcard/a.png");
        sdk().shareLink("https://game.example/");
        sdk().inviteFriends("https://game.example/app", "https://game.example/a.png");
        // All three report 100067 at once; no screen is awaited.
        assertTrue(events.containsAll(List.of("shareImage 100067", "shareLink 100067", "invite 100067")));
    }

    @Test
    public void shareImageLinkAndInviteAskFacebookForPublishing() {
        startSdk();
        sdk().shareImage("/sdcard/a.png");
        sdk().shareLink("https://game.example/");
        sdk().inviteFriends("https://game.example/app", "https://game.example/a.png");
        // One screen per job, in call order, so i == 1 is the link share.
        for (int i = 0; i < 3; i++) {
            Elnolin2Activity screen = next(host, Elnolin2Activity.class).get();
            // Facebook calls back once the main thread is free
            ShadowLooper.idleMainLooper();
            // With no Facebook token yet, each screen first opens Facebook's login activity for
            // the publish permission.
            assertEquals(FacebookActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            if (i == 1) {
                // the user turns Facebook's publish request down
                shadowOf(screen).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                        Activity.RESULT_CANCELED, null);
                // A cancelled publish request gives 100070 and closes the screen.
                assertTrue(events.contains("shareLink 100070"));
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void shareLinkWithAFacebookTokenOpensTheShareDialogAndReportsItsResult() {
        Bundle posted = new Bundle();
        // post_id is what a completed share returns; the empty Bundle used for invites still
        // counts as success.
        posted.putString("post_id", "fb-post-1");
        answerFacebookDialog(() -> sdk().shareLink("https://game.example/"), posted);
        assertTrue(events.contains("shareLink 0"));
    }

    @Test
    public void shareImageThatNoDialogCanShowReportsAnError() {
        startSdk();
        // A token that holds publish_actions skips the login step.
        com.facebook.AccessToken.setCurrentAccessToken(facebookToken("publish_actions"));
        // An empty path gives 100069 once the screen has closed itself.
        sdk().shareImage("");
        Elnolin2Activity screen = next(host, Elnolin2Activity.class).get();
        waitFor(screen::isFinishing);
        assertTrue(events.contains("shareImage 100069"));
    }

    @Test
    public void inviteWithAFacebookTokenOpensTheInviteDialogAndReportsItsResult() {
        answerFacebookDialog(() -> sdk().inviteFriends("https://game.example/app", "https://game.example/a.png"), new Bundle());
        assertTrue(events.contains("invite 0"));
    }

    /** With a current token, runs the job up to Facebook's dialog and sends the dialog's result back. */
    private void answerFacebookDialog(Runnable job, Bundle result) {
        // The token must be set before the job runs, so the screen goes straight to the dialog
        // instead of the login.
        startSdk();
        com.facebook.AccessToken.setCurrentAccessToken(facebookToken("publish_actions"));
        job.run();
        Elnolin2Activity screen = next(host, Elnolin2Activity.class).get();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Peeked rather than taken, so the started-for-result record stays for receiveResult
        // below.
        Intent dialog = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // The result intent is made from the request intent, so Facebook can pair the answer with
        // its call.
        shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, result, null));
        waitFor(screen::isFinishing);
    }

    @Test
    public void dialogsShowTheirLayoutAndButtonsCallBackAndClose() {
        // A bare FragmentActivity hosts the dialogs, with no SDK started.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        GuestDialogFragment guest = new GuestDialogFragment();
        // The first listener is for the Facebook button and the second for the guest one; only the
        // guest one fires.
        guest.show(activity.getSupportFragmentManager(), d -> clicks.add("fb"), d -> clicks.add("guest"));
        ShadowLooper.idleMainLooper();
        click(guest.getView(), R.id.btn_guest_login);
        assertEquals(List.of("guest"), clicks);
        // Dismissal may drop the dialog or only hide it, so either state passes.
        assertTrue(guest.getDialog() == null || !guest.getDialog().isShowing());

        ShareToElnolinDialog share = new ShareToElnolinDialog();
        // The text argument fills the content view; the share button fires the listener and closes
        // the dialog.
        share.show(activity.getSupportFragmentManager(), null, "my score", d -> clicks.add("share"));
        ShadowLooper.idleMainLooper();
        assertEquals("my score", ((TextView) share.getView().findViewById(R.id.sharetoyogrt_content)).getText().toString());
        click(share.getView(), R.id.sharetoyogrt_share);
        assertEquals(List.of("guest", "share"), clicks);
        assertTrue(share.getDialog() == null || !share.getDialog().isShowing());
    }

    @Test
    public void postTransactionAndSocialIdReachTheBackend() {
        startSdk();
        CreatePostRequest post = new CreatePostRequest();
        // A three-byte image sent with the text; the backend log must show one image and the text.
        post.setData(host, "hello", new TypedMedia("image/png", new byte[]{1, 2, 3}, "a.png"));
        assertEquals(0, run(post));
        assertTrue(backend.log().stream().anyMatch(l -> l.contains("with 1 image(s)") && l.contains("hello")));

        GetTransactionIdRequest transaction = new GetTransactionIdRequest();
        GetTransactionIdRequest.Request data = new GetTransactionIdRequest.Request();
        data.token = "not-a-token";
        transaction.setRequst(data);
        // The same Request object is changed and sent again, so its token is read at run time:
        // 1104 for the bad token, then 0.
        assertEquals(1104, run(transaction));
        loginGuest();
        data.token = sdk().getAccessToken().getToken();
        assertEquals(0, run(transaction));
        assertTrue(transaction.getTransactionId().startsWith("T"));

        SocialLogin.Request social = new SocialLogin.Request();
        social.socialUid = "fb-77";
        CheckSocialIdRequest check = new CheckSocialIdRequest();
        check.setRequest(social);
        // -1 for a social uid no account has yet; registering it makes the same check return 0 and
        // log in as that account.
        assertEquals(-1, run(check));
        RegisterUserRequest register = new RegisterUserRequest();
        RegisterUserRequest.Request facebook = new RegisterUserRequest.Request();
        facebook.setRequestId("fb-77");
        facebook.setUserType(UserType.FACEBOOK);
        facebook.setSocialUid("fb-77");
        facebook.setName("Ayu");
        facebook.setGender(Gender.FEMALE);
        register.setRequest(facebook);
        assertEquals(0, run(register));
        assertEquals(0, run(check));
        assertEquals("FACEBOOK", sdk().getLoginType());
        assertEquals("Ayu", sdk().getUserName());

        // a guest bound to Facebook has no gender of its own
        loginGuest();
        String guest = sdk().getUserId();
        // Binds a new guest to a second social uid through the helper in LoginRulesTest.
        assertEquals(0, LoginRulesTest.bind(LoginRequest.SdkLoginType.FACEBOOK, sdk().getAccessToken(), null, "fb-78"));
        social.socialUid = "fb-78";
        assertEquals(0, run(check));
        // Logging in by the bound social uid lands on the guest's own user id.
        assertEquals(guest, sdk().getUserId());
    }
}
