/*
 * Shows a quick-vote question in a dialog with one button per answer option and posts the chosen
 * option to the server. load fills in the question and buttons, then stamps and stores the sent
 * time as soon as the dialog is displayed. A button click checks connectivity, stores the choice
 * with a time-based salt and signature, starts the HTTP request and tells the host's handler to
 * finish. The result callback updates the stored status on success, shows error codes, and signals
 * the handler again.
 */
package com.ralsalia.endusertest.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.DialogActivity;
import com.ralsalia.endusertest.model.Option;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.NetWorkUtil;
import com.ralsalia.endusertest.utils.SHA1Util;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickVoteDialog01 extends Dialog {
    private static final String TAG = "QuickVoteDialog01";

    private QuickVote model;       // 数据源
    private Context ctx;

    private LinearLayout layoutBtns;
    private TextView     txtMessage;

    private Handler handler;

    /**
     * The handler receives FINISH_ACTIVITY both after a click and after the server reply.
     */
    public QuickVoteDialog01(Handler handler, Context context, QuickVote model) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        this.model = model;
        this.ctx = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate so the findViewById calls below, and load,
        // can reach the layout's views.
        super.setContentView(R.layout.dialog_qv_01);
        setTitle(R.string.dialog_title_quick_vote);
        super.onCreate(savedInstanceState);
        layoutBtns = (LinearLayout) findViewById(R.id.layout_btn);
        txtMessage = (TextView) findViewById(R.id.txt_message);
        load();
    }

    public void load() {
        txtMessage.setText(model.getQuestion());
        List<Option> options = model.getOptions();

        // Options past the third get no button; with five options, only the first three are shown.
        int count = options.size();
        if (count > 3) {// 最多显示三个按钮
            count = 3;
        }
        for (int i = 0; i < count; i++) {
            Button btn = new Button(ctx);
            btn.setText(options.get(i).getName());
            // The Option is kept as the button tag so the listener can tell which answer was
            // picked.
            btn.setTag(options.get(i));
            btn.setOnClickListener(new QuickBtnClickListener(model.getQuestion_id()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            layoutBtns.addView(btn, params);
        }

        // 设置数据已发送
        model.setSentTime(System.currentTimeMillis());
        QuickVoteDBManager.update(ctx, model);
    }

    /**
     * Returns a single space instead of a name when the stored user record has fewer than two
     * fields, or an empty name or password.
     */
    protected String getLoggedAccount() {
        String[] userinfo = SharedPreferenceUtil.readUser(ctx);
        if (userinfo.length < 2) {
            return  " ";
        }
        String name = userinfo[0];
        String pwd = userinfo[1];
        if (TextUtils.isEmpty(name)) {
            return " ";
        }
        if (TextUtils.isEmpty(pwd)) {
            return " ";
        }
        return name;
    }

    class QuickBtnClickListener implements View.OnClickListener {
        private int questionId;

        public QuickBtnClickListener(int questionId) {
            this.questionId = questionId;
        }

        public void onClick(View v) {
            if (NetWorkUtil.checkNetworkIsAvailable(ctx)) {
                // Support Data Saver.
                if (NetWorkUtil.isMobileConnected(ctx) && NetWorkUtil.isDataUsageBlocked(ctx)) {
                    Toast.makeText(ctx, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "post vote info failed, cause in mobile data but data usage is blocked");
                    return;
                }
                // The dialog is dismissed only after the network and Data Saver checks pass, so
                // the user can still retry after those failures.
                dismiss();
                Option option = (Option) v.getTag();

                // The current time in milliseconds serves as the salt and is saved on the model
                // with the other vote fields before sending.
                String salt = String.valueOf(System.currentTimeMillis());
                model.setEmail(getLoggedAccount());
                model.setOption_id(option.getId());
                model.setSalt(salt);
                model.setStatus(QuickVote.STATUS_SENDING);
                model.setUserId(SharedPreferenceUtil.readString(ctx, "userid"));

                // Insertion order matters: the sent vk covers email, question_id, option_id and
                // salt, and userid is added afterwards. The vk saved on the model is computed
                // again after vk and userid are in the map, so it is not the same string as the
                // one sent.
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("email", getLoggedAccount());
                map.put("question_id", String.valueOf(questionId));
                map.put("option_id", String.valueOf(option.getId()));
                map.put("salt", salt);
                map.put("vk", SHA1Util.getStringVk(map));
                map.put("userid", model.getUserId());
                model.setVk(SHA1Util.getStringVk(map));
                QuickVoteDBManager.update(ctx, model);

                Log.d(TAG, map.toString());
                // Request code 1 comes back as the what argument of callBack.
                VolleyRequest request = new VolleyRequest(ctx, map, callBack, 1, Constants.REQUEST_URL_QUICK_VOTE);
                request.doHttpRequest();
                handler.sendEmptyMessage(DialogActivity.FINISH_ACTIVITY);
            } else {
                Toast.makeText(ctx, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "post vote info failed, cause there is no network connection");
            }
        }
    }

    private VolleyRequest.ResultCallback callBack = new VolleyRequest.ResultCallback() {
        @Override
        public void result(int what, String result) {
            switch (what) {
                // Status 1 marks the stored vote as sent; -1 to -3 only show a toast and leave it
                // as sending. Other values and JSON errors change nothing.
                case 1:
                    if (result != null && !TextUtils.isEmpty(result)) {
                        try {
                            Log.i("QuickVoteDialog01", "Vote1::result = " + result);
                            JSONObject json = new JSONObject(result);
                            switch (json.getInt("status")) {
                                case 1://投票成功
                                    Toast.makeText(ctx, R.string.toast_vote_success, Toast.LENGTH_SHORT).show();
                                    QuickVoteDBManager.updateStatus(ctx, model.get_id(), QuickVote.STATUS_SENT);
                                    break;
                                case -1://Missing mandatory parameter
                                    Toast.makeText(ctx, "Missing mandatory parameter", Toast.LENGTH_SHORT).show();
                                    break;
                                case -2://Vk compare error
                                    Toast.makeText(ctx, "VK compare error", Toast.LENGTH_SHORT).show();
                                    break;
                                case -3://Unknow error
                                    Toast.makeText(ctx, "Unknow error", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:

                    break;
            }
            // Runs for every result, so the dialog is dismissed and the activity signalled even on
            // failure; exceptions from either call are caught and printed.
            try {
                dismiss();
                handler.sendEmptyMessage(DialogActivity.FINISH_ACTIVITY);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
