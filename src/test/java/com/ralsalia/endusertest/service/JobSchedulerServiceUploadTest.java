package com.ralsalia.endusertest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.stub.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceUploadTest {

    private Context context;

    /**
     * Inserts an issue and returns its row id; the test expects statuses 2 and 4 to be uploaded
     * and turn into 1, while 3 and 1 are not sent.
     */
    private long issue(String clientId, int status) {
        UserInput issue = new UserInput();
        issue.setClientId(clientId);
        issue.setRootDir("root_" + clientId);
        issue.setStatus(status);
        issue.setEmail("a@example.com");
        issue.setCreateTime(System.currentTimeMillis());
        return UserInputDBManager.insert(context, issue);
    }

    /**
     * Inserts a vote and returns its row id; status 0 with sentTime 0 is expected to be posted and
     * turn into status 1.
     */
    private long vote(int questionId, int status, long sentTime) {
        QuickVote vote = new QuickVote();
        vote.setQuestion_id(questionId);
        vote.setOption_id(1);
        vote.setEmail("a@example.com");
        vote.setSalt("salt");
        vote.setVk("vk");
        vote.setStatus(status);
        vote.setSentTime(sentTime);
        return QuickVoteDBManager.insert(context, vote);
    }

    /**
     * Inserts a comment with a picture attachment and sendStatus 1; visibility 0 is expected to be
     * sent (sendStatus 2), while visibility 8 stays at 1.
     */
    private long comment(File picture, int visibility) {
        UserComment comment = new UserComment();
        comment.setClientId("1700000000004");
        comment.setStatus(4100);
        comment.setSendStatus(1);
        comment.setVisibility(visibility);
        comment.setExtraPath(picture.getPath());
        comment.setExtraName("picture");
        comment.setTime(System.currentTimeMillis());
        return UserCommentsDBManager.insert(context, comment);
    }

    private int voteStatus(long id) {
        return QuickVoteDBManager.queryById(context, id).get(0).getStatus();
    }

    @Test
    public void jobResendsFailedAndPendingIssuesCommentsAndVotes() throws Exception {
        AppServer server = AppHost.startStandIns();
        context = AppHost.context();
        AppHost.homeOnTop();
        AppHost.wifi();
        ((MyApp) context).startPushReceiver();
        AppHost.idle();
        long failed = issue("1700000000001", 2);
        long pending = issue("1700000000002", 4);
        long draft = issue("1700000000003", 3);
        issue("1700000000004", 1);
        // Status 2 like the failed issue, but with tag 1; its client id is asserted never to reach
        // the server.
        UserInput tagged = new UserInput();
        tagged.setClientId("1700000000005");
        tagged.setRootDir("root_1700000000005");
        tagged.setStatus(2);
        tagged.setTag(1);
        UserInputDBManager.insert(context, tagged);
        // A real 1024-byte file gives the comment an attachment the job can zip and upload.
        File picture = new File(context.getFilesDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[1024]);
        }
        long commentId = comment(picture, 0);
        long hidden = comment(picture, 8);
        long unsent = vote(10, 0, 0);

        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        // True means work carries on after onStartJob returns; the shadow's job-finished flag
        // shows when the service has called jobFinished.
        assertTrue(job.onStartJob(null));

        AppHost.waitFor(() -> shadowOf(job).getIsJobFinished()
                && UserInputDBManager.queryById(context, failed).getStatus() == 1
                && UserInputDBManager.queryById(context, pending).getStatus() == 1
                && UserCommentsDBManager.queryById(context, commentId).getSendStatus() == 2
                && voteStatus(unsent) == 1);
        Set<String> clientIds = new TreeSet<>();
        server.getIssues().forEach(i -> clientIds.add(i.getString("client_id")));
        assertTrue(clientIds.containsAll(Arrays.asList("1700000000001", "1700000000002")));
        assertFalse(clientIds.contains("1700000000003") || clientIds.contains("1700000000004")
                || clientIds.contains("1700000000005"));
        assertEquals(3, UserInputDBManager.queryById(context, draft).getStatus());
        assertEquals(1, UserCommentsDBManager.queryById(context, hidden).getSendStatus().intValue());
        // The most recent vote on the server carries question 10, the unsent one seeded above.
        assertEquals("10", server.getVotes().get(server.getVotes().size() - 1).get("question_id"));
        assertTrue(Arrays.asList(new File("target/stand-in/ftp/attach").list()).contains(
                new File(UserCommentsDBManager.queryById(context, commentId).getZipFile()).getName() + ".zip"));
    }
}
