/*
 * Shows a picture vote in a fragment chosen by the vote's type and posts each answer to the
 * quick-vote URL through VolleyRequest. The fragments call postVote once per picture with that
 * picture's question id and the chosen option. The last flag marks the final answer, whose success
 * stores the vote as sent and closes the screen.
 */
package com.ralsalia.endusertest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.android.volley.Request;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.fragment.PushManyPictureFragment;
import com.ralsalia.endusertest.fragment.PushOnePictureFragment;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.net.VolleyRequest;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.SHA1Util;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPictureActivity extends FragmentActivity
{
    private QuickVote quickVote;
    private int voteType; // 4 是图片单选投票

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_pushpicture);
        Intent intent = getIntent();
        this.quickVote = (QuickVote) intent.getSerializableExtra("VOTE_INFO");
        // The "VOTE_INFO" extra is required, since its type is read here at once.
        this.voteType = this.quickVote.getType();
        setDefaultFragment();
    }

    private void setDefaultFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Type TYPE_TEMPLET_4 gets the single-picture fragment; every other type gets the
        // many-picture fragment. Both receive this activity and the vote.
        if(voteType == QuickVote.TYPE_TEMPLET_4)
        {
            fragment = new PushOnePictureFragment(this, this.quickVote);
        }
        else
        {
            fragment = new PushManyPictureFragment(this, this.quickVote);
        }
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
    }

    /**
     * Posts the answer to one picture (questionId) of the vote. Once the last answer is accepted,
     * the vote is stored as sent, which stops its repeated notification, and the screen finishes.
     */
    public void postVote(String questionId, String optionId, final boolean last)
    {
        // LinkedHashMap keeps insertion order, so the vk is computed over email, question id,
        // option id and salt in that order. The user id is added after the vk and is not covered
        // by it.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(QuickVote.REQUEST_PARAMS_KEY.EMAIL, SharedPreferenceUtil.readUserName(this));
        map.put(QuickVote.REQUEST_PARAMS_KEY.QUESTION_ID, questionId);
        map.put(QuickVote.REQUEST_PARAMS_KEY.OPTION_ID, optionId);
        // The salt is the current time in milliseconds, so the vk differs on each request.
        map.put(QuickVote.REQUEST_PARAMS_KEY.SALT, String.valueOf(System.currentTimeMillis()));
        map.put(QuickVote.REQUEST_PARAMS_KEY.VK, SHA1Util.getStringVk(map));
        map.put(QuickVote.REQUEST_PARAMS_KEY.USER_ID, SharedPreferenceUtil.readString(this, "userid"));
        new VolleyRequest(this, map, new VolleyRequest.ResultCallback()
        {
            @Override
            public void result(int what, String result)
            {
                try
                {
                    // Only status 1 counts as success, and a success that is not the last answer
                    // shows nothing. Codes -1, -2 and -3 show a toast, and any other code is
                    // ignored.
                    switch (new JSONObject(result).getInt("status"))
                    {
                        case 1:
                            if (last)
                            {
                                Toast.makeText(PushPictureActivity.this, R.string.toast_vote_success, Toast.LENGTH_SHORT).show();
                                // The status and sent time are saved to the database before the
                                // screen finishes.
                                quickVote.setStatus(QuickVote.STATUS_SENT);
                                quickVote.setSentTime(System.currentTimeMillis());
                                QuickVoteDBManager.update(PushPictureActivity.this, quickVote);
                                finish();
                            }
                            break;
                        case -1:
                            Toast.makeText(PushPictureActivity.this, "Missing mandatory parameter", Toast.LENGTH_SHORT).show();
                            break;
                        case -2:
                            Toast.makeText(PushPictureActivity.this, "VK compare error", Toast.LENGTH_SHORT).show();
                            break;
                        case -3:
                            Toast.makeText(PushPictureActivity.this, "Unknow error", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                catch (JSONException e)
                {
                    // A response that is not valid JSON is only logged; no toast appears and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
        }, Request.Method.POST, Constants.REQUEST_URL_QUICK_VOTE).doHttpRequest();
    }
}
