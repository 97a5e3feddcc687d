/*
 * Builds a horizontal bar of a label and a Switch in code and relays user toggles to registered
 * listeners. The bar is the switch's checked-change listener: onCheckedChanged updates the label,
 * then notifies a copy of the listener list. setChecked detaches that listener around its own
 * change, so programmatic updates reach only the label. A click on the bar toggles the switch and
 * follows the same path as a tap.
 */
package com.ralsalia.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A bar with an on/off label and a Switch, built in code. A user toggle (on the switch or the bar)
 * notifies the listeners; setChecked does not.
 */
public class SwitchBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(Switch switchView, boolean isChecked);
    }

    private final TextView mTextView;
    private final Switch mSwitch;
    private final ArrayList<OnSwitchChangeListener> mSwitchChangeListeners =
            new ArrayList<OnSwitchChangeListener>();

    public SwitchBar(Context context) {
        this(context, null);
    }

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp is scaled by the display density, for example 32 px at density 2.0, and used on
        // all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Zero width with weight 1 gives the label all the space the switch leaves, which pushes
        // the switch to the end of the bar.
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mSwitch = new Switch(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSwitch.setOnCheckedChangeListener(this);
        // The label is set directly because the switch starts unchecked, and no change event fires
        // for that initial state.
        updateText(false);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() goes through the switch's listener, so a click on the bar notifies
                // listeners exactly like a tap on the switch.
                mSwitch.toggle();
            }
        });
    }

    public Switch getSwitch() {
        return mSwitch;
    }

    public void addOnSwitchChangeListener(OnSwitchChangeListener listener) {
        // Duplicates, matched by equals, are ignored. This class never removes a listener, so each
        // one stays for the bar's lifetime.
        if (!mSwitchChangeListeners.contains(listener)) {
            mSwitchChangeListeners.add(listener);
        }
    }

    /**
     * Sets the state without notifying the listeners.
     */
    public void setChecked(boolean checked) {
        // Without the detach, onCheckedChanged would tell listeners about a change the code made
        // itself.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(checked);
        mSwitch.setOnCheckedChangeListener(this);
        // The label must be updated here because onCheckedChanged was skipped.
        updateText(checked);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateText(isChecked);
        // Iterating over a copy means a listener that adds another listener during its callback
        // cannot cause a ConcurrentModificationException; the newly added listener hears only
        // later changes.
        for (OnSwitchChangeListener listener : new ArrayList<OnSwitchChangeListener>(mSwitchChangeListeners)) {
            listener.onSwitchChanged(mSwitch, isChecked);
        }
    }

    private void updateText(boolean checked) {
        mTextView.setText(checked ? "On" : "Off");
    }
}
