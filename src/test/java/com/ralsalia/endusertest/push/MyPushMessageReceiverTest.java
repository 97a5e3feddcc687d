/*
 * Sends push JSON to the app's own message receiver and follows what the app does with it. Votes
 * are stored, then open a dialog or a guide screen, and their answers are posted to the app server
 * and marked sent. Issue updates change stored issues, add comments and post notifications. Survey
 * links are shown as notifications. The helpers build on each other: push delivers and idles,
 * pushVote also waits for the activity the app starts, and pictures goes on through the guide to
 * the picture screen. sent is the shared check that exactly one new vote reached the server and no
 * vote is left unsent.
 */
package com.ralsalia.endusertest.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.baidu.android.pushservice.PushConstants;
import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.DetailActivity;
import com.ralsalia.endusertest.activity.PushGuideActivity;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.widget.QuickVoteDialog01;
import com.ralsalia.endusertest.widget.QuickVoteDialog02;
import com.ralsalia.stub.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    /**
     * Two options. Their ids 1 and 2 become the posted option_id, so tapping the second button,
     * No, must post option 2.
     */
    private static final String OPTIONS_2 = "[{\"id\":1,\"name\":\"Yes\"},{\"id\":2,\"name\":\"No\"}]";
    /**
     * Five options, where only the first and last have a name. The fourth, id 14, is the one the
     * scale test picks.
     */
    private static final String OPTIONS_5 = "[{\"id\":11,\"name\":\"Bad\"},{\"id\":12},{\"id\":13},{\"id\":14},"
            + "{\"id\":15,\"name\":\"Good\"}]";
    /**
     * Two picture entries with ids a and b. Depending on the vote type, these ids are posted
     * either as the chosen option or as the question_id of each picture's own vote.
     */
    private static final String PICTURES = "[{\"id\":\"a\",\"des\":\"http://pictures.example/a.png\"},"
            + "{\"id\":\"b\",\"des\":\"http://pictures.example/b.png\"}]";

    private Context context;
    private AppServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
        context = AppHost.context();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A saved account must exist for pushes to be handled. The drop test logs out to show that
        // pushes are ignored without one.
        SharedPreferenceUtil.saveUser(context, "ann@example.com", "secret", "EU");
        // Emptying the vote table first means queryUnsentInfos starts every test at null.
        QuickVoteDBManager.deleteAll(context);
    }

    /** The database outlives a test, and a stored unsent vote is re-notified every minute. */
    @After
    public void tearDown() {
        QuickVoteDBManager.deleteAll(context);
    }

    private void push(String json) {
        // The intent is limited to this package and carries the JSON under the push message extra.
        // Idling afterwards lets the receiver finish before anything is asserted.
        context.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, json));
        AppHost.idle();
    }

    /** Pushes a vote and returns the screen the app starts for it. */
    private Intent pushVote(int type, String data) throws InterruptedException {
        push("{\"type\":" + type + ",\"data\":" + data + "}");
        Intent[] started = new Intent[1];
        // The screen may be started after the broadcast returns, so this polls until an activity
        // start is recorded. The one-element array lets the lambda hand the intent back.
        AppHost.waitFor(() -> (started[0] = shadowOf((Application) context).getNextStartedActivity()) != null);
        return started[0];
    }

    private static Map<String, String> vote(String questionId, String optionId) {
        // Builds the exact entries the server must record for a vote, with userid expected to be
        // empty. Map equality compares entries, so insertion order does not affect the checks.
        Map<String, String> vote = new LinkedHashMap<String, String>();
        vote.put("email", "ann@example.com");
        vote.put("question_id", questionId);
        vote.put("option_id", optionId);
        vote.put("userid", "");
        return vote;
    }

    private boolean sent(Map<String, String> vote, int before) {
        // True only when one vote, and only one, has arrived since the count taken at the start.
        // That vote must equal the expected map, and no vote may be left unsent in the database.
        List<Map<String, String>> votes = server.getVotes();
        return votes.size() == before + 1 && votes.get(before).equals(vote)
                && QuickVoteDBManager.queryUnsentInfos(context) == null;
    }

    @Test
    public void buttonVoteIsStoredAndAnsweredInItsDialog() throws Exception {
        int before = server.getVotes().size();
        // The flag is cleared first to show that the push itself turns showVoteInCategory back on.
        SharedPreferenceUtil.showVoteInCategory(context, false);
        // Type 2 is the button vote. It is stored unsent as soon as it arrives, and its screen
        // shows QuickVoteDialog01 with one button per option.
        Intent screen = pushVote(2, "{\"question_id\":41,\"question\":\"Like the new camera?\",\"options\":" + OPTIONS_2 + "}");

        QuickVote stored = QuickVoteDBManager.queryUnsentInfos(context).get(0);
        assertEquals("Like the new camera?", stored.getQuestion());
        assertEquals(2, stored.getType());
        assertTrue(SharedPreferenceUtil.showVoteInCategory(context));
        AppHost.launch(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QuickVoteDialog01);
        LinearLayout buttons = dialog.findViewById(R.id.layout_btn);
        assertEquals("No", AppHost.texts(buttons).get(1));
        // Tapping the second button answers question 41 with option id 2, which the server must
        // receive.
        buttons.getChildAt(1).performClick();

        AppHost.waitFor(() -> sent(vote("41", "2"), before));
        assertEquals(context.getString(R.string.toast_vote_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scaleVoteIsAnsweredInItsDialog() throws Exception {
        int before = server.getVotes().size();
        // Type 1 is the scale vote. Its screen shows QuickVoteDialog02 with one radio button per
        // option, five here.
        Intent screen = pushVote(1, "{\"question_id\":42,\"question\":\"Rate the battery\",\"options\":" + OPTIONS_5 + "}");

        AppHost.launch(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QuickVoteDialog02);
        RadioGroup scale = dialog.findViewById(R.id.radia_group);
        assertEquals(5, scale.getChildCount());
        // The fourth radio button stands for option id 14. Nothing is sent until btn_vote is
        // tapped.
        scale.getChildAt(3).performClick();
        dialog.findViewById(R.id.btn_vote).performClick();

        AppHost.waitFor(() -> sent(vote("42", "14"), before));
    }

    /** Pushes a picture vote, follows its guide and returns the picture screen. */
    private FragmentActivity pictures(int type, int questionId, String pictures, List<Long> rows) throws Exception {
        // Picture votes of every type used here open PushGuideActivity first. Each vote's stored
        // row id is collected so the test can check later that every one was marked sent.
        Intent screen = pushVote(type, "{\"question_id\":" + questionId + ",\"questions\":" + pictures
                + ",\"options\":" + OPTIONS_2 + "}");
        assertEquals(PushGuideActivity.class.getName(), screen.getComponent().getClassName());
        rows.add(((QuickVote) screen.getSerializableExtra("VOTE_INFO")).get_id());
        Activity guide = AppHost.launch(screen);
        // Tapping tv_start leaves the guide, and AppHost.next returns the activity the guide
        // started.
        guide.findViewById(R.id.tv_start).performClick();
        return AppHost.next(guide);
    }

    private static View page(FragmentActivity screen, int id) {
        // Looks up a view inside the fragment currently shown in fragment_content. Each picture
        // page lives there.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(id);
    }

    @Test
    public void pictureVotesPostEachChoiceAndAreStoredAsSent() throws Exception {
        int before = server.getVotes().size();
        List<Long> rows = new ArrayList<Long>();
        // Type 4 posts the chosen picture as the option. Moving to the next picture and choosing
        // it sends option b for question 50.
        FragmentActivity one = pictures(4, 50, PICTURES, rows);
        page(one, R.id.img_next).performClick();
        page(one, R.id.tv_choose).performClick();
        AppHost.waitFor(() -> sent(vote("50", "b"), before));

        // The system rebuilds the picture screen (a rotation); the pages come back.
        ActivityController<FragmentActivity> rotated = AppHost.start(pictures(5, 51, PICTURES, rows).getIntent());
        // Recreating the activity checks that the pages and the li_indicator row come back. The
        // two clicks after that answer the type 5 vote and account for the a and b entries in the
        // expected set below.
        rotated.recreate();
        AppHost.idle();
        FragmentActivity buttons = rotated.get();
        LinearLayout row = (LinearLayout) page(buttons, R.id.li_indicator);
        row.getChildAt(1).performClick();
        row.getChildAt(0).performClick();

        // Type 6 shows three pictures. The radio choice at index 1 and three likes must give
        // option 2 for each of c, d and e.
        FragmentActivity likes = pictures(6, 52, "[{\"id\":\"c\"},{\"id\":\"d\"},{\"id\":\"e\"}]", rows);
        ((RadioGroup) page(likes, R.id.rg_indicator)).getChildAt(1).performClick();
        for (int i = 0; i < 3; i++) {
            page(likes, R.id.tv_like).performClick();
        }
        // On the third picture the first page is left behind and taken out of the pager.
        assertEquals(2, ((ViewGroup) page(likes, R.id.vp_showpicture)).getChildCount());

        // Six votes in all: one from type 4, two from type 5 and three from type 6. The first was
        // checked above. The other five may arrive in any order, so they are compared as a set.
        AppHost.waitFor(() -> server.getVotes().size() == before + 6 && QuickVoteDBManager.queryUnsentInfos(context) == null);
        assertEquals(new HashSet<Map<String, String>>(Arrays.asList(vote("a", "2"), vote("b", "1"), vote("c", "2"),
                vote("d", "2"), vote("e", "2"))), new HashSet<Map<String, String>>(server.getVotes().subList(before + 1, before + 6)));
        // Every stored picture vote, one row per push, must have a positive sent time.
        for (long id : rows) {
            assertTrue(QuickVoteDBManager.queryById(context, id).get(0).getSentTime() > 0);
        }
    }

    private long storeIssue(String clientId, int issueStatus) {
        UserInput issue = new UserInput();
        issue.setClientId(clientId);
        issue.setIssueId("I" + clientId);
        issue.setIssueStatus(issueStatus);
        issue.setStatus(1);
        issue.setDescription("Camera freezes");
        issue.setEmail("ann@example.com");
        issue.setCreateTime(System.currentTimeMillis());
        return UserInputDBManager.insert(context, issue);
    }

    private String issueUpdate(String clientId, int status, String answer) {
        // Builds an issue-update push. It carries the new status, an answer that becomes a
        // comment, a user name and a fixed version, under the key names the receiver reads.
        return "{\"client_id\":\"" + clientId + "\",\"issus_id\":\"I" + clientId + "\",\"issus_status\":" + status
                + ",\"issus_answer\":\"" + answer + "\",\"user_name\":\"Support\",\"issus_fixed_version\":\"2.1\"}";
    }

    @Test
    public void issueUpdateIsStoredNotifiedAndOpensTheDetail() throws Exception {
        long id = storeIssue("c-7", 1);
        // Raising the status from 1 to 3 is accepted. The issue gets status 3 and fixed version
        // 2.1, the answer is stored as a comment, and a notification is posted under the row id
        // cast to int.
        push(issueUpdate("c-7", 3, "Fixed in 2.1"));

        UserInput issue = UserInputDBManager.queryById(context, id);
        assertEquals(3, issue.getIssueStatus());
        assertEquals("2.1", issue.getFixedVersion());
        List<UserComment> comments = UserCommentsDBManager.queryByClientId(context, "c-7");
        assertEquals("Fixed in 2.1", comments.get(0).getContent());
        Notification notification = shadowOf(notifications).getNotification((int) id);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());

        // Opening the notification's saved intent starts DetailActivity, which must end up showing
        // the stored answer.
        DetailActivity detail = AppHost.launch(open);
        AppHost.waitFor(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("Fixed in 2.1"));
    }

    @Test
    public void surveyUrlIsNotifiedAndOpensTheUrl() throws Exception {
        // Type 3 carries a plain URL string as its data instead of an object.
        push("{\"type\":3,\"data\":\"http://survey.example/s/9\"}");

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Sending the notification's pending intent must start a VIEW activity on that same URL.
        notification.contentIntent.send();
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://survey.example/s/9"), opened.getData());
    }

    @Test
    public void pushesAreDroppedWithoutAnAccountAndWhenUnknown() throws Exception {
        long id = storeIssue("c-8", 1);
        // While signed in, unknown type 7 and JSON cut off mid-object are ignored. After logout,
        // even a valid vote, survey and issue update are dropped.
        push("{\"type\":7,\"data\":{\"question_id\":43}}");
        push("{\"type\":1,\"data\"");
        SharedPreferenceUtil.logOutUser(context);
        push("{\"type\":2,\"data\":{\"question_id\":44,\"options\":" + OPTIONS_2 + "}}");
        push("{\"type\":3,\"data\":\"http://survey.example/s/9\"}");
        push(issueUpdate("c-8", 3, "Fixed"));

        // None of those pushes may leave a trace: no unsent vote, no started activity, no
        // notification, issue status still 1 and no comment for c-8.
        assertNull(QuickVoteDBManager.queryUnsentInfos(context));
        assertNull(shadowOf((Application) context).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, UserInputDBManager.queryById(context, id).getIssueStatus());
        assertNull(UserCommentsDBManager.queryByClientId(context, "c-8"));
    }

    @Test
    public void onlyUpdatesThatKeepOrRaiseAnOpenStatusAreTaken() throws Exception {
        // Starting from status 3, an update to 2 and one to 5 both leave the status and notify
        // nothing. Each answer is still stored, which gives two comments.
        long id = storeIssue("c-9", 3);
        push(issueUpdate("c-9", 2, "Older news"));
        push(issueUpdate("c-9", 5, "Closed"));
        assertEquals(3, UserInputDBManager.queryById(context, id).getIssueStatus());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, UserCommentsDBManager.queryByClientId(context, "c-9").size());

        // An update that keeps status 3 is taken. It posts one notification and adds the third
        // comment.
        push(issueUpdate("c-9", 3, "Still looking"));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(3, UserCommentsDBManager.queryByClientId(context, "c-9").size());
    }
}
