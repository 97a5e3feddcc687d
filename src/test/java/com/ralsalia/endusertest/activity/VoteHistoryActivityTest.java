/*
 * Tests the screen that lists stored quick votes not yet sent and submits answers to them. store()
 * writes a vote row with a type, a question named after its id and a JSON option list. page()
 * returns the view of the fragment currently in layout_content, which changes as each vote is
 * answered. setUp saves a user and empties the vote table, and tearDown empties it again so rows
 * never carry into the next test.
 */
package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.stub.server.AppServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VoteHistoryActivityTest {

    /**
     * Five scale options with ids 11 to 15, only the two ends named; the fifth radio child sends
     * id 15.
     */
    private static final String SCALE = "[{\"id\":11,\"name\":\"Bad\"},{\"id\":12},{\"id\":13},{\"id\":14},"
            + "{\"id\":15,\"name\":\"Good\"}]";
    /**
     * Two button options, Yes with id 1 and No with id 2.
     */
    private static final String BUTTONS = "[{\"id\":1,\"name\":\"Yes\"},{\"id\":2,\"name\":\"No\"}]";

    private Context context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
        context = AppHost.context();
        SharedPreferenceUtil.saveUser(context, "ann@example.com", "secret", "EU");
        QuickVoteDBManager.deleteAll(context);
    }

    @After
    public void tearDown() {
        QuickVoteDBManager.deleteAll(context);
    }

    private void store(int type, int questionId, String options) {
        QuickVote vote = new QuickVote();
        vote.setType(type);
        vote.setQuestion_id(questionId);
        vote.setQuestion("Question " + questionId);
        vote.setOptionStr(options);
        QuickVoteDBManager.insert(context, vote);
    }

    private View page(VoteHistoryActivity history) {
        return history.getSupportFragmentManager().findFragmentById(R.id.layout_content).getView();
    }

    @Test
    public void categoryBannerOpensTheHistoryWhereStoredVotesAreAnswered() throws Exception {
        store(1, 61, SCALE);
        store(2, 62, BUTTONS);
        // Counting the server's votes first lets the assertions index only the two sent here.
        int before = server.getVotes().size();
        CategoryActivity category = AppHost.launch(new Intent(context, CategoryActivity.class));
        assertEquals(View.VISIBLE, category.findViewById(R.id.layout_notify).getVisibility());
        assertEquals("You have 2 unanswered quick votes",
                ((TextView) category.findViewById(R.id.txt_notify_msg)).getText().toString());
        category.findViewById(R.id.btn_notify_ok).performClick();

        VoteHistoryActivity history = AppHost.next(category);
        // Picking radio 4 on the scale vote sends option 15, and the first button of the next vote
        // sends option 1.
        assertTrue(AppHost.texts(page(history)).contains("Question 61"));
        ((ViewGroup) page(history).findViewById(R.id.layout_radios)).getChildAt(4).performClick();
        page(history).findViewById(R.id.btn_vote).performClick();
        AppHost.waitFor(() -> AppHost.texts(page(history)).contains("Question 62"));
        ((ViewGroup) page(history).findViewById(R.id.layout_buttons)).getChildAt(0).performClick();
        // Waiting until no unsent vote is left gives the second submission time to finish.
        AppHost.waitFor(() -> QuickVoteDBManager.queryUnsentInfos(context) == null);

        List<Map<String, String>> votes = server.getVotes();
        assertEquals(before + 2, votes.size());
        assertEquals("15", votes.get(before).get("option_id"));
        assertEquals("1", votes.get(before + 1).get("option_id"));
    }

    @Test
    public void aStoredVoteOfAnotherTypeTakesTheEarlierPageAway() throws Exception {
        store(1, 64, SCALE);
        // After next, the type 4 vote leaves no fragment in the content area at all.
        store(4, 65, BUTTONS);
        VoteHistoryActivity history = AppHost.launch(new Intent(context, VoteHistoryActivity.class));
        assertTrue(AppHost.texts(page(history)).contains("Question 64"));
        history.findViewById(R.id.btn_next).performClick();
        AppHost.idle();
        assertNull(history.getSupportFragmentManager().findFragmentById(R.id.layout_content));
    }

    @Test
    public void settingsLinkOpensTheHistory() throws Exception {
        store(2, 63, BUTTONS);
        SettingActivity settings = AppHost.launch(new Intent(context, SettingActivity.class));
        // The link is a span in the message, so its first ClickableSpan is run directly.
        TextView link = settings.findViewById(R.id.txt_msg_investigation);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_investigation).getVisibility());
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);

        VoteHistoryActivity history = AppHost.next(settings);
        assertTrue(AppHost.texts(page(history)).contains("Question 63"));
    }

    @Test
    public void refusedVotesShowTheServersReasonAndStayUnsent() throws Exception {
        Deque<Integer> answers = new ArrayDeque<Integer>(Arrays.asList(-1, -2, -3));
        // Port 0 lets the system pick a free port, which is then saved as the app's server
        // address.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/quick_vote.php", ex -> {
            // Each request is answered with the next of -1, -2 and -3 as its status; a fourth
            // would get null, since poll returns null on an empty deque.
            ex.getRequestBody().readAllBytes();
            byte[] body = ("{\"status\":" + answers.poll() + "}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        refusing.start();
        SharedPreferenceUtil.saveServer(context, "127.0.0.1:" + refusing.getAddress().getPort() + ":0");
        for (int id = 71; id <= 73; id++) {
            store(2, id, BUTTONS);
        }
        try {
            VoteHistoryActivity history = AppHost.launch(new Intent(context, VoteHistoryActivity.class));
            for (int id = 71; id <= 73; id++) {
                String question = "Question " + id;
                // Child 1 is the No button, and each answer waits until its question is on screen.
                AppHost.waitFor(() -> AppHost.texts(page(history)).contains(question));
                ((ViewGroup) page(history).findViewById(R.id.layout_buttons)).getChildAt(1).performClick();
            }
            AppHost.waitFor(() -> ShadowToast.shownToastCount() == 3);
        } finally {
            // Stopping in finally frees the port even when a wait times out.
            refusing.stop(0);
        }

        assertTrue(ShadowToast.showedToast("Missing mandatory parameter"));
        assertTrue(ShadowToast.showedToast("VK compare error"));
        assertTrue(ShadowToast.showedToast("Unknow error"));
        // Each refusal shows its own message and leaves its vote stored, so all three stay unsent.
        assertEquals(3, QuickVoteDBManager.queryUnsentInfos(context).size());
    }
}
