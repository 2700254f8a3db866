/*
 * Robolectric tests that drive the splash, registration and login screens against an HTTPS
 * AppServer, started once for the class on port 50000. They check which activity each screen
 * starts, the toast texts, the saved preferences and the static globals in F. The server's
 * in-memory codes and accounts persist across tests, so each test uses its own mobile number to
 * avoid an "already registered" reply. Helpers idle the main looper so that posted work and
 * network replies get handled.
 */
package com.example.achc.achcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import appserver.AppServer;
import com.example.achc.achcapp.Activity.CreateActivity;
import com.example.achc.achcapp.Activity.FlashActivity;
import com.example.achc.achcapp.Activity.HomeActivity;
import com.example.achc.achcapp.Activity.loginPageActivity;
import com.example.achc.achcapp.utils.F;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Milliseconds in a day, 86,400,000, used to age the saved lastlogintime.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Version 7 with an apk address and notes; versionQueryFillsServerVersion expects exactly
        // these three values back in F.
        server = new AppServer(7, "https://app-server.example:50000/app-7.apk", "Bug fixes");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * F's fields are static and outlive each test. The version fields go back to 0, which
     * versionQueryFillsServerVersion waits to see change. level goes back to 2, which the
     * recent-login test expects to become 1.
     */
    @Before
    public void resetGlobals() {
        F.clientVersion = 0;
        F.serverVersion = 0;
        F.level = 2;
    }

    private static SharedPreferences account() {
        // Mode 0 is Context.MODE_PRIVATE; this is the "AccountInfo" file in which the launch tests
        // seed and read the login state.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AccountInfo", 0);
    }

    private static String launch() {
        // setupActivity runs create, start and resume. Idling two simulated seconds runs any work
        // posted with a delay up to that long, after which the splash must have started the next
        // screen and be finishing.
        FlashActivity flash = Robolectric.setupActivity(FlashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(flash.isFinishing());
        return opened(flash);
    }

    private static String opened(Activity activity) {
        // getNextStartedActivity removes and returns the oldest recorded start intent. It gives
        // null when nothing was started, and then this line throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, and stops early once done holds.
        // Between checks it runs main-looper tasks, so replies posted back from another thread get
        // handled. Running out of tries returns silently and leaves the caller's assertion to
        // fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String awaitToast(int shownBefore) throws InterruptedException {
        // shownBefore is how many toasts this test has already produced. The helper waits for one
        // more and returns the newest text; for example, 2 after the two warning toasts in
        // codeRequestChecksPhoneThenCountsDown.
        await(() -> ShadowToast.shownToastCount() > shownBefore);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void launchWithNothingSavedOpensLoginPage() {
        assertEquals(loginPageActivity.class.getName(), launch());
        // resetGlobals set clientVersion to 0, so 1 here must come from the launch.
        assertEquals(Integer.valueOf(1), F.clientVersion);
    }

    @Test
    public void launchWithRecentLoginOpensHomeAndRestampsLogin() {
        // One day old. The expired case below uses eight days, so the app's cutoff is expected
        // somewhere in between.
        long lastLogin = System.currentTimeMillis() - DAY;
        // commit() writes synchronously, so the values are saved before the splash reads them.
        account().edit().putString("isLogin", "true").putString("lastlogintime", "" + lastLogin)
                .putString("token", "t1").commit();
        assertEquals(HomeActivity.class.getName(), launch());
        // The launch must save a newer lastlogintime than the one-day-old value.
        assertTrue(Long.parseLong(account().getString("lastlogintime", "")) > lastLogin);
        assertEquals(Integer.valueOf(1), F.level);
        assertEquals("t1", F.token);
    }

    @Test
    public void launchWithExpiredLoginOpensLoginPageAndClearsToken() {
        account().edit().putString("isLogin", "true").putString("token", "t1")
                .putString("lastlogintime", "" + (System.currentTimeMillis() - 8 * DAY)).commit();
        assertEquals(loginPageActivity.class.getName(), launch());
        // resetGlobals does not touch F.token, so this checks that the launch itself leaves it
        // empty rather than keeping an earlier value.
        assertEquals("", F.token);
    }

    @Test
    public void versionQueryFillsServerVersion() throws InterruptedException {
        Robolectric.setupActivity(FlashActivity.class);
        // The version reply arrives asynchronously; await idles the looper until serverVersion
        // leaves the 0 set in resetGlobals.
        await(() -> F.serverVersion != 0);
        assertEquals(Integer.valueOf(7), F.serverVersion);
        assertEquals("https://app-server.example:50000/app-7.apk", F.updateAppapkUrl);
        assertEquals("Bug fixes", F.updateAppContent);
    }

    @Test
    public void codeRequestChecksPhoneThenCountsDown() throws InterruptedException {
        CreateActivity create = Robolectric.setupActivity(CreateActivity.class);
        Button getCode = (Button) create.findViewById(R.id.et_getyam);
        getCode.performClick();
        // With an empty phone field the warning toast must already show, without waiting.
        assertEquals(create.getString(R.string.ct_warning1), ShadowToast.getTextOfLatestToast());
        // Ten digits, expected to draw ct_warning2; the eleven-digit number below passes the
        // check.
        type(create, R.id.et_phone, "1380000000");
        getCode.performClick();
        assertEquals(create.getString(R.string.ct_warning2), ShadowToast.getTextOfLatestToast());

        type(create, R.id.et_phone, "13800000001");
        getCode.performClick();
        // Two warning toasts were already shown, so this waits for the third, the server's
        // message.
        assertEquals("The code has been sent to 13800000001", awaitToast(2));
        // One more idle runs the UI work posted after the reply, which disables the button and
        // shows 60s.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());
        // Sixty simulated seconds of countdown must bring the button back, enabled and with its
        // normal label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals(create.getString(R.string.ct_warning4), getCode.getText().toString());
    }

    @Test
    public void registerNeedsAllFieldsAndTheSentCode() throws InterruptedException {
        CreateActivity create = Robolectric.setupActivity(CreateActivity.class);
        // With every field empty, register must show ct_warning3 at once.
        create.findViewById(R.id.et_rigster).performClick();
        assertEquals(create.getString(R.string.ct_warning3), ShadowToast.getTextOfLatestToast());

        type(create, R.id.et_phone, "13800000002");
        type(create, R.id.et_npwd, "secret");
        type(create, R.id.et_rnpwd, "secret");
        type(create, R.id.et_username, "J042");
        // Requests a code so that the server stores one for this mobile; awaitToast(1) waits past
        // the earlier ct_warning3 toast.
        create.findViewById(R.id.et_getyam).performClick();
        awaitToast(1);
        type(create, R.id.et_yzm, "wrong");
        create.findViewById(R.id.et_rigster).performClick();
        // A wrong code must be rejected by the server's reply, and the screen must stay open.
        assertEquals("Wrong verification code", awaitToast(2));
        assertFalse(create.isFinishing());

        // codes is the server's public map of the last code per mobile, so the test can type the
        // real code.
        type(create, R.id.et_yzm, server.codes.get("13800000002"));
        // A mismatched repeat password must draw ct_warning5 immediately, before any request.
        type(create, R.id.et_rnpwd, "secrets");
        create.findViewById(R.id.et_rigster).performClick();
        assertEquals(create.getString(R.string.ct_warning5), ShadowToast.getTextOfLatestToast());
        type(create, R.id.et_rnpwd, "secret");
        create.findViewById(R.id.et_rigster).performClick();
        // Four toasts came before this one: ct_warning3, the sent message, the wrong-code reply
        // and ct_warning5. So this waits for the fifth.
        assertEquals("Registered 13800000002", awaitToast(4));
        // A successful registration must open the login page and finish this screen.
        assertEquals(loginPageActivity.class.getName(), opened(create));
        assertTrue(create.isFinishing());
    }

    @Test
    public void codeRequestWithoutServerShowsNetworkWarning() throws Exception {
        // With no server listening the request fails, and the ty_warning1 network toast must be
        // the first toast. The finally block restarts the server so that later tests still reach
        // it.
        server.stop();
        try {
            CreateActivity create = Robolectric.setupActivity(CreateActivity.class);
            type(create, R.id.et_phone, "13800000003");
            create.findViewById(R.id.et_getyam).performClick();
            assertEquals(create.getString(R.string.ty_warning1), awaitToast(0));
        } finally {
            server.start();
        }
    }

    @Test
    public void backOpensLoginPageAndScreenStays() {
        CreateActivity create = Robolectric.setupActivity(CreateActivity.class);
        // Back must start the login page without finishing this screen, unlike a successful
        // registration.
        create.findViewById(R.id.back).performClick();
        assertEquals(loginPageActivity.class.getName(), opened(create));
        assertFalse(create.isFinishing());
    }

    @Test
    public void toolbarShowsTitleAndBackImage() {
        CreateActivity create = Robolectric.setupActivity(CreateActivity.class);
        assertNotNull(create.getSupportActionBar());
        assertEquals(create.getString(R.string.toolbartitle_3),
                ((TextView) create.findViewById(R.id.toolbarTitle)).getText().toString());
        ImageButton back = (ImageButton) create.findViewById(R.id.back);
        // getCreatedFromResId tells which resource the back button's drawable was loaded from.
        assertEquals(R.mipmap.back100, shadowOf(back.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginPageOpensRegistration() {
        // The page's content view is its single button, reached below as child 0 of
        // android.R.id.content and clicked.
        loginPageActivity login = Robolectric.setupActivity(loginPageActivity.class);
        ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(CreateActivity.class.getName(), opened(login));
    }
}
