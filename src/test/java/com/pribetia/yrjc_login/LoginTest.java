/*
 * Drives each login presenter against a server under Robolectric and checks what its listener
 * receives. A single Recorder is the view for every presenter: it turns each callback into a
 * string in an event list, and next() waits for the next string to arrive.
 * LoginConstants.API_TOKEN is static and shared by the presenters and the tests, so it is reset
 * before each test and then assigned by hand once an api token is fetched. Tests that need both
 * tokens call login() first and apiToken() second.
 */
package com.pribetia.yrjc_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribetia.yrjc_login.constants.LoginConstants;
import com.pribetia.yrjc_login.net.entity.CheckTokenEntity;
import com.pribetia.yrjc_login.net.entity.GetApiTokenEntity;
import com.pribetia.yrjc_login.net.entity.RefreshAccessTokenEntity;
import com.pribetia.yrjc_login.net.entity.RefreshApiTokenEntity;
import com.pribetia.yrjc_login.net.entity.RemoveTokenEntity;
import com.pribetia.yrjc_login.net.entity.UserInfoEntity;
import com.pribetia.yrjc_login.net.listener.ICheckTokenListener;
import com.pribetia.yrjc_login.net.listener.IGetApiTokenListener;
import com.pribetia.yrjc_login.net.listener.IGetUserInfoListener;
import com.pribetia.yrjc_login.net.listener.ILoginBztListener;
import com.pribetia.yrjc_login.net.listener.IRefreshAccessTokenListener;
import com.pribetia.yrjc_login.net.listener.IRefreshApiTokenListener;
import com.pribetia.yrjc_login.net.listener.IRemoveAccessTokenListener;
import com.pribetia.yrjc_login.net.presenter.CheckTokenPresenter;
import com.pribetia.yrjc_login.net.presenter.GetApiTokenPresenter;
import com.pribetia.yrjc_login.net.presenter.GetUserInfoPresenter;
import com.pribetia.yrjc_login.net.presenter.LoginBztPresenter;
import com.pribetia.yrjc_login.net.presenter.RefreshAccessTokenPresenter;
import com.pribetia.yrjc_login.net.presenter.RefreshApiTokenPresenter;
import com.pribetia.yrjc_login.net.presenter.RemoveAccessTokenPresenter;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;

import com.pribetia.yrjc_login.net.listener.LoginBztCallback;
import com.pribetia.yrjc_login.utils.YJClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Every presenter's listener at once: records "method value" in order. */
    static class Recorder implements ICheckTokenListener, IGetApiTokenListener, IGetUserInfoListener, ILoginBztListener,
            IRefreshAccessTokenListener, IRefreshApiTokenListener, IRemoveAccessTokenListener {
        /**
         * Copy-on-write, so the test thread can read sizes and items while listener callbacks
         * append to the list from whatever thread delivers them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Payload of the most recent success callback. Failure callbacks leave it untouched, so
         * after a failure it still holds an earlier success's payload.
         */
        Object entity;

        /**
         * Returns the first event added after the call begins, and fails the test if Wait.until
         * gives up. An event that landed before the call is never returned. Any events after the
         * first are skipped, because the next call starts counting from the size at that moment.
         */
        String next() {
            int seen = events.size();
            assertTrue(Wait.until(() -> events.size() > seen));
            return events.get(seen);
        }

        /**
         * Stores the payload before adding the event, so by the time next() sees the event, entity
         * already holds its payload.
         */
        private void ok(String method, Object e) {
            entity = e;
            events.add(method);
        }

        public void checkTokenSuccess(CheckTokenEntity e) { ok("checkTokenSuccess", e); }
        public void checkTokenFailed(String m) { events.add("checkTokenFailed " + m); }
        /**
         * Appends the token held at the moment the listener runs. With API_TOKEN reset to empty,
         * the event reads "getApiTokenSuccess " only if the token has not yet been stored when the
         * listener is called.
         */
        public void getApiTokenSuccess(GetApiTokenEntity e) { ok("getApiTokenSuccess " + LoginConstants.API_TOKEN, e); }
        public void getApiTokenFailed(String m) { events.add("getApiTokenFailed " + m); }
        public void getUserInfoSuccess(UserInfoEntity e) { ok("getUserInfoSuccess", e); }
        public void getUserInfoFailed(String m) { events.add("getUserInfoFailed " + m); }
        public void loginSuccess(String userInfo) { ok("loginSuccess", userInfo); }
        public void loginFailed(String m) { events.add("loginFailed " + m); }
        public void refreshAccessTokenSuccess(RefreshAccessTokenEntity e) { ok("refreshAccessTokenSuccess", e); }
        public void refreshAccessTokenFailed(String m) { events.add("refreshAccessTokenFailed " + m); }
        public void refreshTokenSuccess(RefreshApiTokenEntity e) { ok("refreshTokenSuccess", e); }
        public void refreshTokenFailed(String m) { events.add("refreshTokenFailed " + m); }
        public void removeAccessTokenSuccess(RemoveTokenEntity e) { ok("removeAccessTokenSuccess", e); }
        public void removeAccessTokenFailed(String m) { events.add("removeAccessTokenFailed " + m); }
    }

    private final Recorder view = new Recorder();

    @Before
    public void server() throws Exception {
        // API_TOKEN outlives a test, so each test starts from an empty token rather than one a
        // previous test fetched or refreshed.
        LoginConstants.API_TOKEN = "";
    }

    /**
     * Fetches an api token and returns it from the recorded entity without checking which event
     * arrived. Callers assign it to API_TOKEN themselves.
     */
    private String apiToken() {
        new GetApiTokenPresenter(view).getApiToken();
        view.next();
        return ((GetApiTokenEntity) view.entity).getData().getApiToken();
    }

    private String login() {
        new LoginBztPresenter(view).toLoginBzt("zhangsan", "zs-2024", "13800001001");
        assertEquals("loginSuccess", view.next());
        // The login payload is a JSON string; userId is checked and accessToken is returned from
        // it.
        JsonObject user = JsonParser.parseString((String) view.entity).getAsJsonObject();
        assertEquals("u1001", user.get("userId").getAsString());
        return user.get("accessToken").getAsString();
    }

    @Test
    public void getApiTokenStoresTheTokenOnlyAfterItsListenerRan() {
        new GetApiTokenPresenter(view).getApiToken();
        assertEquals("getApiTokenSuccess ", view.next());
        // Once the listener has run, the stored token matches the one in the response.
        assertEquals(((GetApiTokenEntity) view.entity).getData().getApiToken(), LoginConstants.API_TOKEN);
    }

    @Test
    public void aBztLoginGivesAnAccessTokenThatChecksAndReadsTheUser() {
        String accessToken = login();
        // Assigned here so the presenters called later in this test find a fetched api token in
        // the shared field.
        LoginConstants.API_TOKEN = apiToken();
        new CheckTokenPresenter(view).checkToken(accessToken);
        assertEquals("checkTokenSuccess", view.next());
        assertEquals("zhangsan", ((CheckTokenEntity) view.entity).getData().account);
        new GetUserInfoPresenter(view).getUserInfo(accessToken);
        assertEquals("getUserInfoSuccess", view.next());
        assertEquals("张老师", ((UserInfoEntity) view.entity).getData().name);

        // A wrong password is refused, and the refusal message is recorded after the method name.
        new LoginBztPresenter(view).toLoginBzt("zhangsan", "wrong", "13800001001");
        assertEquals("loginFailed 账号或密码错误", view.next());
    }

    @Test
    public void refreshedAndRemovedTokensAreRefusedWithTheServersRetDesc() {
        String accessToken = login();
        LoginConstants.API_TOKEN = apiToken();
        new RefreshAccessTokenPresenter(view).refreshAccessToken(accessToken);
        assertEquals("refreshAccessTokenSuccess", view.next());
        // Keeps the token the refresh returned, because the original token is checked next and
        // must be refused.
        String refreshed = ((RefreshAccessTokenEntity) view.entity).getData().accessToken;
        new CheckTokenPresenter(view).checkToken(accessToken);
        assertEquals("checkTokenFailed accessToken无效或已失效", view.next());

        // The refreshed token is removed as well, so neither token from this login is usable,
        // which the user-info call then shows.
        new RemoveAccessTokenPresenter(view).removeAccessToken(refreshed);
        assertEquals("removeAccessTokenSuccess", view.next());
        new GetUserInfoPresenter(view).getUserInfo(refreshed);
        assertEquals("getUserInfoFailed accessToken无效或已失效", view.next());
    }

    @Test
    public void aViewGoneBeforeItsAnswerIsLeftAlone() throws Exception {
        String accessToken = login();
        LoginConstants.API_TOKEN = apiToken();
        // StandInServer's log grows with each request it receives; its current size is the
        // baseline for detecting the check request.
        List<String> log = StandInServer.start().log;
        int requests = log.size();
        int events = view.events.size();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Swaps the default handler for one that collects exceptions from any thread. The finally
        // block restores it so later tests keep the original.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            CheckTokenPresenter presenter = new CheckTokenPresenter(view);
            presenter.checkToken(accessToken);
            // the view is collected while the check is on its way
            presenter.reference.clear();
            // Waits until the request has reached the server, allows 500 ms for the answer, then
            // runs everything posted to the main looper. Any delivery to the cleared view
            // therefore happens before the assertions run.
            assertTrue(Wait.until(() -> log.size() > requests));
            Thread.sleep(500);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No new event reached the recorder and nothing was thrown, so the answer for a cleared
        // view was dropped.
        assertEquals(events, view.events.size());
        assertTrue(uncaught.isEmpty());
    }

    @Test
    public void aRefreshedApiTokenReplacesTheOldOne() {
        String old = apiToken();
        LoginConstants.API_TOKEN = old;
        new RefreshApiTokenPresenter(view).refreshToken();
        assertEquals("refreshTokenSuccess", view.next());
        new CheckTokenPresenter(view).checkToken("any");
        // The expected refusal concerns the api token, not the arbitrary access token "any".
        assertEquals("checkTokenFailed apiToken无效", view.next());
        // Ensures the replaced token was a real one, so the refusal above is not caused by an
        // empty token.
        assertNotEquals("", old);
    }

    @Test
    public void theClientSwitchSignsInWithAValidTokenAndRefusesABadOne() {
        String accessToken = login();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new CopyOnWriteArrayList<>();
        // Records the callback sequence. A success reads "start", then "true " followed by JSON,
        // then "end".
        LoginBztCallback callback = new LoginBztCallback() {
            public void loginStart() { results.add("start"); }
            public void loginEnd() { results.add("end"); }
            public void loginResult(boolean isSuccess, String message) { results.add(isSuccess + " " + message); }
        };
        YJClient.getInstance().toLoginBzt(activity, accessToken, callback);
        assertTrue(Wait.until(() -> results.contains("end")));
        assertEquals("start", results.get(0));
        // The message is passed as the assertion text, so a failure shows what actually arrived.
        assertTrue(results.get(1), results.get(1).startsWith("true {"));
        // substring(5) drops the five characters of "true ", leaving the user JSON whose account
        // field is checked.
        assertEquals("zhangsan", JsonParser.parseString(results.get(1).substring(5)).getAsJsonObject().get("account").getAsString());

        results.clear();
        // A token the server never issued yields a false result carrying the server's message; the
        // callback is reused after clearing the list.
        YJClient.getInstance().toLoginBzt(activity, "not-issued", callback);
        assertTrue(Wait.until(() -> results.contains("end")));
        assertEquals("false accessToken无效或已失效", results.get(1));

        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow to confirm its data is the given URI string.
        YJClient.getInstance().enterApp(activity, "yjclient://home");
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("yjclient://home", opened.getDataString());
    }
}
