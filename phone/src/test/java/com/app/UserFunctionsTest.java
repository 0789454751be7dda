/*
 * Drives UserFunctions and JSONParser against the stub server, then checks the server state
 * through direct posts to get_register.php. The answer helper turns each callback-style call into
 * a plain return value by waiting until the listener has fired. The first test chains
 * registration, an invitation, a token update and an unsubscribe for one user id, so each step
 * depends on the server state the earlier steps left. The second test checks the null handed on
 * for an unparsable body and for a failed connection.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.app.librairy.JSONParser;
import com.app.librairy.UserFunctions;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls no screen makes yet, and what the parser hands on when a call fails. */
@RunWith(RobolectricTestRunner.class)
public class UserFunctionsTest extends AppTestSupport {

    private static JSONObject answer(java.util.function.Consumer<JSONParser.Listener> call) throws Exception {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // A separate flag is needed because null is a legitimate answer, and waiting on the
        // reference alone would never end for a failed call.
        boolean[] answered = {false};
        call.accept(json -> {
            answer.set(json);
            answered[0] = true;
        });
        waitUntil(() -> answered[0]);
        return answer.get();
    }

    @Test
    public void registerUpdateTokenAndUnsubscribeReachTheServer() throws Exception {
        UserFunctions functions = new UserFunctions();
        assertNotNull(answer(l -> functions.sendDataToPhpServer("u-reg", "Régis", "regis@example.org", "pw", "device-1", "token-1", "1234", l)));
        // The server now knows the email: an invitation to it reaches the new user.
        post("tag", "SendNewgroupe", "uid", "u-reg-owner", "groupe", "Atelier");
        post("tag", "Send_inviteUsers", "uid", "u-reg-owner", "groupName", "Atelier", "email", "regis@example.org");
        // A count of one pending invitation proves that the registration stored the email the
        // invite was sent to.
        assertEquals("1", post("tag", "MygetInviteTv", "uid", "u-reg").getJSONArray("information").getString(0));

        assertNotNull(answer(l -> functions.updateNewToken("u-reg", "token-2", l)).getJSONArray("information").getString(0));

        post("tag", "SendNewgroupe", "uid", "u-reg", "groupe", "Mon groupe");
        assertNotNull(answer(l -> functions.sendUnsubscribeRequest("u-reg", Arrays.asList("trop cher", "autre"), "merci", l)));
        assertEquals("0", post("tag", "MyGroupe", "uid", "u-reg").getJSONArray("nb_groupe").getString(0));
        assertEquals("0", post("tag", "MygetInviteTv", "uid", "u-reg").getJSONArray("information").getString(0));
    }

    @Test
    public void aFailedCallHandsOnNull() throws Exception {
        JSONParser parser = new JSONParser();
        // Not JSON: the stub serves the power image there.
        assertEquals(null, answer(l -> parser.getJSONFromUrl(System.getProperty("tv.server.url") + "/power/on.png", Collections.emptyMap(), l)));
        // Port 1 on loopback is used so that the connection itself fails, which exercises the
        // failure path rather than an unreadable body.
        assertEquals(null, answer(l -> parser.getJSONFromUrl("http://127.0.0.1:1/get_register.php", Collections.emptyMap(), l)));
    }
}
