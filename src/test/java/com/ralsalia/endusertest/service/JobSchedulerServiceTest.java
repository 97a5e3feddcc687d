package com.ralsalia.endusertest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.IssueHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.stub.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {

    /**
     * Milliseconds in one minute, used to backdate sentTime values.
     */
    private static final long MINUTE = 60 * 1000;

    private Context context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept so tests can read the votes it recorded.
        server = AppHost.startStandIns();
        context = AppHost.context();
        SharedPreferenceUtil.saveUser(context, "ann@example.com", "secret", "EU");
        QuickVoteDBManager.deleteAll(context);
    }

    @After
    public void tearDown() {
        QuickVoteDBManager.deleteAll(context);
    }

    /**
     * Builds a vote as it arrives before any answer: type 2 with two options, and no email, salt,
     * key or status.
     */
    private QuickVote pushed(int questionId) {
        QuickVote vote = new QuickVote();
        vote.setType(2);
        vote.setQuestion_id(questionId);
        vote.setOptionStr("[{\"id\":1,\"name\":\"Yes\"},{\"id\":2,\"name\":\"No\"}]");
        return vote;
    }

    /**
     * Builds an answered vote with the given status and sentTime, inserts it and keeps the
     * generated row id so stored() can reread it later.
     */
    private QuickVote store(int questionId, int status, long sentTime) {
        QuickVote vote = pushed(questionId);
        vote.setEmail("ann@example.com");
        vote.setOption_id(1);
        vote.setSalt("1700000000000");
        vote.setVk("key");
        vote.setStatus(status);
        vote.setSentTime(sentTime);
        vote.set_id(QuickVoteDBManager.insert(context, vote));
        return vote;
    }

    /**
     * The job is started with null parameters, and its results are not ready on return, which is
     * why callers poll with AppHost.waitFor.
     */
    private void runJob() {
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
    }

    /**
     * Rereads the row by id and takes the first match; a missing row throws rather than returning
     * null.
     */
    private QuickVote stored(long id) {
        return QuickVoteDBManager.queryById(context, id).get(0);
    }

    @Test
    public void voteWhosePostFailedIsPostedAgainAndStoredAsSent() throws Exception {
        QuickVote vote = pushed(81);
        vote.set_id(QuickVoteDBManager.insert(context, vote));
        // The notification call starts an activity, which is launched here so its vote dialog
        // exists for the click below.
        NotifyManager.notifyQuickVoteAtOnce(vote, 2);
        AppHost.launch(shadowOf((Application) context).getNextStartedActivity());
        // Binding port 0 yields a free port that is closed again when the block ends, so the app's
        // post to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            SharedPreferenceUtil.saveServer(context, "127.0.0.1:" + closed.getLocalPort() + ":0");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LinearLayout) dialog.findViewById(R.id.layout_btn)).getChildAt(1).performClick();
        assertEquals(QuickVote.STATUS_SENDING, stored(vote.get_id()).getStatus());
        assertEquals(2, stored(vote.get_id()).getOption_id());

        // Backdating sent_time by four minutes makes the SENDING row stale; the third test shows a
        // two-minute-old SENDING row is skipped while a ten-minute-old one is resent.
        ContentValues fourMinutesAgo = new ContentValues();
        fourMinutesAgo.put("sent_time", System.currentTimeMillis() - 4 * MINUTE);
        QuickVoteDBManager.updateById(context, vote.get_id(), fourMinutesAgo);
        AppHost.startStandIns();
        int before = server.getVotes().size();
        runJob();

        // Once the row reads SENT, the new entry sits at index `before` in the server's vote list.
        AppHost.waitFor(() -> stored(vote.get_id()).getStatus() == QuickVote.STATUS_SENT);
        List<Map<String, String>> votes = server.getVotes();
        assertEquals(before + 1, votes.size());
        assertEquals("81", votes.get(before).get("question_id"));
        assertEquals("2", votes.get(before).get("option_id"));
    }

    @Test
    public void jobWithoutANetworkEndsAtOnce() throws Exception {
        // With no connection, onStartJob returns false, which in the JobService contract means no
        // work is left running.
        IssueHost.connect(-1, false);
        assertFalse(Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null));
    }

    @Test
    public void onlyUnsentAndStaleSendingVotesArePosted() throws Exception {
        // Four rows: already sent, freshly sending (two minutes old), unsent, and stale sending
        // (ten minutes old); only the unsent and stale rows should be posted.
        long now = System.currentTimeMillis();
        QuickVote sent = store(91, QuickVote.STATUS_SENT, now - 10 * MINUTE);
        QuickVote sending = store(92, QuickVote.STATUS_SENDING, now - 2 * MINUTE);
        QuickVote unsent = store(93, QuickVote.STATUS_UNSENT, now);
        QuickVote stale = store(94, QuickVote.STATUS_SENDING, now - 10 * MINUTE);
        int before = server.getVotes().size();
        runJob();

        AppHost.waitFor(() -> stored(unsent.get_id()).getStatus() == QuickVote.STATUS_SENT
                && stored(stale.get_id()).getStatus() == QuickVote.STATUS_SENT);
        assertEquals(before + 2, server.getVotes().size());
        // Unchanged sent times show that the sent row and the fresh sending row were left
        // untouched.
        assertEquals(now - 10 * MINUTE, stored(sent.get_id()).getSentTime());
        assertEquals(now - 2 * MINUTE, stored(sending.get_id()).getSentTime());
    }
}
