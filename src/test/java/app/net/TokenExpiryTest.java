package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.priberio.lxwparent.model.GestureModel;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.net.http.TokenInvalidException;
import com.priberio.lxwparent.view.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.user.ApiUrls;
import standin.Account;
import standin.StandInTest;

/** A request through the app's whole network stack; an answer of code -1 (token expired) leads to the login screen. */
public class TokenExpiryTest extends StandInTest {

    @After
    public void clearFlag() {
        ApiUrls.logEnabled = false;
    }

    @Test
    public void expiredTokenOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = logIn(newAccount("13800000001", "secret1", "13800000001"));
        AtomicReference<ResultBean<GestureModel>> answer = new AtomicReference<>();
        ApiRequests.getGesture(new CustomObserver<ResultBean<GestureModel>>(app) {
            @Override
            public void onNext(ResultBean<GestureModel> result) {
                answer.set(result);
            }
        });
        waitFor("the gesture answer", () -> answer.get() != null);
        assertEquals(0, answer.get().getCode());
        while (shadowOf(app).getNextStartedActivity() != null) { /* drop what the start opened */ }

        // a new token is issued elsewhere: the app's one has expired, the answer is code -1
        synchronized (server) {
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
        assertTrue(ApiUrls.logEnabled);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("toast", 0));
    }
}
