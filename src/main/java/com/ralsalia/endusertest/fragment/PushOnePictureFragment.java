/*
 * The vote comes from the constructor or, after a rebuild, from the activity intent's VOTE_INFO
 * extra, and its question JSON is parsed into one pager page per question. mPosition tracks the
 * page shown. The page listener updates it for swipes and for the back and next controls, and
 * redraws the dots. Choosing posts a single, final vote to the hosting PushPictureActivity, which
 * the context must be: the vote's question_id, with the shown question's id as the answer. The
 * activity is then finished.
 */
package com.ralsalia.endusertest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.PushPictureActivity;
import com.ralsalia.endusertest.adapter.PushOnePicturePagerAdapter;
import com.ralsalia.endusertest.model.Question;
import com.ralsalia.endusertest.model.QuickVote;

import java.util.ArrayList;

/**
 * Swipeable pages for a QuickVote's questions, with one indicator dot per page and back/next
 * controls. The choose control votes for the picture currently shown and closes the screen.
 */
public class PushOnePictureFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private QuickVote quickVote;
    private ArrayList<Question> questions;
    private PushOnePicturePagerAdapter mPictureAdapter;
    private ViewPager mViewPager;
    private View view;
    private LinearLayout mLayout;
    private ImageView mImgBack, mImgNext;
    private TextView mTvChoose;
    /**
     * Index of the page shown; onPageSelected and the back and next controls keep it in step with
     * the pager.
     */
    private int mPosition = 0;//选择页标识
    /**
     * Id of the question chosen with the choose control; it is sent as the vote's answer.
     */
    private String selectId;

    /** Used when the system rebuilds the screen; onCreateView then takes the vote from its intent. */
    public PushOnePictureFragment() {
    }

    public PushOnePictureFragment(Context context, QuickVote quickVote) {
        this.context = context;
        this.quickVote = quickVote;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (quickVote == null) {
            context = getActivity();
            quickVote = (QuickVote) getActivity().getIntent().getSerializableExtra("VOTE_INFO");
        }
        view = inflater.inflate(R.layout.fragment_pushonepicture, null);
        loadData();
        initView();
        return view;
    }


    private void loadData() {
        questions = new ArrayList<>();
        questions = (ArrayList<Question>) JSON.parseArray(quickVote.getQuestions(), Question.class);
    }

    private void initView() {
        mImgBack = (ImageView) view.findViewById(R.id.img_back);
        mImgNext = (ImageView) view.findViewById(R.id.img_next);
        mTvChoose = (TextView) view.findViewById(R.id.tv_choose);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_showpicture);
        mLayout = (LinearLayout) view.findViewById(R.id.li_indicator);
        mImgBack.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
        mTvChoose.setOnClickListener(this);

        // Adds one dot per question, in page order. Only the first uses dot1, matching the pager's
        // starting page.
        for (int i = 0; i < questions.size(); i++) {
            ImageView imgview = new ImageView(context);
            if (i == 0) {
                imgview.setImageResource(R.drawable.dot1);
            } else {
                imgview.setImageResource(R.drawable.dot2);
            }
            mLayout.addView(imgview);
        }

        mPictureAdapter = new PushOnePicturePagerAdapter(context, questions);
        mViewPager.setAdapter(mPictureAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls alike. Every dot is reset so that
                // only the selected page's dot uses dot1.
                mPosition = position;
                for (int j = 0; j < questions.size(); j++) {
                    ImageView imageView = (ImageView) mLayout.getChildAt(j);
                    if (j == position) {
                        imageView.setImageResource(R.drawable.dot1);
                    } else {
                        imageView.setImageResource(R.drawable.dot2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Back stops at the first page and next stops at the last; neither wraps around.
                if (mPosition > 0) {
                    mPosition--;
                    mViewPager.setCurrentItem(mPosition);
                }
                break;
            case R.id.img_next:
                if (mPosition < questions.size() - 1) {
                    mPosition++;
                    mViewPager.setCurrentItem(mPosition);
                }
                break;
            case R.id.tv_choose:
                // The shown question's id is the answer, filed under the vote's own question_id
                // and marked final with true. The screen closes right after posting.
                selectId = questions.get(mPosition).getId();
                ((PushPictureActivity) context).postVote(String.valueOf(quickVote.getQuestion_id()), selectId, true);
                getActivity().finish();
                break;
            default:
                break;


        }

    }

}
