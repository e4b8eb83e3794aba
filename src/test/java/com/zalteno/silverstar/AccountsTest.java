/*
 * Drives the account screens from the launcher, typing into fields and tapping buttons, against
 * the stub server that AppTest starts fresh for each test. The tests check what a person would
 * see: error texts, toasts and the next activity. They also check what the app keeps: State's
 * current user and the users preferences. Steps that depend on the server are awaited with
 * waitFor, on a button becoming enabled again or a view appearing, before anything is read.
 */
package com.zalteno.silverstar;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, sign up (with and without phone verification), password reset and profile.
 */
public class AccountsTest extends AppTest {

    @Test
    public void signInOpensHomeAndIsRememberedAcrossStarts() {
        signIn("0911111111", "agent123");
        assertEquals("1", State.getCurrentUser().getId());
        // After endProcess clears State, a fresh launch must restore the user from storage. The
        // sign-in screen finishes itself and opens HomeActivity. The typed 0911111111 comes back
        // as 963911111111, with the leading 0 replaced by 963.
        endProcess();
        Activity signIn = launch();
        assertTrue(signIn.isFinishing());
        assertEquals("HomeActivity", next(signIn).getClass().getSimpleName());
        assertEquals("963911111111", State.getCurrentUser().getPhone());
    }

    @Test
    public void logoutForgetsTheUserAndReturnsToSignIn() {
        Activity home = signIn("0922222222", "client123");
        list(home, R.id.res, 5); // the home screen is drawn before a person can tap logout
        click(home, R.id.logout);
        assertEquals("SignIn", next(home).getClass().getSimpleName());
        assertNull(State.getCurrentUser());
        // Logout must also empty the users preferences. Otherwise the next launch would sign the
        // user back in, as in the test above.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("users", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /**
     * The checks run in order: empty fields first, then the shape of the phone, and only then the
     * server's verdict. A wrong password must not start any activity.
     */
    @Test
    public void signInRefusesEmptyFieldsBadPhonesAndWrongPasswords() {
        Activity signIn = launch();
        click(signIn, R.id.login);
        assertEquals("الرجاء إملاء جميع الحقول", text(signIn.getWindow().getDecorView(), R.id.error));
        type(signIn, R.id.phone, "12345");
        type(signIn, R.id.pass, "agent123");
        click(signIn, R.id.login);
        assertEquals("الرجاء إدخال رقم موبايل صالح", text(signIn.getWindow().getDecorView(), R.id.error));
        type(signIn, R.id.phone, "0911111111");
        type(signIn, R.id.pass, "wrong");
        click(signIn, R.id.login);
        // Waiting for the login button to be enabled again gives the server's refusal time to
        // reach the error view.
        waitFor(() -> signIn.findViewById(R.id.login).isEnabled());
        assertEquals("رقم الموبايل أو كلمة المرور غير صحيحة", text(signIn.getWindow().getDecorView(), R.id.error));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    /**
     * Opens sign-up from a fresh launch, fills in a fixed name and address, and taps create. It
     * returns the sign-up screen without waiting for any answer.
     */
    private Activity fillSignUp(String phone, String pass, String cpass) {
        Activity signIn = launch();
        click(signIn, R.id.signup);
        Activity signUp = next(signIn);
        type(signUp, R.id.name, "Sami");
        type(signUp, R.id.phone, phone);
        type(signUp, R.id.pass, pass);
        type(signUp, R.id.cpass, cpass);
        type(signUp, R.id.address, "Homs");
        click(signUp, R.id.create);
        return signUp;
    }

    /**
     * Without setPhoneVerification(true), create returns straight to SignIn with a toast, and the
     * new account can sign in at once.
     */
    @Test
    public void signUpWithoutVerificationThenSignIn() {
        Activity signUp = fillSignUp("0933333333", "pass1", "pass1");
        Activity signIn = next(signUp);
        assertEquals("SignIn", signIn.getClass().getSimpleName());
        assertEquals("تم إنشاء الحساب", ShadowToast.getTextOfLatestToast());
        signIn("0933333333", "pass1");
        assertEquals("Sami", State.getCurrentUser().getName());
    }

    @Test
    public void signUpRefusesDifferentPasswordsAndAnExistingPhone() {
        // Mismatched passwords are caught locally with a toast. The existing phone 0911111111 is
        // refused by the server with an error text.
        Activity signUp = fillSignUp("0944444444", "pass1", "pass2");
        assertEquals("كلمتا المرور غير متطابقتين", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.phone, "0911111111");
        type(signUp, R.id.cpass, "pass1");
        click(signUp, R.id.create);
        waitFor(() -> signUp.findViewById(R.id.create).isEnabled());
        assertEquals("المستخدم موجود مسبقا ", text(signUp.getWindow().getDecorView(), R.id.error));

        // A failing config answer during create gives the generic error toast. With the server
        // stopped, the test only requires the create button to come back enabled.
        server.fail("POST config");
        click(signUp, R.id.create);
        waitFor(() -> signUp.findViewById(R.id.create).isEnabled());
        assertEquals("حدث خطأ ما", ShadowToast.getTextOfLatestToast());
        server.stop();
        click(signUp, R.id.create);
        waitFor(() -> signUp.findViewById(R.id.create).isEnabled());
    }

    @Test
    public void signUpWithPhoneVerification() {
        server.setPhoneVerification(true);
        Activity verify = next(fillSignUp("0955555555", "pass1", "pass1"));
        assertEquals("PhoneVertification", verify.getClass().getSimpleName());
        // The code the server records for the converted phone is read back. The guess 0000 is
        // expected to be refused first.
        waitFor(() -> server.sentCode("963955555555") != null);
        type(verify, R.id.code, "0000");
        click(verify, R.id.verify);
        waitFor(() -> verify.findViewById(R.id.verify).isEnabled());
        assertEquals("كود تفعيل خاطئ", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.code, server.sentCode("963955555555"));
        click(verify, R.id.verify);
        assertEquals("SignIn", next(verify).getClass().getSimpleName());
        signIn("0955555555", "pass1");
    }

    /**
     * Forgot uses the phone already typed on sign-in. After a wrong code, then the server's real
     * one, the new-password screen checks for empty fields, then for a mismatch, before it saves.
     */
    @Test
    public void passwordResetByCode() {
        Activity signIn = launch();
        type(signIn, R.id.phone, "0922222222");
        click(signIn, R.id.forgot);
        Activity enterCode = next(signIn);
        type(enterCode, R.id.code, "0000");
        click(enterCode, R.id.save);
        waitFor(() -> enterCode.findViewById(R.id.save).isEnabled());
        assertEquals("كود تفعيل خاطئ", ShadowToast.getTextOfLatestToast());
        type(enterCode, R.id.code, server.sentCode("963922222222"));
        click(enterCode, R.id.save);
        Activity newPassword = next(enterCode);
        click(newPassword, R.id.save);
        assertEquals("الرجاء إملاء جميع الحقول", ShadowToast.getTextOfLatestToast());
        type(newPassword, R.id.pass, "fresh1");
        type(newPassword, R.id.confirmpass, "fresh2");
        click(newPassword, R.id.save);
        assertEquals("كلمتا المرور غير متطابقين", ShadowToast.getTextOfLatestToast());
        type(newPassword, R.id.confirmpass, "fresh1");
        click(newPassword, R.id.save);
        assertEquals("SignIn", next(newPassword).getClass().getSimpleName());

        // The old password must now fail, which shows as the error view turning visible, while the
        // new one signs in.
        Activity again = launch();
        type(again, R.id.phone, "0922222222");
        type(again, R.id.pass, "client123");
        click(again, R.id.login);
        waitFor(() -> again.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        signIn("0922222222", "fresh1");
    }

    /**
     * The profile must show the stored phone, 963911111111, and the name and address of State's
     * current user.
     */
    @Test
    public void profileShowsTheSignedInUser() {
        Activity home = signIn("0911111111", "agent123");
        waitFor(() -> home.findViewById(R.id.person) != null);
        home.findViewById(R.id.person).performClick();
        View profile = next(home).getWindow().getDecorView();
        assertEquals("963911111111", text(profile, R.id.phone));
        assertEquals(State.getCurrentUser().getName(), text(profile, R.id.name));
        assertEquals(State.getCurrentUser().getAddress(), text(profile, R.id.address));
    }
}
