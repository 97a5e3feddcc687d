/*
 * Pages one at a time through quick votes loaded from QuickVoteDBManager.queryUnsentInfos, placing
 * a fragment for the current entry in layout_content and updating a bottom toolbar with Back, Next
 * and a position label. curIndex is the shared cursor: the Back and Next buttons and the
 * fragment's vote callback set viewSwitchState, switchView moves curIndex by one, and load redraws
 * the fragment and toolbar for the new position. The list is queried once and then kept, so every
 * page comes from the same entries. Voting on the last entry or closing the fragment finishes the
 * activity.
 */
package com.ralsalia.endusertest.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.fragment.QuickVoteFragment;
import com.ralsalia.endusertest.fragment.QuickVoteTemplet1Fragment;
import com.ralsalia.endusertest.fragment.VoteWithButtonFragment;
import com.ralsalia.endusertest.model.Option;
import com.ralsalia.endusertest.model.QuickVote;
import com.ralsalia.endusertest.provider.QuickVoteDBManager;
import com.ralsalia.endusertest.utils.TokenCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * quick vote history's detail
 */
public class VoteHistoryActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "OTF_QuickVoteHistoryActivity";

    /**
     * Only TOOLBAR_HIDE changes anything: load hides the toolbar when toolbarState equals it, and
     * the field starts at 0, which is TOOLBAR_SHOW.
     */
    public static final int TOOLBAR_SHOW = 0;
    public static final int TOOLBAR_HIDE = 1;

    private int toolbarState;

    /**
     * Direction for the next switchView call, one of SWITCH_DEF, SWITCH_NEXT or SWITCH_BACK;
     * SWITCH_DEF, the starting 0, makes switchView reload without moving.
     */
    private int viewSwitchState;

    private int SWITCH_DEF = 0;
    private int SWITCH_NEXT = 1;
    private int SWITCH_BACK = 2;

    /**
     * Zero-based position of the shown entry in dataList; it starts at 0, so the first load shows
     * the first vote.
     */
    private int curIndex;

    private View toolbar;

    private Button btnBack;
    private Button btnNext;
    private TextView txtDes;

    private List<QuickVote> dataList;

    private QuickVoteFragment curFragment;
    private QuickVote curModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TokenCheck.tokenCheck(this);

        setContentView(R.layout.activity_qv_history);

        // Must run before load, which writes the position label and toggles the toolbar views
        // found here.
        initToolbar();

        load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                viewSwitchState = SWITCH_BACK;
                switchView();
                break;
            case R.id.btn_next:
                viewSwitchState = SWITCH_NEXT;
                switchView();
                break;
        }
    }

    public void initToolbar(){
        // init toolbar
        toolbar = findViewById(R.id.layout_bottom);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnNext = (Button) findViewById(R.id.btn_next);
        txtDes = (TextView) findViewById(R.id.txt_description);

        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    public void load(){
        // Queried only on the first call; later calls reuse the same list, so paging never
        // re-reads the database.
        if(dataList == null){
            dataList = QuickVoteDBManager.queryUnsentInfos(VoteHistoryActivity.this);
        }

        if(dataList != null && dataList.size() > 0){
            // show relative content
            String str = (curIndex+1) + File.separator + dataList.size();
            txtDes.setText(str);

            curModel = dataList.get(curIndex);
            switch (curModel.getType()){
                case QuickVote.TYPE_TEMPLET_1:
                    curFragment = new QuickVoteTemplet1Fragment();
                    break;
                case QuickVote.TYPE_TEMPLET_2:
                    curFragment = new VoteWithButtonFragment();
                    break;
                default:
                    // No page shows other vote types here, so the earlier vote is taken away.
                    curFragment = null;
                    break;
            }

            if(curFragment != null){
                Bundle bundle = new Bundle();

                // The vote is handed to the fragment in its arguments under the key INTENT-DATA,
                // and voteCallback is how the fragment's vote or close reaches this activity.
                bundle.putSerializable("INTENT-DATA", curModel);
                curFragment.setArguments(bundle);
                curFragment.setVoteCallback(voteCallback);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.layout_content, curFragment);
                // commitAllowingStateLoss lets the swap go through even after the state has been
                // saved, at the cost of that swap being lost if the activity is then restored.
                ft.commitAllowingStateLoss();
            } else {
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.layout_content);
                if (shown != null) {
                    getSupportFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
                }
            }
        }

        // refresh toolbar
        if(dataList == null || dataList.size() == 0 || dataList.size() == 1 || toolbarState == TOOLBAR_HIDE){
            // Paging makes no sense for zero or one entry, so the whole toolbar goes away then, as
            // it does when toolbarState is TOOLBAR_HIDE.
            toolbar.setVisibility(View.GONE);
        }else{
            toolbar.setVisibility(View.VISIBLE);

            // With two or more entries Back is hidden on the first and Next on the last, e.g. with
            // three entries index 0 shows only Next, 1 shows both and 2 shows only Back.
            if(curIndex == 0){
                btnBack.setVisibility(View.GONE);
            }else if(curIndex > 0){
                btnBack.setVisibility(View.VISIBLE);
            }

            if(curIndex == dataList.size()-1){
                btnNext.setVisibility(View.GONE);
            }else{
                btnNext.setVisibility(View.VISIBLE);
            }
        }
    }

    public void switchView(){
        // The range check looks at curIndex before the step; the step keeps within the list
        // because Back and Next are hidden at the ends and doVote only steps forward below the
        // last index.
        if(dataList == null) return;
        int size = dataList.size();

        if(!(curIndex >= 0 && curIndex <= size-1)){
            return;
        }

        if(viewSwitchState == SWITCH_NEXT){
            curIndex++;
        }else if(viewSwitchState == SWITCH_BACK){
            curIndex--;
        }

        load();
    }

    private QuickVoteFragment.VoteCallback voteCallback = new QuickVoteFragment.VoteCallback() {
        @Override
        public void doVote() {
            // Voting moves on to the next entry, e.g. with three entries a vote at index 1 moves
            // to index 2, while a vote at index 2 closes the screen.
            if(curIndex < dataList.size()-1){
                viewSwitchState = SWITCH_NEXT;
                switchView();
            }else{
                finish();
            }
        }

        @Override
        public void doClose() {
            finish();
        }
    };

    /**
     * Builds three in-memory sample votes, two of type 1 and one of type 2, each with question_id
     * 1 and options with ids 1 to 5; load takes its list from the database instead.
     */
    public List<QuickVote> getDataList(){
        List<QuickVote> list = new ArrayList<QuickVote>();

        // data 1
        QuickVote quickVote1 = new QuickVote();
        quickVote1.setType(1);
        quickVote1.setQuestion("test question........................................");
        quickVote1.setQuestion_id(1);
        List<Option> optionList1 = new ArrayList<Option>();
        Option option101 = new Option(); option101.setId(1); option101.setName("opt01");
        Option option102 = new Option(); option102.setId(2); option102.setName("opt02");
        Option option103 = new Option(); option103.setId(3); option103.setName("opt03");
        Option option104 = new Option(); option104.setId(4); option104.setName("opt04");
        Option option105 = new Option(); option105.setId(5); option105.setName("opt05");
        Option option106 = new Option(); option106.setId(6); option106.setName("opt06");
        Option option107 = new Option(); option107.setId(7); option107.setName("opt07");
        optionList1.add(option101);
        optionList1.add(option102);
        optionList1.add(option103);
        optionList1.add(option104);
        optionList1.add(option105);
        quickVote1.setOptions(optionList1);
        list.add(quickVote1);

        // data 2
        QuickVote quickVote2 = new QuickVote();
        quickVote2.setType(1);
        quickVote2.setQuestion("test question........................................");
        quickVote2.setQuestion_id(1);
        List<Option> optionList2 = new ArrayList<Option>();
        Option option201 = new Option(); option201.setId(1); option201.setName("opt01");
        Option option202 = new Option(); option202.setId(2); option202.setName("opt02");
        Option option203 = new Option(); option203.setId(3); option203.setName("opt03");
        Option option204 = new Option(); option204.setId(4); option204.setName("opt04");
        Option option205 = new Option(); option205.setId(5); option205.setName("opt05");
        Option option206 = new Option(); option206.setId(6); option206.setName("opt06");
        Option option207 = new Option(); option207.setId(7); option207.setName("opt07");
        optionList2.add(option201);
        optionList2.add(option202);
        optionList2.add(option203);
        optionList2.add(option204);
        optionList2.add(option205);
        quickVote2.setOptions(optionList2);
        list.add(quickVote2);

        // data 3
        QuickVote quickVote3 = new QuickVote();
        quickVote3.setType(2);
        quickVote3.setQuestion("test question........................................");
        quickVote3.setQuestion_id(1);
        List<Option> optionList3 = new ArrayList<Option>();
        Option option301 = new Option(); option301.setId(1); option301.setName("opt01");
        Option option302 = new Option(); option302.setId(2); option302.setName("opt02");
        Option option303 = new Option(); option303.setId(3); option303.setName("opt03");
        Option option304 = new Option(); option304.setId(4); option304.setName("opt04");
        Option option305 = new Option(); option305.setId(5); option305.setName("opt05");
        Option option306 = new Option(); option306.setId(6); option306.setName("opt06");
        Option option307 = new Option(); option307.setId(7); option307.setName("opt07");
        optionList3.add(option301);
        optionList3.add(option302);
        optionList3.add(option303);
        optionList3.add(option304);
        optionList3.add(option305);
        quickVote3.setOptions(optionList3);
        list.add(quickVote3);

        return list;
    }
}
