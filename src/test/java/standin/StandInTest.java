package standin;


import android.content.Context;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.google.gson.Gson;
import com.priberio.lxwparent.model.UserBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import app.net.HttpClientProviderImpl;
import app.user.ApiUrls;
import app.user.TokenStore;
import app.util2.ClickThrottle;
import app.util2.DidManager;
import app.util2.PrefsUtils;

/**
 * Base of the tests that run the app against the backend stand-in: one stand-in per JVM (class loader),
 * started before the app's Application (so {@code lxw.server} points the app at it); its state is reset
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static BackendStandIn server;

    @BeforeClass
    public static void startStandIn() {
        server = BackendStandIn.get();
    }

    @Before
    public void resetStandIn() throws Exception {
        server.reset();
        // each test is a fresh start of the app: the statics a new process would have
        ApiUrls.tokenInvalid = false;
        ClickThrottle.lastTapTime = 0;
        ClickThrottle.lastTapId = -1;
        // and an event bus without the subscribers of the last test's screens
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the content provider a device creates as the app starts (Robolectric creates it on first use only)
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(UtilsFileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(app.getPackageName() + ".utilcode.fileprovider", 0));
        ShadowMediaPlayer.setMediaInfoProvider(StandInTest::mediaInfo);
    }

    /** AMR-NB payload bytes by frame type (-1: no such type). */
    private static final int[] AMR_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, -1, -1, -1, -1, -1, -1, 0};

    /** The player (Robolectric's) takes what the address serves, as a device's would: AMR frames (20 ms each) play
     *  for their length; anything else is prepared but fails to decode at once (onError, as the app handles it). */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        byte[] b;
        try {
            Field address = DataSource.class.getDeclaredField("dataSource");
            address.setAccessible(true);
            try (InputStream in = new URL((String) address.get(source)).openStream()) {
                b = in.readAllBytes();
            }
        } catch (Exception e) {
            b = new byte[0];
        }
        int frames = 0;
        int i = 6;
        boolean amr = b.length > i && new String(b, 0, i, java.nio.charset.StandardCharsets.US_ASCII).equals("#!AMR\n");
        while (amr && i < b.length) {
            int size = AMR_FRAME[(b[i] >> 3) & 0xF];
            amr = size >= 0 && i + 1 + size <= b.length;
            i += 1 + size;
            frames++;
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(amr ? frames * 20 : 1000, 0);
        if (!amr) info.scheduleErrorAtOffset(1, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_MALFORMED);
        return info;
    }

    /** The app's calls end with the test (a new process has none left over): a late answer to the old token would
     *  otherwise reach the next test's app as "token invalid". */
    @After
    public void endCalls() throws Exception {
        Retrofit retrofit = HttpClientProviderImpl.retrofit;
        if (retrofit == null) return;
        Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        calls.cancelAll();
        long end = System.currentTimeMillis() + 5_000;
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        Thread.sleep(50);
    }

    /** A new account on the stand-in: password "" = none (SMS/WeChat registration), phone "" = none. */
    protected static Account newAccount(String userName, String password, String phone) {
        synchronized (server) {
            Account a = server.state.create(userName);
            a.password = password;
            a.phone = phone;
            a.regType = password.isEmpty() ? 1 : 0;
            return a;
        }
    }

    /** Binds the child's phone (child-phone.json) to the account. */
    protected static Child bindChild(Account account) {
        synchronized (server) {
            return server.state.bind(account);
        }
    }

    /** Logs the account in as the app's password login does (onboarding seen, token saved, child selected):
     *  a token is issued on the stand-in; LaunchActivity then goes on to the gesture check and the main screen. */
    protected static Account logIn(Account account) {
        UserBean user;
        synchronized (server) {
            server.state.issueToken(account);
            user = new Gson().fromJson(account.toJson().toString(), UserBean.class);
        }
        Context c = RuntimeEnvironment.getApplication();
        PrefsUtils.putBoolean(c, "navigation", true);
        DidManager.selectDid(c, user.getLinkDids());
        TokenStore.getInstance(c).saveToken(user.getToken());
        PrefsUtils.putInt(c, "logintype", 0);
        PrefsUtils.putString(c, "username", account.userName);
        return account;
    }

    /** Idles the main looper (with short sleeps for the network threads) until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long wallEnd = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > wallEnd) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError("waiting for " + what, e);
        }
    }
}
