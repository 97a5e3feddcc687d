/*
 * Handles callbacks from the push service: binding stores the user and channel IDs and sets the
 * bind flag, and unbinding clears that flag. A pass-through message is parsed as JSON. If it has a
 * "type" field, quick-vote and picture votes go to a worker thread that stores the vote and hands
 * it to the handler. That handler notifies at once and then re-notifies every minute until the
 * vote is sent or deleted. URL surveys are notified directly. A message without "type" is an issue
 * reply: the stored issue is updated, the reply is saved as a comment, and a notification plus a
 * data-change broadcast follow only when the issue row changed.
 */
package com.ralsalia.endusertest.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.ralsalia.endusertest.MyApp;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.PushIssueInfo;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.provider.UserInputDBManager;
import com.ralsalia.endusertest.utils.NotifyManager;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {

    public static final String TAG = "OTF_PushMessageReceiver";
    /**
     * NOTIFICATION_AGAIN is the delay before the first repeat and NOTIFICATION_PERIOD the gap
     * between repeats, so a vote notified at 0 s is shown again at 60 s, 120 s and so on until the
     * timer is cancelled.
     */
    public static final long NOTIFICATION_AGAIN = 60 * 1000;
    public static final long NOTIFICATION_PERIOD = 60 * 1000;
    /**
     * The presence of the "type" key decides between the vote/survey path and the issue-reply path
     * in onMessage.
     */
    public static final String MSG_TYPE = "type";
    public static final String MSG_DATA = "data";
    /**
     * Types 1, 2, 4, 5 and 6 are all stored through VoteRunnable, type 3 is a URL survey, and any
     * other value is dropped without action.
     */
    public static final int MSG_TYPE_QUICK_VOTE_1 = 1;
    public static final int MSG_TYPE_QUICK_VOTE_2 = 2;
    public static final int MSG_TYPE_SUVERY_URL = 3;
    public static final int MSG_TYPE_ONE_PICTURE = 4;
    public static final int MSG_TYPE_MANY_PICTURE_BUTTON = 5;
    public static final int MSG_TYPE_MANY_PICTURE_RADIO = 6;

    /**
     * Message.what value that VoteRunnable sends and the handler switches on.
     */
    private static final int HANDLER_SHOW_QUICK_VOTE = 1;

    public static int count = 0;

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // The token check runs before anything is logged or stored.
        TokenCheck.tokenCheck(context);
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, "this is push" + responseString);
        // Empty IDs are not saved, so previously stored values stay in place.
        if (!TextUtils.isEmpty(userId))
            SharedPreferenceUtil.saveUserId(context, userId);
        if (!TextUtils.isEmpty(channelId)) {
            SharedPreferenceUtil.saveChannelId(context, channelId);
        }

        // 以下是具体业务实现代码
        if (errorCode == 0) {
            // The bind flag is set only when errorCode is 0; a failed bind leaves it as it was.
            PushUtils.setBind(context, true);
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context      上下文
     * @param message      推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {

        Log.d(TAG, "this is messageString " + message
                + "this is customContentString " + customContentString);
        String[] userInfo = SharedPreferenceUtil.readUser(MyApp.getApp());
        // Without a stored user whose first element is non-empty, the message is discarded:
        // nothing is stored or notified.
        if (userInfo == null || TextUtils.isEmpty(userInfo[0])) {
            Log.e(TAG,
                    "onMessage have no email account, do not show notification");
            return;
        }

        // A null or empty message is dropped before the JSON parse.
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }

        // A JSONException, such as a missing "data" or a non-integer "type", and any exception
        // from parseIssueInfo are caught here and only printed, so a bad message is dropped.
        try {
            JSONObject jsonObject = new JSONObject(message);
            Log.d(TAG, "message = " + jsonObject.toString());

            if (jsonObject.has(MSG_TYPE)) {
                int type = jsonObject.getInt(MSG_TYPE);
                if (type == MSG_TYPE_QUICK_VOTE_1
                        || type == MSG_TYPE_QUICK_VOTE_2) {
                    String data = jsonObject.getString(MSG_DATA);
                    // Parsing and the database insert run on a new thread; the result comes back
                    // through the handler.
                    new Thread(new VoteRunnable(data, type)).start();

                } else if (type == MSG_TYPE_SUVERY_URL) {
                    String data = jsonObject.getString(MSG_DATA);
                    // The survey is notified on the calling thread, with nothing written to the
                    // database.
                    NotifyManager.notifyUrlSurvey(data);
                } else if (type == MSG_TYPE_ONE_PICTURE
                        || type == MSG_TYPE_MANY_PICTURE_BUTTON
                        || type == MSG_TYPE_MANY_PICTURE_RADIO) {

                    String data = jsonObject.getString(MSG_DATA);
                    new Thread(new VoteRunnable(data, type)).start();
                }
            } else {
                // The raw string is parsed again with fastjson into PushIssueInfo.
                parseIssueInfo(context, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }

    /**
     *
     * 接收Push服务器对onSetTags方法请求的回复。这里的tags参数是已经设置成功的Tag列表。在实现这个函数时，
     * 只要watch errorCode即可，如果errorCode为0，则调用onSetTags请求所设置的全部Tag都已经设置成功；如错误码不为0，
     * 则可以到参考文档中找一下失败的原因和解决办法。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    /**
     *
     * 接收Push服务器对onDelTags方法请求的回复。这里的tags参数是已经删除成功的Tag列表。在实现这个函数时，
     * 只要watch errorCode即可，如果errorCode为0，则调用onDelTags请求所设置的全部Tag都已经设置成功；如错误码不为0，
     * 则可以到参考文档中找一下失败的原因和解决办法。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    /**
     *
     * 接收Push服务器对onListtags方法请求的回复。这里的tags参数是已经设置成功的Tag列表。在实现这个函数时，
     * 只要watch errorCode即可，如果errorCode为0，则调用onListTags请求所设置的全部Tag都已经设置成功；如错误码不为0，
     * 则可以到参考文档中找一下失败的原因和解决办法。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /**
     * 接收onUnbind方法的回复。
     *
     * @param context
     *            BroadcastReceiver执行的Context
     * @param errorCode
     *            返回值，0 - 解绑定成功，非0 - 失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        // 以下是具体的业务逻辑。
        if (errorCode == 0) {
            // The bind flag is cleared only when unbinding succeeded.
            PushUtils.setBind(context, false);
        }
    }

    /**
     * 解析推送的JSON数据，更新问题状态，保存回复，并发出通知
     */
    public void parseIssueInfo(Context ctx, String json) throws Exception {
        PushIssueInfo pushInfo = JSON.parseObject(json, PushIssueInfo.class);

        // The issue row is updated first, and the comment is inserted whatever that update
        // returned. The notification and broadcast happen only when the update count is positive,
        // so a reply for an unknown client_id or a rejected status is still stored but not
        // announced.
        int updateInputCount = updateInputInfo(ctx, pushInfo);

        insertOrUpdateComInfo(ctx, pushInfo);

        if (updateInputCount > 0) {
            // The notification is keyed by the local row id, looked up through the issue id that
            // updateInputInfo has just written.
            long input_id = UserInputDBManager.queryIdByIssueId(ctx,
                    pushInfo.issus_id);
            Log.e(TAG, "Baidu push message input id : " + input_id);
            NotifyManager.notifyIssue(input_id, R.string.notification_title);

            // Lets listeners such as DataChangeReceiver reload their data.
            sendBroadcast();
        }
    }

    /**
     * 保存回复信息
     */
    public long insertOrUpdateComInfo(Context ctx, PushIssueInfo info) {
        // Returns -1 for an empty answer, for a missing issus_id or client_id, or for an insert
        // result of 0 or less. Otherwise it returns the new row id. It only ever inserts a new row
        // and never updates an existing one.
        if (TextUtils.isEmpty(info.issus_answer)) {
            return -1;
        }
        if (TextUtils.isEmpty(info.issus_id)
                || TextUtils.isEmpty(info.client_id)) {
            Log.e(TAG, "comment update failed, issus_id or client_id is empty");
            return -1;
        }
        UserComment comment = new UserComment();

        // 评论信息
        comment.setVisibility(View.VISIBLE);
        // Both the update time and the creation time are the moment of receipt.
        comment.setUpdateTime(System.currentTimeMillis());
        comment.setTime(System.currentTimeMillis());
        comment.setAppendType(info.append_type);
        comment.setClientId(info.client_id);
        // Marks the comment as coming from the server rather than from the user.
        comment.setStatus(UserComment.STATUS_SERVER);
        comment.setIssueId(info.issus_id);
        comment.setContent(info.issus_answer);
        comment.setUserName(info.user_name);

        long result = UserCommentsDBManager.insert(ctx, comment);
        if (result > 0){
            return result;
        } else {
            Log.e(TAG, "comment update failed, insert comment info failed");
            return -1;
        }
    }

    /**
     * 更新问题信息
     */
    public int updateInputInfo(Context ctx, PushIssueInfo issueInfo) {
        // -1 means that no update was attempted or that it was rejected.
        int result = -1;

        // An empty issus_id is only logged; processing continues and the empty id is written into
        // the row.
        if (TextUtils.isEmpty(issueInfo.issus_id)) {
            Log.e(TAG, "issue update failed, issus_id is empty");
        }
        // client_id is the lookup key, so without it nothing changes.
        if (TextUtils.isEmpty(issueInfo.client_id)) {
            Log.e(TAG, "issue update failed, client_id is empty");
        } else {
            UserInput input = UserInputDBManager
                    .queryByClientId(ctx, issueInfo.client_id);
            if (input == null) {
                Log.e(TAG,
                        "issue update failed, can not find issue info in database, client_id : " + issueInfo.client_id);
            } else if (issueInfo.issus_status < 5) {
                if (input.getIssueStatus() <= issueInfo.issus_status) {
                    input.setIssueId(issueInfo.issus_id);
                    input.setStatus(UserInput.STATUS_SUCCESS);
                    input.setIssueStatus(issueInfo.issus_status);
                    input.setModifyTime(System.currentTimeMillis());
                    input.setFixedVersion(issueInfo.issus_fixed_version);
                    input.setReceived(UserInput.RECEIVED);
                    input.setBugId(issueInfo.bug_id);

                    // The update count returned here is what parseIssueInfo compares against 0.
                    result = UserInputDBManager.update(ctx, input);
                } else {
                    Log.e(TAG,
                            "issue update failed, issue status in db is < issue status in push message, then do not update issue");
                }
            } else {
                Log.e(TAG,
                        "issue update failed, issus_status > 5 then do not update issue information");
            }
        }

        return result;
    }

    /**
     * Parses one vote payload off the receiving thread, inserts it, and posts it to the handler
     * for notification.
     */
    class VoteRunnable implements Runnable {

        public String data;
        public int voteType;
        QuickVote voteModel;

        public VoteRunnable(String data, int voteType) {
            this.data = data;
            this.voteType = voteType;
        }

        @Override
        public void run() {
            // Empty data means nothing is stored or notified.
            if (TextUtils.isEmpty(data)) {
                Log.d(TAG, "OTF_PushMessageReceiver: vote data string is null");
                return;
            }
            try {
                voteModel = JSON.parseObject(data, QuickVote.class);
                // The type from the message's "type" field overrides anything in the data.
                voteModel.setType(voteType);
                if (voteModel.getOptions() != null
                        && voteModel.getOptions().size() > 0) {
                    // The options list is serialised back to a JSON string for storage; a missing
                    // or empty list leaves optionStr unset.
                    voteModel.setOptionStr(JSON.toJSONString(voteModel
                            .getOptions()));
                }
            } catch (Exception e) {
                // A parse failure leaves voteModel null, so the insert below is skipped.
                voteModel = null;
                Log.d(TAG, "OTF_PushMessageReceiver: vote data parase exception");
            }

            if (voteModel != null) {
                long result = QuickVoteDBManager.insert(MyApp.getApp(),
                        voteModel);
                if (result > 0) {
                    // The category flag is set only after a successful insert.
                    SharedPreferenceUtil.showVoteInCategory(MyApp.getApp(),
                            true);
                    // The row id is copied so the timer can re-query this exact row.
                    voteModel.set_id(result);
                    if (voteModel != null) {
                        Message msg = new Message();
                        msg.what = HANDLER_SHOW_QUICK_VOTE;
                        msg.arg1 = voteType;
                        msg.obj = voteModel;
                        // The handler belongs to the looper of the thread that built the receiver,
                        // so the notification and timer start happen there, not on this worker.
                        handler.sendMessage(msg);
                    }
                }
            }
        }

    }

    /**
     * Created without an explicit looper, so it uses the looper of the thread that constructs this
     * receiver.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_QUICK_VOTE:
                    // A message with a null obj is ignored.
                    if (msg.obj != null) {
                        final int voteType = msg.arg1;
                        final QuickVote voteInfo = (QuickVote) msg.obj;
                        NotifyManager.notifyQuickVoteAtOnce(voteInfo,
                                voteType);
                        // Repeat the notification until the vote is sent or removed from the database
                        final Timer mVoteTimer = new Timer();
                        // The timer thread re-notifies every minute while the row exists with a
                        // sent time of 0. It is cancelled once the vote is sent, the row is gone
                        // or the query returns nothing.
                        mVoteTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer's own thread, one per posted vote, until
                                // one of the cancel calls below is reached.
                                ArrayList<QuickVote> query = (ArrayList<QuickVote>) QuickVoteDBManager
                                        .queryById(MyApp.getApp(), voteInfo.get_id());
                                if (query != null && query.size() > 0) {
                                    QuickVote voteList = query.get(0);
                                    if (voteList.getSentTime() == 0) {
                                        NotifyManager
                                                .notifyQuickVoteAtOnce(
                                                        voteInfo,
                                                        voteType);
                                    } else {
                                        mVoteTimer.cancel();
                                    }
                                } else {
                                    mVoteTimer.cancel();
                                }
                            }
                        }, NOTIFICATION_AGAIN, NOTIFICATION_PERIOD);
                    }
                    break;
                default:
                    break;
            }
            // Passed on after handling so the base Handler also sees every message.
            super.handleMessage(msg);
        }

    };


    private void sendBroadcast() {
        Intent intent = new Intent();
        // The same action string that DataChangeReceiver maps to onDataChange.
        intent.setAction("com.customer.BroadcastAction.datachage");
        MyApp.getApp().sendBroadcast(intent);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {

    }

}
