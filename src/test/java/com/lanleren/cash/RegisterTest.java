/*
 * Runs registration from Splash through Register's OTP dialog to the dashboard, against a backend
 * that logs each SMS to the file named by the backend.sms property. open builds Register from
 * Splash's own intent and fills the form; clickRegister waits for the OTP dialog, sentOtp reads
 * the latest code from the log and submit enters it. refusal chains these to reach the server's
 * checks, while click reads device-side refusals as toasts. The backend.otp.ttl property shortens
 * code lifetimes and is cleared after each test.
 */
package com.lanleren.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lanleren.cash.Activity.MainDashboard;
import com.lanleren.cash.Activity.Register;
import com.lanleren.cash.Activity.Splash;
import com.lanleren.cash.app.RegistrationIntentService;
import com.lanleren.cash.helper.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** Registration with OTP, login and session; then the checks it rests on. */
@RunWith(AppRunner.class)
public class RegisterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Handle from AppRun.prepare, used to ask which scheme a request arrived with.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.prepare();
    }

    @After
    public void clearTtl() {
        // A value left set would carry into later tests, and a TTL of 0 expires codes almost at
        // once.
        System.clearProperty("backend.otp.ttl");
    }

    /** Register as Splash opens it, with the form filled (name, mobile, password, referrer, user id). */
    private Register open(String... form) {
        // With no session Splash starts Register, so this intent carries whatever Splash passes.
        Intent next = shadowOf(Robolectric.buildActivity(Splash.class).setup().get()).getNextStartedActivity();
        Register register = Robolectric.buildActivity(Register.class, next).setup().get();
        int[] ids = {R.id.et_name, R.id.et_number, R.id.et_password, R.id.et_referrer, R.id.et_userId};
        // Fields are filled in the order of ids; a shorter form leaves the rest empty, and more
        // than five values throws.
        for (int i = 0; i < form.length; i++) ((TextView) register.findViewById(ids[i])).setText(form[i]);
        return register;
    }

    private static String click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ShadowToast.getTextOfLatestToast();
        // Reset so the next call cannot pick up this toast; a click that shows none returns null.
        ShadowToast.reset();
        return shown;
    }

    private static Dialog clickRegister(Register register) {
        register.findViewById(R.id.btn_register).performClick();
        // The latest dialog may not yet be the OTP one, so wait until it has the OTP field.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String sentOtp(String mobile) throws Exception {
        List<String> sms = Files.readAllLines(Path.of(System.getProperty("backend.sms")));
        // Scans from the last line back so the newest code for this mobile wins, e.g. after a
        // resend; the loop has no lower bound and expects a matching line to exist.
        for (int i = sms.size() - 1; ; i--) {
            Matcher m = Pattern.compile("SMS to " + mobile + ": Your OTP is (\\d+)").matcher(sms.get(i));
            if (m.find()) return m.group(1);
        }
    }

    private static void submit(Dialog otp, String code) {
        ((TextView) otp.findViewById(R.id.et_otp)).setText(code);
        otp.findViewById(R.id.btn_submit).performClick();
    }

    /** Fills the form, passes the OTP step and returns the server's alert, if any. */
    private String refusal(String... form) throws Exception {
        // form[1] is the mobile field, the number the code was sent to.
        submit(clickRegister(open(form)), sentOtp(form[1]));
        // The server's reply comes in a support AlertDialog whose message stays readable after
        // dismiss.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.dismiss();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registersWithOtpAndLogsIn() throws Exception {
        Register register = open("Ravi", "9822222222", "secret1", Seed.ROOT, "ravi");
        Dialog otp = clickRegister(register);
        assertTrue(otp.isShowing());
        submit(otp, sentOtp("9822222222"));
        // Login follows the OTP check asynchronously, so wait for the next activity before reading
        // it.
        AppRun.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainDashboard.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
        SessionManager session = new SessionManager(app);
        assertTrue(session.getKeyIsLoggedIn());
        assertEquals("9822222222", session.getKeyUserid());
        // The refer id is the user id typed in the form; the sponsor's id, name and mobile come
        // back from the server for ROOT.
        assertEquals("ravi", session.getKeyReferId());
        assertEquals(Seed.ROOT, session.getKeySId());
        assertEquals("Root Sponsor", session.getKeySName());
        assertEquals("9000000000", session.getKeySMobile());
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("https", backend.scheme("registration.aspx")); // password, phone and IMEI
        assertEquals("https", backend.scheme("loginUser.aspx"));
    }

    @Test
    public void refusesOnTheDevice() throws Exception {
        // Mobile left empty, and with four values the user id stays empty too.
        Register register = open("Ravi", "", "secret1", Seed.ROOT);
        View button = register.findViewById(R.id.btn_register);
        assertEquals("Enter all mandatory details.", click(button));

        String notAllowed = app.getString(R.string.not_allowed);
        ((TextView) register.findViewById(R.id.et_number)).setText("9822222222");
        // A device id other than AppRun.IMEI is refused; the usual one is restored so the next
        // check stands alone.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("490154203237519");
        assertEquals(notAllowed, click(button));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(AppRun.IMEI);
        // A generic SDK build fingerprint is refused in the same way.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:9/PSR1/1:userdebug/dev-keys");
        assertEquals(notAllowed, click(button));
        ShadowBuild.reset();
        // A wifi address of all zeros is refused too; it stays set for the last check.
        AppRun.setWifiAddress(0, 0, 0, 0);
        assertEquals(notAllowed, click(button));

        // With no active network the connection message wins although the address is still zero,
        // so connectivity is checked first.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.connection), click(button));
        // No dialog was ever shown, so none of these refusals reached the OTP step.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejectsWrongAndExpiredOtpAndResends() throws Exception {
        // A TTL of 0 makes each code expire at once.
        System.setProperty("backend.otp.ttl", "0");
        Register register = open("Ravi", "9822222222", "secret1", Seed.ROOT);
        Dialog otp = clickRegister(register);
        // A wrong code is refused as invalid.
        submit(otp, "000000");
        AppRun.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // Lets a few milliseconds pass so the real code is past its zero lifetime.
        Thread.sleep(5);
        submit(otp, sentOtp("9822222222"));
        AppRun.waitFor(() -> "OTP Expired".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so the resent code is still valid when submitted.
        System.clearProperty("backend.otp.ttl");
        View resend = otp.findViewById(R.id.txt_resend);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        // The resend link is hidden at first and shows after five minutes of main looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Counts the SMS log lines, then expects exactly one more after the resend.
        int sent = Files.readAllLines(Path.of(System.getProperty("backend.sms"))).size();
        resend.performClick();
        AppRun.waitFor(() -> resend.getVisibility() == View.INVISIBLE);
        assertEquals(sent + 1, Files.readAllLines(Path.of(System.getProperty("backend.sms"))).size());
        // sentOtp picks the newest code, the resent one, which completes registration.
        submit(otp, sentOtp("9822222222"));
        AppRun.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
    }

    @Test
    public void showsTheServersRefusals() throws Exception {
        // Registers a user directly with the device's own IMEI, rather than through Seed.user, so
        // the duplicate IMEI refusal can be reached.
        Seed.call("registration.aspx", "userId", "amit", "userName", "Amit", "mobile", "9811111111", "password", Seed.PASSWORD,
                "Acc_Usr_Id", Seed.ROOT, "IPAdd", "10.1.0.1", "imei", AppRun.IMEI);
        // Each refusal changes one thing: a taken mobile, then an unknown sponsor, then that user
        // as sponsor with the device on the user's address, then another address with the IMEI
        // still matching.
        assertEquals(app.getString(R.string.mobile_already_registered), refusal("Ravi", "9811111111", "secret1", Seed.ROOT));
        assertEquals(app.getString(R.string.invalid_sponsor), refusal("Ravi", "9822222222", "secret1", "U9999"));
        AppRun.setWifiAddress(10, 1, 0, 1);
        assertEquals(app.getString(R.string.similar_ip_address), refusal("Ravi", "9822222222", "secret1", "amit"));
        AppRun.setWifiAddress(10, 0, 0, 5);
        assertEquals(app.getString(R.string.duplicate_imei), refusal("Ravi", "9822222222", "secret1", "amit"));
    }
}
