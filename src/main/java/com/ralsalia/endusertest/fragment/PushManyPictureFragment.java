/*
 * onCreateView takes the vote either from the constructor or from the activity intent's VOTE_INFO
 * extra. It parses the question and option JSON with fastjson, reads the type, and only then
 * builds the pager and the option controls. The same option list is offered for every question.
 * mPosition is both the index of the question the next vote applies to and the page shown. Each
 * vote goes to the hosting PushPictureActivity, which the context must be, as the question id, the
 * option id as a string, and whether that question is the last one.
 */
package com.ralsalia.endusertest.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.PushPictureActivity;
import com.ralsalia.endusertest.adapter.PushOnePicturePagerAdapter;
import com.ralsalia.endusertest.model.Option;
import com.ralsalia.endusertest.model.Question;
import com.ralsalia.endusertest.model.QuickVote;

import java.util.ArrayList;

/**
 * Shows a QuickVote's questions as pages the user cannot swipe. Type 5 shows one plain button per
 * option. Other types show one radio button per option plus like and dislike controls, which vote
 * for the checked option. Each of these controls votes for the picture shown and advances the page.
 */
public class PushManyPictureFragment extends Fragment implements View.OnClickListener {
    /**
     * The context passed in, or the activity when the fragment is rebuilt; it must be a
     * PushPictureActivity for vote() to work.
     */
    private Context context;
    private ArrayList<Question> questions;
    private View view;
    private LinearLayout linearLayout;
    private RadioGroup radioGroup;
    private ViewPager mViewPager;
    private PushOnePicturePagerAdapter mAdapter;
    private TextView mLike,mDisLike;
    /**
     * Starts at 0 and goes up by one after each vote. Once it equals the question count, every
     * control only shows the "Last Page!" toast.
     */
    private int mPosition = 0;//选择页标识
    /**
     * A single option list shared by all questions, parsed from the vote's option string.
     */
    private ArrayList<Option> options;
    /**
     * The option that like and dislike vote for. It is set to the first option when the radio
     * buttons are built and follows every later check change.
     */
    private Option curOption;
    private QuickVote quickVote;
    /**
     * A type of 5 selects plain option buttons; any other value selects radio buttons with like
     * and dislike.
     */
    private int voteType;

    /** Used when the system rebuilds the screen; onCreateView then takes the vote from its intent. */
    public PushManyPictureFragment() {
    }

    public PushManyPictureFragment(Context context, QuickVote quickVote) {
        // Values given here are used as they are; the intent fallback in onCreateView applies only
        // when quickVote is null.
        this.context = context;
        this.quickVote = quickVote;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // After a rebuild through the no-argument constructor, both fields are taken from the
        // activity and its intent.
        if (quickVote == null) {
            context = getActivity();
            quickVote = (QuickVote) getActivity().getIntent().getSerializableExtra("VOTE_INFO");
        }
        view = inflater.inflate(R.layout.fragment_pushmanypicture, null);
        // The type has to be read before initView, which branches on it, and initData must run
        // first because initView reads questions and options.
        voteType = quickVote.getType();
        initData();
        initView();
        return view;
    }

    private void initView() {
        mViewPager = (ViewPager) view.findViewById(R.id.vp_showpicture);
        mLike = (TextView) view.findViewById(R.id.tv_like);
        mDisLike = (TextView) view.findViewById(R.id.tv_dislike);
        linearLayout = (LinearLayout) view.findViewById(R.id.li_indicator);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_indicator);
        mLike.setOnClickListener(this);
        mDisLike.setOnClickListener(this);

        mAdapter = new PushOnePicturePagerAdapter(context, questions);
        mViewPager.setAdapter(mAdapter);
        // Consuming every touch stops swiping, so only setCurrentItem calls from the vote controls
        // change the page.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        if (voteType == 5) {
            radioGroup.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);

            mLike.setVisibility(View.GONE);
            mDisLike.setVisibility(View.GONE);
            // Each button carries its Option as a tag, and its listener captures that option's id
            // for the vote.
            for (int i = 0; i < options.size(); i++) {
                Button btn = new Button(context);
                btn.setText(options.get(i).getName());
                btn.setTag(options.get(i));
                btn.setBackgroundColor(getResources().getColor(R.color.transparent));
                btn.setTextColor(getResources().getColor(R.color.color_yellow));
                btn.setOnClickListener(new QuickBtnClickListener(options.get(i).getId()));

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
                lParams.gravity = Gravity.CENTER;
                // These margins are raw pixels, not density-scaled units.
                lParams.leftMargin = 5;
                lParams.rightMargin = 5;
                lParams.topMargin = 5;
                lParams.bottomMargin = 5;
                linearLayout.addView(btn, lParams);
            }

        } else {
            radioGroup.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);

            mLike.setVisibility(View.VISIBLE);
            mDisLike.setVisibility(View.VISIBLE);
            // Both states in the list are state_enabled with the same yellow, so every radio is
            // tinted yellow.
            for (int i = 0; i < options.size(); i++) {
                RadioButton button = new RadioButton(context);
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_enabled}, //enabled
                                new int[]{android.R.attr.state_enabled}
                        },
                        new int[]{
                                getResources().getColor(R.color.color_yellow),
                                getResources().getColor(R.color.color_yellow)
                        }
                );
                button.setButtonTintList(colorStateList);
                button.setTag(options.get(i));
                RadioGroup.LayoutParams lParams = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
                lParams.gravity = Gravity.CENTER;
                radioGroup.addView(button, lParams);
                // The first option starts checked so like and dislike have an option before the
                // user touches the group. This happens before the change listener is attached.
                if (i == 0) {
                    button.setChecked(true);
                    curOption = options.get(i);
                }
            }
        }

        // RadioGroup gives an id to each added child that lacks one, which is what lets
        // findViewById(checkedId) find the checked button and read its Option tag.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton tempButton = (RadioButton) view.findViewById(checkedId);
                curOption = (Option) tempButton.getTag();
            }
        });
    }

    private void initData() {
        // Both lists start empty, so a missing question or option string leaves an empty list
        // instead of null.
        questions = new ArrayList<>();
        options=new ArrayList<>();
        if (quickVote.getQuestions() != null) {
            questions = (ArrayList<Question>) JSON.parseArray(quickVote.getQuestions(), Question.class);
        }

        if (quickVote.getOptionStr() != null) {
            options = (ArrayList<Option>) JSON.parseArray(quickVote.getOptionStr(), Option.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_like:
                // Like and dislike behave the same way: both vote for the checked option on the
                // current question and move to the next page. Example: with 3 questions, the votes
                // go out at positions 0, 1 and 2, only the third is marked last, and mPosition
                // ends at 3.
                if (mPosition < questions.size()) {
                    vote(curOption.getId());
                    mPosition++;
                    mViewPager.setCurrentItem(mPosition);
                }else {
                    Toast.makeText(context,"Last Page!",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_dislike:
                if (mPosition < questions.size()) {
                    vote(curOption.getId());
                    mPosition++;
                    mViewPager.setCurrentItem(mPosition);
                }else {
                    Toast.makeText(context,"Last Page!",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /** Posts the option chosen for the picture shown; the last picture's answer ends the vote. */
    private void vote(int optionId) {
        ((PushPictureActivity) context).postVote(questions.get(mPosition).getId(), String.valueOf(optionId),
                mPosition == questions.size() - 1);
    }

    /**
     * Listener for the type-5 option buttons. It votes with its option id and advances the page,
     * under the same limit as like and dislike.
     */
    class QuickBtnClickListener implements View.OnClickListener{
        /**
         * The id of the option this button stands for, fixed when the button is built.
         */
        private int optionId;
        public QuickBtnClickListener(int id){
            this.optionId=id;
        }
        @Override
        public void onClick(View view) {
            if (mPosition < questions.size()) {
                vote(optionId);
                mPosition++;
                mViewPager.setCurrentItem(mPosition);
            }else {
                Toast.makeText(context,"Last Page!",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
