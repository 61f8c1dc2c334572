/*
 * Checks the SDK's local form rules without waiting on any server reply. It covers the login
 * form's number and email checks, and the order in which the registration profile step reports
 * missing input. Results are read from toasts and from whether buttons are enabled.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quadara.elnolin.android.fragment.FragmentSwitcher;
import com.quadara.elnolin.android.fragment.LoginFragment;
import com.quadara.elnolin.android.fragment.RegisterProfileFragment;
import com.quadara.elnolin.android.sdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FormChecksTest extends SdkTestBase {

    @Test
    public void loginFormChecksTheNumberOfTheChosenCountryOrTheEmail() {
        startSdk();
        Elnolin2Activity screen = openLogin();
        click(top(screen).getView(), R.id.btn_go_login);
        LoginFragment form = (LoginFragment) top(screen);
        View login = form.getView().findViewById(R.id.btn_login);
        type(form, R.id.edit_password, "secret1");
        // The login button waits only for both fields to be filled, not for a valid number:
        // 712345678 enables it even though isValid rejects it below.
        assertFalse(login.isEnabled());
        type(form, R.id.edit_phone, "712345678");
        assertTrue(login.isEnabled());

        // With the form's starting country, a 9-digit number beginning with 7 fails and an
        // 11-digit one beginning with 8 passes. Switching to +66 reverses both results, and +1
        // rejects the number that +66 accepted.
        assertFalse(form.isValid("712345678", false));
        assertTrue(form.isValid("81234567890", false));
        form.setCountryCode("+66");
        assertTrue(form.isValid("612345678", false));
        assertFalse(form.isValid("81234567890", false));
        form.setCountryCode("+1");
        assertFalse(form.isValid("612345678", false));

        // After switching to email entry the same isValid checks email text. Passing true as the
        // second argument produces the toast asserted next.
        click(form.getView(), R.id.btn_email);
        assertFalse(form.isValid("budi@", true));
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isValid("budi@example.com", false));
    }

    @Test
    public void profileStepNeedsNameBirthDateAndPassword() {
        startSdk();
        Elnolin2Activity screen = openLogin();
        Bundle args = new Bundle();
        args.putString("phone_number", "81200000123");
        args.putString("country_code", "+62");
        // Opens the profile step directly, with the phone number and country that an earlier step
        // would pass, so no SMS round is needed.
        FragmentSwitcher.addFragment(screen, RegisterProfileFragment.class, top(screen), args);
        Fragment profile = top(screen);
        // Surrounding spaces are trimmed before counting, so " Bu " counts as two characters and
        // fails the three-character minimum.
        type(profile, R.id.edit_name, " Bu ");
        type(profile, R.id.edit_password, "secret1");
        click(profile.getView(), R.id.btn_next);
        assertEquals("The name needs at least 3 characters", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.edit_name, "Budi");
        click(profile.getView(), R.id.btn_next);
        assertEquals("Please choose your birth date", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.txt_birthdate, "01/02/2000");
        // With name and birth date now accepted, the five-character password is the first failure,
        // and the next button is still visible afterwards.
        type(profile, R.id.edit_password, "12345");
        click(profile.getView(), R.id.btn_next);
        assertEquals("The password needs at least 6 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.btn_next).getVisibility());
    }
}
