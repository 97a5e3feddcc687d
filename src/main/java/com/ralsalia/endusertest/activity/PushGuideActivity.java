/*
 * Shows a fixed introduction to a quick vote. Tapping the start layout opens PushPictureActivity
 * with the same vote and closes this screen.
 */
package com.ralsalia.endusertest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.utils.TokenCheck;

public class PushGuideActivity extends Activity
{
    private String mTitle;
    private String mContent;
    private TextView mTvTitle;
    private TextView mTvContent;
    private LinearLayout mLayout;
    private QuickVote quickVote;
    private int voteType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TokenCheck.tokenCheck(this);
        setContentView(R.layout.activity_pushguide);
        initData();
        initView();
    }
    
    private void initData()
    {
        Intent intent = getIntent();
        // The vote arrives as a Serializable under "VOTE_INFO"; "VOTE_TYPE" defaults to -1 when it
        // is absent.
        this.quickVote = (QuickVote) intent.getSerializableExtra("VOTE_INFO");
        this.voteType = intent.getIntExtra("VOTE_TYPE", -1);
        
        // The title and text are fixed strings and are not taken from the vote.
        mTitle = "Camera Button";
        mContent =
                "To test our camera button, we will show you a couple of possible designs. Please rate for each one whether you like or dislike it.";
    }
    
    private void initView()
    {
        mLayout = (LinearLayout) findViewById(R.id.tv_start);
        mTvTitle = (TextView) findViewById(R.id.tv_guide_title);
        mTvContent = (TextView) findViewById(R.id.tv_guide_content);
        mTvTitle.setText(mTitle);
        mTvContent.setText(mContent);
        
        mLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the vote is forwarded, under the same key; PushPictureActivity reads the
                // type from the vote itself.
                Bundle bundle = new Bundle();
                bundle.putSerializable("VOTE_INFO", quickVote);
                Intent intent = new Intent(PushGuideActivity.this, PushPictureActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing here means back from the picture screen does not return to this guide.
                PushGuideActivity.this.finish();
            }
        });
        
        
    }
}
