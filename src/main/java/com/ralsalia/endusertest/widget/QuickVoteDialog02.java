/*
 * Shows a quick-vote question as a row of five or seven radio buttons and posts the chosen option
 * to the vote server. onCreate inflates the layout and calls load, which builds the buttons, takes
 * the first option as the current choice and saves the sent time. A checked-change listener keeps
 * curOption in step with the selection. Cancel and Vote both dismiss the dialog and send
 * FINISH_ACTIVITY through the handler given to the constructor, and Vote then calls doVote, which
 * signs the request and saves the QuickVote before sending it. The callback reads the server
 * status, marks the vote sent on success, and again dismisses and signals finish.
 */
package com.ralsalia.endusertest.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

public class QuickVoteDialog02 extends Dialog implements View.OnClickListener{

    private static final String TAG = "QuickVoteDialog02";

    private Context ctx;
    private QuickVote model;
    private Button btnCancel, btnVote;
    private TextView txtMessage;
    private RadioGroup radioGroup;
    private Option curOption;
    private RelativeLayout groupOptionTxt;

    /**
     * Handles the reply to the request made in doVote. Its request code 1 is the only what value
     * that gets parsed; any other code, a null or empty reply, or a JSON error skips the status
     * handling but still reaches the dismiss-and-finish step below.
     */
    private VolleyRequest.ResultCallback callBack = new VolleyRequest.ResultCallback() {

        @Override
        public void result(int what, String result) {
            switch ( what ) {
                case 1:
                    try {
                        if (result != null && !TextUtils.isEmpty(result)) {
                            Log.i(TAG, "Vote2::result = " + result);
                            JSONObject json = new JSONObject(result);
                            // getInt throws JSONException when the status key is missing or not a
                            // number, which lands in the catch and leaves the stored row at
                            // STATUS_SENDING.
                            int status = json.getInt("status");
                            switch ( status ) {
                                case 1: // tell the user that
                                    // vote successfully
                                    Toast.makeText(ctx, R.string.toast_vote_success, Toast.LENGTH_SHORT).show();
                                    // Only status 1 changes the database row, moving it to
                                    // STATUS_SENT; the negative codes only show a toast.
                                    QuickVoteDBManager.updateStatus(ctx, model.get_id(), QuickVote.STATUS_SENT);
                                    break;
                                case -1:
                                    Toast.makeText(ctx, "Missing mandatory parameter", Toast.LENGTH_SHORT).show();
                                    break;
                                case -2:
                                    Toast.makeText(ctx, "VK compare error", Toast.LENGTH_SHORT).show();
                                    break;
                                case -3:
                                    Toast.makeText(ctx, "Unknow error", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
            }
            // Runs for every reply, so the dialog is closed and the activity told to finish even
            // after a failed vote; exceptions here are logged and dropped.
            try {
                dismiss();
                handler.sendEmptyMessage(DialogActivity.FINISH_ACTIVITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler handler;

    /**
     * The handler receives FINISH_ACTIVITY messages, and the context is kept for toasts,
     * resources, preferences and database calls.
     */
    public QuickVoteDialog02( Handler handler,Context context, QuickVote model) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        this.model = model;
        ctx = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qv_02);

        radioGroup = (RadioGroup) findViewById(R.id.radia_group);
        txtMessage = (TextView) findViewById(R.id.txt_message);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnVote = (Button) findViewById(R.id.btn_vote);
        groupOptionTxt = (RelativeLayout) findViewById(R.id.group_option_txt);

        btnCancel.setOnClickListener(this);
        btnVote.setOnClickListener(this);

        // load uses the views found above, so it must run after setContentView and these lookups.
        load();
    }

    /**
     * Builds one radio button per option, each carrying its Option as the tag, and adds labels at
     * the ends of the scale.
     */
    public void load() {
        txtMessage.setText(model.getQuestion());
        List<Option> options = model.getOptions();
        int size = options.size();

        // Only five- and seven-point scales are laid out. Any other count, including zero,
        // replaces the question with an error text, hides Vote, turns Cancel into OK and returns
        // before the sent time is saved.
        if ( (size != 5) && (size != 7) ){
            txtMessage.setText(R.string.dialog_msg_server_info_wrong);
            btnVote.setVisibility(View.GONE);
            btnCancel.setText(R.string.dialog_btn_ok);
            return;
        }
        for ( int i = 0; i < size; i++ ){
            RadioButton btn = new RadioButton(ctx);
            // Both entries match the enabled state and map to the same yellow, so the button tint
            // is yellow whenever the button is enabled.
            final ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}},
                    new int[]{ctx.getResources().getColor(R.color.color_yellow), ctx.getResources().getColor(R.color.color_yellow)});
            btn.setButtonTintList(colorStateList);
            btn.setTag(options.get(i));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            // Weight 1 on every button shares the group's width equally between them.
            params.weight = 1;
            radioGroup.addView( btn, params);
            // The first option is checked before the listener below is attached, so curOption is
            // set here directly rather than through onCheckedChanged.
            if ( i == 0 ){
                btn.setChecked(true);
                curOption = options.get(i);
            }
        }

        // Labels name only the scale's ends and, for seven points, its middle: options 0 and 4 for
        // five, and options 0, 3 and 6 for seven.
        if ( size == 5 ){
            addTextView(options.get(0).getName(), RelativeLayout.ALIGN_PARENT_LEFT, groupOptionTxt);
            addTextView(options.get(4).getName(), RelativeLayout.ALIGN_PARENT_RIGHT, groupOptionTxt);
        }

        if ( size == 7 ){
            addTextView(options.get(0).getName(), RelativeLayout.ALIGN_PARENT_LEFT, groupOptionTxt);
            addTextView(options.get(3).getName(), RelativeLayout.CENTER_HORIZONTAL, groupOptionTxt);
            addTextView(options.get(6).getName(), RelativeLayout.ALIGN_PARENT_RIGHT, groupOptionTxt);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The buttons get no id in load; RadioGroup assigns one to each child added
                // without an id, and that id comes back here to find the button and read its
                // Option tag.
                RadioButton tempButton = (RadioButton) findViewById(checkedId);
                curOption = (Option)tempButton.getTag();
            }
        });
        // Stamps and saves the model each time a valid question is shown, before any vote is cast.
        model.setSentTime(System.currentTimeMillis());
        QuickVoteDBManager.update( ctx, model );
    }

    /**
     * Returns the stored user name only when the stored info has at least two entries and both
     * name and password are non-empty. Otherwise it returns a single space, which doVote puts into
     * the email field and the signature.
     */
    protected String getLoggedAccount() {
        String[] userinfo = SharedPreferenceUtil.readUser(ctx);
        if (userinfo.length < 2)
            return " ";
        String name = userinfo[0];
        String pwd = userinfo[1];
        if (TextUtils.isEmpty(name)) {
            return " ";
        } else if (TextUtils.isEmpty(pwd)) {
            return " ";
        } else {
            return name;
        }
    }

    @Override
    public void onClick(View v) {

        switch ( v.getId() ){

            case R.id.btn_cancel:
                dismiss();
                handler.sendEmptyMessage(DialogActivity.FINISH_ACTIVITY);
                break;

            // The dialog is dismissed and FINISH_ACTIVITY is sent before doVote starts, so the
            // toasts from doVote and from the callback appear after the dialog is gone.
            case R.id.btn_vote:
                dismiss();
                handler.sendEmptyMessage(DialogActivity.FINISH_ACTIVITY);
                doVote();
                break;

            default:
                break;
        }
    }

    /**
     * Nothing is written when there is no network or when mobile data is blocked; each of these
     * cases shows a toast and returns.
     */
    public void doVote() {
        boolean isNetworkAvailable = NetWorkUtil.checkNetworkIsAvailable(ctx);
        if( isNetworkAvailable ) {
            if( NetWorkUtil.isMobileConnected(ctx) && NetWorkUtil.isDataUsageBlocked(ctx) ) {
                Toast.makeText( ctx, R.string.toast_data_saver, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "post vote info failed, cause in mobile data but data usage is blocked");
                return;
            }

            // The current time in milliseconds serves as the salt, so votes sent in different
            // milliseconds get different signatures.
            String salt = String.valueOf( System.currentTimeMillis());
            model.setEmail( getLoggedAccount());
            model.setOption_id(curOption.getId());
            model.setSalt(salt);
            model.setStatus(QuickVote.STATUS_SENDING);
            model.setUserId( SharedPreferenceUtil.readString( ctx, "userid"));
            // LinkedHashMap keeps insertion order, so the four fields reach getStringVk in the
            // order email, question_id, option_id, salt.
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("email", model.getEmail());
            map.put("question_id", String.valueOf( model.getQuestion_id()));
            map.put("option_id", String.valueOf( curOption.getId()));
            map.put("salt", salt);
            model.setVk( SHA1Util.getStringVk(map));
            // The row is saved with STATUS_SENDING, the salt and the vk before the request goes
            // out, so the callback only has to change the status.
            QuickVoteDBManager.update(ctx, model);
            // userid and vk are added after the signature is computed, so they travel with the
            // request but are not covered by vk.
            map.put("userid",  model.getUserId());
            map.put("vk",  model.getVk());
            Log.d(TAG, map.toString());
            // Request code 1 is the what value that the callback's switch checks.
            new VolleyRequest(ctx, map, callBack, 1, Constants.REQUEST_URL_QUICK_VOTE ).doHttpRequest();
        }else {
            Toast.makeText(ctx, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "post vote info failed, cause there is no network connection");
        }
    }

    /**
     * Adds a grey label to parent, placed by a single RelativeLayout rule such as
     * ALIGN_PARENT_LEFT or CENTER_HORIZONTAL.
     */
    public void addTextView(String txtStr, int rule, ViewGroup parent){
        TextView txtView = new TextView(ctx);
        txtView.setText(txtStr);
        txtView.setTextColor(ctx.getResources().getColor(R.color.color_transparent_54p));
        RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        parent.addView(txtView, params);
    }
}
