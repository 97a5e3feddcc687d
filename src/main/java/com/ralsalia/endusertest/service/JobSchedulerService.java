/*
 * Runs the scheduled job that, when a usable network is present, uploads pending logs and resends
 * quick votes that were never sent. Both tasks and a final jobFinished call are queued on one
 * static single-thread executor, so they run strictly in order and the job is reported finished
 * only after both runnables return. Before each request a vote is marked as sending with a
 * timestamp, and the callback marks it sent only on status 1. A vote left in the sending state is
 * therefore picked up again on a later run once three minutes have passed.
 */
package com.ralsalia.endusertest.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.runnable.AutoUploadRunnable;
import com.ralsalia.endusertest.utils.LogUtil;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class JobSchedulerService extends JobService {
    private static final String TAG = "OTF_JobSchedulerService";
    /**
     * Static, so it is shared by all job runs; tasks from a second start queue behind those still
     * pending from the first.
     */
    private static ExecutorService singleTaskExecutor = null;

    static {
        singleTaskExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.e(TAG, "startJobSchduler");

        if (NetWorkUtil.checkNetworkIsAvailable(this)) {
            // Mobile data with usage blocked is treated like having no network: nothing is queued
            // and false is returned.
            if (NetWorkUtil.isMobileConnected(this) && NetWorkUtil.isDataUsageBlocked(this)) {
                Log.d(TAG, "start job failed, cause in mobile data but data usage is blocked");
            } else {
                //To upload log
                singleTaskExecutor.execute(new AutoUploadRunnable(this));
                //To upload vote
                singleTaskExecutor.execute(new UploadVoteRunnable(this));

                // The job ends once both ran on the single worker.
                singleTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        jobFinished(params, false);
                    }
                });
                // True tells the system the work continues in the background until the queued
                // jobFinished call runs.
                return true;
            }
        } else {
            Log.d(TAG, "start job failed, cause there is no network connection");
        }
        // Nothing was started, so the job is already done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returns true, which asks the system to reschedule under its backoff policy; tasks
        // already queued on the executor are not cancelled.
        jobFinished(params, false);
        return true;
    }

    class UploadVoteRunnable implements Runnable {
        private Context ctx;

        public UploadVoteRunnable(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            // A null or empty result means nothing is sent.
            List<QuickVote> unsentInfos = QuickVoteDBManager.queryUnsentInfos(ctx);
            if (unsentInfos != null && unsentInfos.size() > 0) {
                for (int i = 0; i < unsentInfos.size(); i++) {
                    QuickVote info = unsentInfos.get(i);
                    // resend votes stuck sending for over 3 minutes, or unsent ones
                    if ((info.getStatus() == QuickVote.STATUS_SENDING && Utils.isTimestampAfterMinute(info.getSentTime(), 3)) || info.getStatus() == QuickVote.STATUS_UNSENT) {
                        Log.i(TAG, info.getQuestion());
                        postVote(info);
                    }
                }
            }
        }

        /**
         * what carries the row id passed in postVote and selects the row to mark sent on status 1.
         * Statuses -3 to -1 are turned into messages, and any other status leaves the raw response
         * as the logged text. On every status except 1 the row stays in the sending state, so it
         * is retried after three minutes.
         */
        public VolleyRequest.ResultCallback callback = new VolleyRequest.ResultCallback() {
            @Override
            public void result(int what, String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        switch (json.getInt("status")) {
                            case -3:
                                result = "Quick vote fail : Unknow error";
                                break;
                            case -2:
                                result = "Quick vote fail : VK compare error";
                                break;
                            case -1:
                                result = "Quick vote fail : Missing mandatory parameter";
                                break;
                            case 1:
                                result = "Quick vote report success";
                                QuickVoteDBManager.updateStatus(ctx, what, QuickVote.STATUS_SENT);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when the response was null or empty; a JSON error leaves the non-empty
                // raw response to be logged instead.
                if (TextUtils.isEmpty(result)) {
                    result = "Time out";
                }
                Log.d(TAG, " result = " + result);
                LogUtil.from(ctx).writeMessage(TAG + ": " + "postVote, " + result, System.currentTimeMillis());
            }
        };

        public void postVote(QuickVote info) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("email", info.getEmail());
            map.put("question_id", String.valueOf(info.getQuestion_id()));
            map.put("option_id", String.valueOf(info.getOption_id()));
            map.put("salt", info.getSalt());
            map.put("vk", info.getVk());

            // The sending state and its time are saved before the request, so a run within the
            // next three minutes skips this vote even if no response has arrived.
            info.setStatus(QuickVote.STATUS_SENDING);
            info.setSentTime(System.currentTimeMillis());
            QuickVoteDBManager.update(ctx, info);

            // The row id is narrowed to int for the callback's what argument; ids above 2147483647
            // would not match their row in updateStatus.
            VolleyRequest volleyRequest = new VolleyRequest(ctx, map, callback, (int) info.get_id(),
                    "http://203.0.113.10//quick_vote.php");
            volleyRequest.doHttpRequest();
        }
    }
}
