/*
 * Settings screen that runs the token check, inflates a layout holding a switch bar, and fills its
 * main_content container with an OptionsFragment through the platform fragment manager.
 */
package com.ralsalia.feedback.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.TokenCheck;
import com.ralsalia.feedback.fragment.OptionsFragment;
import com.ralsalia.feedback.widget.SwitchBar;

public class BugfeedbackOptions extends FragmentActivity {
    private SwitchBar mSwitchBar;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        TokenCheck.tokenCheck( this );
        setContentView( R.layout.feedback_options );

        mSwitchBar = (SwitchBar) findViewById( R.id.switch_bar );

        setDefaultFragment();
    }

    private void setDefaultFragment() {
        getFragmentManager().beginTransaction().replace( R.id.main_content, new OptionsFragment() )
                .commit();
    }

    /**
     * Returns the bar found in onCreate, so it is null if called before onCreate has run.
     */
    public SwitchBar getSwitchBar() {
        return mSwitchBar;
    }
}
