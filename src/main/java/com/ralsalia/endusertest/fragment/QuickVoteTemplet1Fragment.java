/*
 * Shows a quick vote as one row of radio buttons and sends the chosen option. Only questions with
 * exactly 5 or 7 options are accepted. onCreateView inflates the layout, wires the vote and close
 * buttons, then calls load, which fills the row from the model read by the base class. load stamps
 * the model's sent time and saves it. doVote fills the model, signs email, question, option and
 * salt into vk, and saves the model as sending. It then posts the vote with request code 1 so the
 * inherited callBack handles the reply. curOption is shared by load, the checked listener and
 * doVote.
 */
package com.ralsalia.endusertest.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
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

public class QuickVoteTemplet1Fragment extends QuickVoteFragment {

    private static final String TAG = "OTF_QuickVote_temp1";

    private TextView txtDes;

    private Button btnVote;

    private Button btnClose;

    private TextView txtTitle;

    private RadioGroup radioGroup;

    private RelativeLayout layoutOptions;

    private View content;

    /**
     * Option of the checked button: set to the first option by load, changed by the checked
     * listener, read by doVote.
     */
    private Option curOption;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.fragment_qv_tmp1, container, false);
        // Replaces the context kept in onAttach with the hosting activity.
        ctx = getActivity();
        txtDes = (TextView) content.findViewById(R.id.txt_description);
        txtTitle = (TextView) content.findViewById(R.id.txt_title);
        btnClose = (Button) content.findViewById(R.id.btn_close);
        btnVote = (Button) content.findViewById(R.id.btn_vote);
        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doVote();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close is passed straight to the host, so voteCallback must be set before the
                // user can tap it.
                voteCallback.doClose();
            }
        });
        radioGroup = (RadioGroup) content.findViewById(R.id.layout_radios);
        layoutOptions = (RelativeLayout) content.findViewById(R.id.layout_option_title);
        // Must come after the lookups above, because load writes into those views.
        load();
        return content;
    }

    public void load() {
        if (model != null) {
            txtDes.setText(model.getQuestion());
            List<Option> options = model.getOptions();
            int count = options.size();
            // Any count other than 5 or 7 shows an error text and hides the vote button; no
            // buttons are added and the model is not saved.
            if (count != 5 && count != 7) {
                txtDes.setText(R.string.dialog_msg_server_info_wrong);
                btnVote.setVisibility(View.GONE);
                return;
            }
            for(int i=0; i<count; i++) {
                RadioButton btn = new RadioButton(ctx);
                btn.setGravity(Gravity.CENTER);
                // Both entries are the same, so the tint is yellow in every matched state.
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled}
                        },
                        new int[]{
                                ctx.getResources().getColor(R.color.color_yellow),
                                ctx.getResources().getColor(R.color.color_yellow)
                        }
                );
                btn.setButtonTintList(colorStateList);
                // The tag carries the Option so the checked listener can get it back from the
                // button.
                btn.setTag(options.get(i));
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Equal weight makes the buttons share the group's length evenly.
                params.weight = 1;
                radioGroup.addView(btn, params);
                // The first button is checked and curOption set here directly, because the
                // listener is attached only after the loop.
                if (i == 0) {
                    btn.setChecked(true);
                    curOption = options.get(i);
                }
            }
            // End labels: with 5 options, index 0 goes left and 4 right; with 7, index 0 goes
            // left, 3 centre and 6 right.
            if (count == 5) {
                addTextView(options.get(0).getName(), RelativeLayout.ALIGN_PARENT_LEFT, layoutOptions);
                addTextView(options.get(4).getName(), RelativeLayout.ALIGN_PARENT_RIGHT, layoutOptions);
            }
            if (count == 7) {
                addTextView(options.get(0).getName(), RelativeLayout.ALIGN_PARENT_LEFT, layoutOptions);
                addTextView(options.get(3).getName(), RelativeLayout.CENTER_HORIZONTAL, layoutOptions);
                addTextView(options.get(6).getName(), RelativeLayout.ALIGN_PARENT_RIGHT, layoutOptions);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (content != null) {
                        // The checked id is turned back into its button so the tag yields the
                        // chosen Option.
                        RadioButton tempButton = (RadioButton) content.findViewById(checkedId);
                        curOption = (Option)tempButton.getTag();
                    }
                }
            });
            // The time is stamped and saved when the question is shown, before any vote is sent.
            model.setSentTime(System.currentTimeMillis());
            QuickVoteDBManager.update(ctx, model);
        }
    }

    /**
     * Adds a wrap-content grey label placed by the single RelativeLayout rule given.
     */
    public void addTextView(String txtStr, int rule, ViewGroup parent) {
        TextView txtView = new TextView(ctx);
        txtView.setText(txtStr);
        txtView.setTextColor(ctx.getResources().getColor(R.color.color_transparent_54p));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        parent.addView(txtView, params);
    }

    public void doVote() {
        if (NetWorkUtil.checkNetworkIsAvailable(ctx)) {
            // On mobile data with data usage blocked, the vote is not sent and the model is left
            // unchanged.
            if (NetWorkUtil.isMobileConnected(ctx) && NetWorkUtil.isDataUsageBlocked(ctx)) {
                Toast.makeText(ctx, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "doVote failed, cause in mobile data but data usage is blocked");
                return;
            }
            // The current time in milliseconds, as a string, is the salt, so each send signs
            // different input.
            String salt = String.valueOf(System.currentTimeMillis());
            // Gets a single space when no user is logged in.
            model.setEmail(getLoggedAccount());
            model.setOption_id(curOption.getId());
            model.setSalt(salt);
            model.setStatus(QuickVote.STATUS_SENDING);
            model.setUserId(SharedPreferenceUtil.readString(ctx, "userid"));
            // Insertion order is kept; only the four entries put before getStringVk are signed
            // into vk, in this order.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("email", model.getEmail());
            map.put("question_id", String.valueOf(model.getQuestion_id()));
            map.put("option_id", String.valueOf(curOption.getId()));
            map.put("salt", salt);
            model.setVk(SHA1Util.getStringVk(map));
            // Saved as STATUS_SENDING before the request; callBack moves it to STATUS_SENT only on
            // status 1.
            QuickVoteDBManager.update(ctx, model);
            // userid and vk are added after signing, so vk does not cover them.
            map.put("userid", model.getUserId());
            map.put("vk", model.getVk());
            Log.d(TAG, map.toString());
            // Request code 1 matches the only case callBack handles.
            new VolleyRequest(ctx, map, callBack, 1,
                    Constants.REQUEST_URL_QUICK_VOTE).doHttpRequest();
        } else {
            // No network: a toast only, and the model is not touched.
            Toast.makeText(ctx, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "doVote failed, cause there is no network connection");
        }
    }

}
