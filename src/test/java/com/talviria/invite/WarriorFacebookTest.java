/*
 * Tests Facebook login and invites through GameActivity. Each SDK call starts a screen for a
 * result, and screenAnswers takes that started intent and feeds a result code and extras back to
 * WarriorGame.onActivityResult. Recommender reads and deletes go to GraphApiServer, started once
 * for the class. Their answers may come on other threads, so they are collected in blocking queues
 * with time limits. Invites sent by one user are read back after logging in as the recipient.
 */
package com.talviria.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphApiServer;
import com.talviria.GameActivity;
import com.talviria.common.WarriorLoginType;
import com.talviria.core.WarriorGame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WarriorFacebookTest {
    private GameActivity act;
    private WarriorGame game;
    private WarriorFacebookInvite invite;
    /**
     * Invite answers in call order, checked as one list at the end of the invite test.
     */
    private final List<String> inviteAnswers = new ArrayList<>();

    @BeforeClass
    public static void startGraphApi() throws Exception {
        GraphApiServer.start();
    }

    @Before
    public void setUp() throws Exception {
        act = GameActivity.startWithFreshSdk();
        game = WarriorGame.getInstance();
        invite = WarriorFacebookInvite.getInstance();
    }

    /** Facebook's screen, started by the SDK for a result, answers through the game's onActivityResult. */
    private void screenAnswers(int resultCode, Intent data) {
        // Takes the oldest screen started for a result and not yet answered. If none was started,
        // started is null and the test fails, so each call must follow exactly one start.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // Robolectric matches the intent to its request code and calls
        // GameActivity.onActivityResult, which forwards to WarriorGame.
        shadowOf(act).receiveResult(started.intent, resultCode, data);
    }

    private String login(int resultCode, Intent data) {
        GameActivity.LoginAnswer login = new GameActivity.LoginAnswer();
        // The answer comes only once the screen answers, so login.answer is read after
        // screenAnswers.
        game.login(act, WarriorLoginType.Facebook, login);
        screenAnswers(resultCode, data);
        return login.answer;
    }

    private void loginAs(String userId) {
        // The "user_id" extra becomes the logged-in user id.
        assertEquals("success:" + userId, login(Activity.RESULT_OK, new Intent().putExtra("user_id", userId)));
    }

    private void invite(int resultCode, String... recipients) {
        invite.invite(act, "Play with me", Collections.singletonMap("inviter", "alice"), new InviteCallback() {
            @Override
            public void onSuccess() {
                inviteAnswers.add("success");
            }

            @Override
            public void onCancel() {
                inviteAnswers.add("cancel");
            }

            @Override
            public void onFailed() {
                inviteAnswers.add("failed");
            }
        });
        // With no recipients no screen is answered: the call is expected to answer without one, as
        // an invite before login does.
        if (recipients.length > 0) {
            // putStringArrayListExtra takes an ArrayList, hence the copy.
            ArrayList<String> chosen = new ArrayList<>(List.of(recipients));
            screenAnswers(resultCode, new Intent().putStringArrayListExtra("recipients", chosen));
        }
    }

    private GetRecommenderResult getRecommenders() throws InterruptedException {
        // Waits up to 15 s; on timeout it returns null and the caller's read of result fails.
        return askRecommenders().poll(15, TimeUnit.SECONDS);
    }

    private BlockingQueue<GetRecommenderResult> askRecommenders() {
        // Each query gets its own queue, so two queries running at once cannot take each other's
        // answer.
        BlockingQueue<GetRecommenderResult> answers = new LinkedBlockingQueue<>();
        invite.getRecommenders(new GetRecommenderCallback<GetRecommenderResult>() {
            @Override
            public void onSuccess(GetRecommenderResult result) {
                answers.add(result);
            }

            @Override
            public void onFailed(GetRecommenderResult result) {
                answers.add(result);
            }
        });
        return answers;
    }

    @Test
    public void facebookLoginAnswersThroughOnActivityResult() {
        // A canceled screen gives "cancel"; RESULT_OK with an "error" extra gives
        // "failed:<message>". Neither one logs in.
        assertEquals("cancel", login(Activity.RESULT_CANCELED, null));
        assertEquals("failed:network is down", login(Activity.RESULT_OK, new Intent().putExtra("error", "network is down")));
        assertFalse(game.isLogged(WarriorLoginType.Facebook));
        assertEquals("", game.getLoginUserId(act, WarriorLoginType.Facebook));

        loginAs("10001");
        assertTrue(game.isLogged(WarriorLoginType.Facebook));
        assertEquals("10001", game.getLoginUserId(act, WarriorLoginType.Facebook));
    }

    @Test
    public void inviteNeedsFacebookLoginThenAnswersThroughTheDialog() {
        // Not logged in: the invite fails at once and no dialog is started.
        invite(Activity.RESULT_OK);
        loginAs("10001");
        invite(Activity.RESULT_OK, "20002");
        // A later login makes a new callback manager: the dialog answers through it.
        loginAs("10001");
        invite(Activity.RESULT_CANCELED, "20002");
        // A game may invite without a callback.
        invite.invite(act, "Play with me", Collections.singletonMap("inviter", "alice"), null);
        screenAnswers(Activity.RESULT_OK, new Intent().putStringArrayListExtra("recipients", new ArrayList<>(List.of("20002"))));
        assertEquals(List.of("failed", "success", "cancel"), inviteAnswers);
    }

    @Test
    public void getRecommendersReadsTheInvitesSentToTheUser() throws Exception {
        // Before any login the query answers with result false.
        assertFalse(getRecommenders().result);

        loginAs("10001");
        // User 10001 invites 30003 with data {"inviter": "alice"}; logging in as 30003 lets the
        // query find that invite.
        invite(Activity.RESULT_OK, "30003");
        loginAs("30003");
        // Two queries at once: each gets its own answer.
        BlockingQueue<GetRecommenderResult> first = askRecommenders();
        BlockingQueue<GetRecommenderResult> second = askRecommenders();
        for (BlockingQueue<GetRecommenderResult> answers : List.of(first, second)) {
            GetRecommenderResult result = answers.poll(15, TimeUnit.SECONDS);
            assertTrue(result.result);
            // Each invite's data map comes back as its JSON text.
            assertEquals(List.of("{\"inviter\":\"alice\"}"), result.recommenders);
        }
    }

    @Test
    public void deleteRecommendersDataDeletesTheReadInvites() throws Exception {
        loginAs("10001");
        invite(Activity.RESULT_OK, "40004");
        loginAs("40004");
        // One invite is readable before the delete, so an empty list later shows that it was
        // deleted.
        assertEquals(1, getRecommenders().recommenders.size());

        invite.deleteRecommendersData();
        // The deletes run on threads of their own: read again, a little later each time, until
        // they are done.
        GetRecommenderResult after;
        // At most 50 reads, each after 100 ms, so the test waits at least 5 s plus the reads' own
        // time before it gives up.
        int reads = 0;
        do {
            Thread.sleep(100);
            after = getRecommenders();
        } while (!after.recommenders.isEmpty() && ++reads < 50);
        assertEquals(List.of(), after.recommenders);
    }
}
