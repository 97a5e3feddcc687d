package com.ralsalia.endusertest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.fragment.PushManyPictureFragment;
import com.ralsalia.endusertest.fragment.PushOnePictureFragment;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.utils.TokenCheck;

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
        // The vote type is read from the vote, not from an intent extra, so VOTE_INFO must be
        // present.
        this.voteType = this.quickVote.getType();
        setDefaultFragment();
    }

    private void setDefaultFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Type 4 gets the single-picture fragment. Every other value, including unknown ones, gets
        // the many-picture fragment.
        if(voteType == 4)
        {
            fragment = new PushOnePictureFragment(this, this.quickVote);
        }
        else
        {
            fragment = new PushManyPictureFragment(this, this.quickVote);
        }
        // replace keeps exactly one fragment in the container.
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
    }
}
