/*
 * Shows one quick-vote question with up to three option buttons and a close button, and posts the
 * chosen option to the server. onCreateView inflates the layout, binds the views and calls load.
 * load builds one button per option and saves the vote's sent time to the database. Each button's
 * listener fills the shared model with the vote details, saves it as sending and posts a form
 * request whose reply goes to the inherited callBack. The model, ctx, callBack and voteCallback
 * all come from QuickVoteFragment, so they must be ready before the view is created.
 */
package com.ralsalia.endusertest.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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

public class VoteWithButtonFragment extends QuickVoteFragment {

    /**
     * Tag used by every Log.d call in this fragment and its click listener.
     */
    private static final String TAG = "OTF_QuickVote_temp2";

    private View content;

    private TextView txtTitle;

    private TextView txtDes;

    private Button btnClose;

    /**
     * Container that the generated option buttons are appended to.
     */
    private LinearLayout layoutBtns;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        content = inflater.inflate(R.layout.fragment_qv_tmp2, container, false);


        txtDes = (TextView) content.findViewById(R.id.txt_description);
        txtTitle = (TextView) content.findViewById(R.id.txt_title);
        btnClose = (Button) content.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handed to the inherited voteCallback; nothing is sent or saved here.
                voteCallback.doClose();
            }
        });

        layoutBtns = (LinearLayout) content.findViewById(R.id.layout_buttons);

        // Must run after all views are bound, since load writes to txtDes and layoutBtns. Each
        // call appends new buttons, so it is meant for a freshly inflated layout.
        load();

        return content;
    }

    public void load() {

        // The question text is shown in the description view.
        txtDes.setText(model.getQuestion());


        List<Option> options = model.getOptions();
        if (options != null) {
            int count = options.size();
            // At most three options get buttons: with five options, count becomes 3 and only
            // options 0 to 2 appear. An empty list adds no buttons.
            if(count>3){
                count = 3;
            }
            for (int i = 0; i < count; i++) {
                Button btn = new Button(ctx);
                btn.setText(options.get(i).getName());
                // The Option itself is stored as the tag so the shared listener class can tell
                // which option was pressed.
                btn.setTag(options.get(i));
                // Each button gets its own listener, holding the question id read now rather than
                // at click time.
                btn.setOnClickListener(new QuickBtnClickListener(model.getQuestion_id()));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each button wraps its text and is aligned to the right within the container.
                lp.gravity = Gravity.RIGHT;
                layoutBtns.addView(btn, lp);
            }
        }
        // Runs even when options is null, so showing the question always stamps the current time
        // as its sent time and saves the model.
        model.setSentTime(System.currentTimeMillis());
        QuickVoteDBManager.update(ctx, model);

    }




    /**
     * Click handler for the option buttons; it reads the chosen Option from the clicked view's
     * tag.
     */
    class QuickBtnClickListener implements View.OnClickListener {


        /**
         * Question id captured when the button was built and sent as question_id.
         */
        private int questionId;
        public QuickBtnClickListener(int questionId) {
            this.questionId = questionId;

        }

        @Override
        public void onClick(View v) {

            // The model is changed only when a network is available and, on mobile data, data
            // usage is not blocked. Both rejections only show a toast, log and return.
            if (NetWorkUtil.checkNetworkIsAvailable(ctx)) {

                if (NetWorkUtil.isMobileConnected(ctx) && NetWorkUtil.isDataUsageBlocked(ctx)) {
                    Toast.makeText(ctx, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "post vote info failed, cause in mobile data but data usage is blocked");
                    return;
                }



                // Relies on load having stored an Option as the tag; any other tag type would
                // throw ClassCastException here.
                Option option = (Option) v.getTag();
                // The current time in milliseconds, as text, is the salt, so clicks in different
                // milliseconds get different salts.
                String salt = String.valueOf(System.currentTimeMillis());
                model.setEmail(getLoggedAccount());
                model.setOption_id(option.getId());
                model.setSalt(salt);
                // The status is set to sending and saved below, before the request is made.
                model.setStatus(QuickVote.STATUS_SENDING);
                model.setUserId(SharedPreferenceUtil.readString(ctx,"userid"));
                // post the vote information to server
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put(QuickVote.REQUEST_PARAMS_KEY.EMAIL, getLoggedAccount());
                map.put(QuickVote.REQUEST_PARAMS_KEY.QUESTION_ID, String.valueOf(questionId));
                map.put(QuickVote.REQUEST_PARAMS_KEY.OPTION_ID, String.valueOf(option.getId()));
                map.put(QuickVote.REQUEST_PARAMS_KEY.SALT, salt);
                // LinkedHashMap keeps insertion order, so vk is computed from exactly the four
                // entries put before it: email, question_id, option_id and salt. userid is added
                // afterwards and is not part of it.
                map.put(QuickVote.REQUEST_PARAMS_KEY.VK, SHA1Util.getStringVk(map));
                map.put(QuickVote.REQUEST_PARAMS_KEY.USER_ID,model.getUserId());
                // The model's vk is computed from the map as it stands now, with all six entries,
                // including vk and userid.
                model.setVk(SHA1Util.getStringVk(map));
                // Saves the filled model before sending, so the row holds the chosen option, salt
                // and sending status.
                QuickVoteDBManager.update(ctx, model);
                Log.d(TAG, map.toString());


                // POST to the quick-vote URL with the map as parameters; the reply goes to the
                // inherited callBack.
                VolleyRequest req = new VolleyRequest(ctx, map, callBack, Request.Method.POST,
                        Constants.REQUEST_URL_QUICK_VOTE);
                req.doHttpRequest();
            } else {
                Toast.makeText(ctx, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "post vote info failed, cause there is no network connection");
                return;
            }


        }
    }
}
