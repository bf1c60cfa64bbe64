/*
 * Checks NimChatInitManager against the chat SDK: logging in with a JSON account, removing a
 * recent session with its history, and how failed logins are reported. setUp registers listeners
 * that append each recent-contacts JSON and each login failure or exception to lists, which the
 * tests poll with Wait.until because the results arrive through callbacks.
 */
package app.nim.chat.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class NimChatInitManagerTest {

    private final NimChatInitManager manager = NimChatInitManager.getInstance();
    /**
     * Copy-on-write lists let listener callbacks append while the test thread reads.
     */
    private final List<String> lists = new CopyOnWriteArrayList<>();
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.registerRecentContactListener(new NimChatInitManager.RecentContactListener() {
            @Override
            public void onUnreadCountChanged(int unreadCount) {
            }

            @Override
            public void onRecentContactsChanged(String json) {
                lists.add(json);
            }
        });
        manager.registerLoginListener(new NimChatInitManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int code) {
                failures.add("failed " + code);
            }

            @Override
            public void onStatusChanged(String statusCode) {
            }

            @Override
            public void onException(Throwable e) {
                failures.add("exception " + e);
            }
        });
    }

    /**
     * Parses the newest contacts JSON and returns its conversations array; with no list yet, get
     * throws, so callers first wait for one.
     */
    private JsonArray latestList() {
        return JsonParser.parseString(lists.get(lists.size() - 1)).getAsJsonObject().getAsJsonArray("conversations");
    }

    private boolean listHas(String contact) {
        for (JsonElement c : latestList()) {
            if (contact.equals(c.getAsJsonObject().get("contactId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void removeChatDeletesTheContactAndItsHistory() {
        manager.loginWithJson(activity, "{\"id\":\"u1001\",\"token\":\"sso-1001\"}");
        // Login counts as done once the UI kit reports the account and at least one list has
        // arrived for latestList to parse.
        assertTrue(Wait.until(() -> "u1001".equals(NimUIKit.getAccount()) && !lists.isEmpty()));
        NIMClient.getService(MsgService.class).sendMessage("u2001", "明天交作业");
        assertTrue(Wait.until(() -> listHas("u2001")));

        manager.deleteRecentSession("{\"userId\":\"u2001\"}");
        assertTrue(Wait.until(() -> !listHas("u2001")));
        // Removing the session also clears its stored messages.
        assertTrue(NIMClient.getService(MsgService.class).readSession("u2001").isEmpty());
        // Logging in again and waiting for a list newer than those already seen shows the removal
        // lasts beyond the last reported list.
        manager.loginWithJson(activity, "{\"id\":\"u1001\",\"token\":\"sso-1001\"}");
        int seen = lists.size();
        assertTrue(Wait.until(() -> lists.size() > seen));
        assertFalse(listHas("u2001"));
    }

    @Test
    public void anUnknownUserAndAnEmptyIdAreReportedAsFailures() {
        manager.loginWithJson(activity, "{\"id\":\"u9999\",\"token\":\"sso-9999\"}");
        assertTrue(Wait.until(() -> !failures.isEmpty()));
        // An unknown account comes through onLoginFailed with code 200, not through onException.
        assertEquals("failed 200", failures.get(0));

        manager.loginWithJson(activity, "{\"id\":\"\",\"token\":\"sso-1001\"}");
        assertTrue(Wait.until(() -> failures.size() > 1));
        // An empty id also ends in onLoginFailed, with code 404; failures accumulate, so the
        // second one is at index 1.
        assertEquals("failed 404", failures.get(1));
    }
}
