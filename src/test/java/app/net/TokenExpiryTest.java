package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.priberio.lxwparent.model.GestureModel;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.TypeAppBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.net.http.TokenInvalidException;
import com.priberio.lxwparent.view.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.cache.CacheManager;

import app.user.ApiUrls;
import app.user.AppSession;
import app.util2.DataCodec;
import standin.Account;
import standin.StandInTest;

/** Requests through the app's whole network stack: an answer of code -1 (token expired) leads to the login screen;
 *  a cached list answers any caller, and a cached entry that no longer reads gives way to the server's answer. */
public class TokenExpiryTest extends StandInTest {

    @After
    public void clearFlag() {
        ApiUrls.tokenInvalid = false;
    }

    @Test
    public void expiredTokenOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // logIn returns the account, so the token can be replaced later in this test.
        Account account = logIn(newAccount("13800000001", "secret1", "13800000001"));
        // An AtomicReference gives the anonymous observer a final holder to set, and the polling
        // thread sees the write.
        AtomicReference<ResultBean<GestureModel>> answer = new AtomicReference<>();
        ApiRequests.getGesture(new CustomObserver<ResultBean<GestureModel>>(app) {
            @Override
            public void onNext(ResultBean<GestureModel> result) {
                answer.set(result);
            }
        });
        // waitFor polls until the callback has run, because the answer arrives asynchronously.
        waitFor("the gesture answer", () -> answer.get() != null);
        assertEquals(0, answer.get().getCode());
        // The empty loop drains every start recorded so far, so the check further down sees only
        // what the token error causes.
        while (shadowOf(app).getNextStartedActivity() != null) { /* drop what the start opened */ }

        // a new token is issued elsewhere: the app's one has expired, the answer is code -1
        synchronized (server) {
            // The state changes while the test holds server's monitor, so any code that also locks
            // on server sees the change as a whole.
            server.state.issueToken(account);
        }
        AtomicReference<Throwable> error = new AtomicReference<>();
        ApiRequests.getGesture(new CustomObserver<ResultBean<GestureModel>>(app) {
            @Override
            public void onError(Throwable e) {
                error.set(e);
            }
        });
        waitFor("the token error", () -> error.get() != null);
        assertTrue(error.get() instanceof TokenInvalidException);
        // The flag stays set after the error; the @After method clears it for the next test.
        assertTrue(ApiUrls.tokenInvalid);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check, as well as a wrong value.
        assertEquals(1, login.getIntExtra("toast", 0));
    }

    @Test
    public void cachedListsAnswerAnyCallerAndAStaleEntryGivesWay() {
        Application application = RuntimeEnvironment.getApplication();
        Account account = newAccount("13800000002", "secret2", "13800000002");
        bindChild(account);
        logIn(account);
        // The request is encoded the same way as the answers, and it carries the logged-in token
        // and the session's device id.
        String request = DataCodec.encodeData("{\"token\":\"" + account.token + "\",\"did\":\""
                + AppSession.getInstance().getDeviceId() + "\"}");
        for (String cached : new String[]{null, DataCodec.encodeData("{\"code\":0,\"data\":{\"classify\":\"old\"}}")}) {
            // app.net.ApiUrls is written out in full because the imported ApiUrls is
            // app.user.ApiUrls, the class that holds tokenInvalid.
            CacheManager.getInstance().put(app.net.ApiUrls.groupApkInfoUrl, cached);
            AtomicReference<ResultBean<List<TypeAppBean>>> answer = new AtomicReference<>();
            AtomicReference<Throwable> error = new AtomicReference<>();
            ApiRequests.getGroupApps(request, new CustomObserver<ResultBean<List<TypeAppBean>>>(application) {
                @Override
                public void onNext(ResultBean<List<TypeAppBean>> result) {
                    answer.set(result);
                }

                @Override
                public void onError(Throwable e) {
                    error.set(e);
                }
            });
            waitFor("the types", () -> answer.get() != null || error.get() != null);
            // A cache entry that cannot be read must not reach the observer as an error.
            assertNull(error.get());
            assertEquals(0, answer.get().getCode());
            // A non-empty list rules out the cached entry, whose data is an object, so this
            // round's answer comes from the server.
            assertTrue(answer.get().getData().size() > 0);
        }
    }
}
