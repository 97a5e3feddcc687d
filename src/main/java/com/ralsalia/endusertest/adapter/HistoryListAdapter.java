/*
 * Feeds a RecyclerView with one row per UserInput record plus one trailing footer row, set through
 * setFootView. Binding a row maps the record's send status and server issue status to a label, a
 * colour and an optional icon. Title and description are bolded when the received flag is 1. A row
 * shows as selected when HistoryListActivity.instance.mSelectedItems contains its record. Binding
 * may also start a background PostIssueIdRunnable for a submitted record older than a configured
 * interval. Taps on the category area go to the listener passed to the constructor, with the
 * position in the view's tag; whole-row taps and long presses go to the OnItemClickListener, if
 * one is set.
 */
package com.ralsalia.endusertest.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.HistoryListActivity;
import com.ralsalia.endusertest.model.CategoryModel;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.runnable.PostIssueIdRunnable;
import com.ralsalia.endusertest.utils.Constants;
import com.ralsalia.endusertest.utils.Utils;

import java.util.ArrayList;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "OTF_HistoryListAdapter";
    /**
     * Values returned by getItemViewType; the footer type is used only for the last position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private LayoutInflater mInflater;
    private View.OnClickListener mCategoryIconClickListener;
    private Context mCtx;
    private String[] mCategoryTitles;
    // 数据整合
    private ArrayList<UserInput> mDataList;
    // 数据选择
    private ArrayList<UserInput> mSelectItems;
    /**
     * Wrapped as-is by onCreateViewHolder for the footer type, so it must be set before a
     * non-empty list is first shown.
     */
    private View mFootView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holder of the row currently being bound; onBindViewHolder writes every view through this
     * field.
     */
    private ItemViewHolder mItemViewHolder;
    /**
     * The record list is kept by reference, so the caller's later changes show once the adapter is
     * notified.
     */
    public HistoryListAdapter(Context context, LinearLayoutManager linearLayoutManager, View.OnClickListener categoryIconClickListener, ArrayList<UserInput> datalist) {
        mInflater = LayoutInflater.from(context);
        mCategoryIconClickListener = categoryIconClickListener;
        mCtx = context;
        mCategoryTitles = context.getResources().getStringArray(R.array.category_title);
        mDataList = datalist;
        this.linearLayoutManager = linearLayoutManager;
    }

    public void setFootView(View view) {
        mFootView = view;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item rows are inflated without a parent, so the row root's layout params are not applied
        // against the RecyclerView.
        if (viewType == TYPE_ITEM){
            View view = mInflater.inflate(R.layout.item_history_list, null);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            return new FootViewHolder(mFootView);
        } else {
            // Not reached through getItemViewType, which returns only the two types above.
            return null;
        }

    }

    @Override
    public  void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders fall through this check, so nothing is bound to the footer.
        if (holder instanceof ItemViewHolder) {
            mItemViewHolder = (ItemViewHolder) holder;
            UserInput data = mDataList.get(position);
            if ((data != null)) {
                // A refresh thread starts when three things hold: the record is submitted, it was
                // sent fully or partly, and Utils.isTimestampAfterMinute holds for its creation
                // time and TIME_INTERVAL_CHECK_ISSUE_ID. A new thread starts on every bind that
                // meets these conditions, including rebinds while scrolling.
                if ((data.getIssueStatus() == UserInput.ISSUE_STATUS_SUBMIT)
                        && ((data.getStatus() == UserInput.STATUS_SUCCESS) || (data.getStatus() == UserInput.STATUS_PARTLY_FAILED))
                        && (Utils.isTimestampAfterMinute(data.getCreateTime(), Constants.TIME_INTERVAL_CHECK_ISSUE_ID))) {
                    new Thread(new PostIssueIdRunnable(mCtx, data.getClientId())).start();
                }
                // A non-empty issue id replaces the category name as title with the
                // detail_issue_id label, a space and the id; for an id "1234" that is the label
                // followed by " 1234".
                CategoryModel model = Utils.createCategoryModel(mCtx,data.getCategory(), data.getSubCategory());

                if (data != null) {
                    String issueId=   data.getIssueId();
                    if(!TextUtils.isEmpty(issueId)) {
                        model.name = mCtx.getString(R.string.detail_issue_id)+ " " + issueId;

                    }
                    mItemViewHolder.txtTime.setText((data).getCreateTimeStr(mCtx));
                    int status = (data).getStatus();
                    int strRes = 0;
                    int imgRes = 0;
                    int color = 0;
                    // A submitted issue takes its text from the server issue status and shows an
                    // icon only once that status is past submitted. Unknown values render as
                    // draft.
                    switch (status) {
                        case UserInput.STATUS_SENDING:
                            strRes = R.string.status_sending;
                            imgRes = 0;
                            color = mCtx.getResources().getColor(R.color.color_green);
                            break;
                        case UserInput.STATUS_SUCCESS:
                            // A sent record takes its label from the server issue status, and
                            // shows no icon while that status is still submitted.
                            strRes = syncIssueStatusWithServer(data.getIssueStatus());
                            if(data.getIssueStatus() == UserInput.ISSUE_STATUS_SUBMIT){
                                imgRes = 0;
                            }else{
                                imgRes = R.drawable.ic_s_created;
                            }
                            color = mCtx.getResources().getColor(R.color.color_green);
                            break;
                        case UserInput.STATUS_FAIL:
                            strRes = R.string.status_fail;
                            imgRes = R.drawable.ic_s_fail;
                            color = mCtx.getResources().getColor(R.color.color_red);
                            break;
                        case UserInput.STATUS_DRAFT:
                            strRes = R.string.status_draft;
                            imgRes = R.drawable.ic_s_draft;
                            color = mCtx.getResources().getColor(R.color.color_indigo);
                            break;
                        case UserInput.STATUS_PENDING:
                            strRes = R.string.status_pending;
                            imgRes = R.drawable.ic_s_pending;
                            color = mCtx.getResources().getColor(R.color.color_green);
                            break;
                        case UserInput.STATUS_PARTLY_FAILED:
                            strRes = R.string.status_partly_failed;
                            imgRes = R.drawable.ic_s_partly;
                            color = mCtx.getResources().getColor(R.color.color_yellow);
                            break;


                        default:
                            strRes = R.string.status_draft;
                            imgRes = R.drawable.ic_s_draft;
                            color = mCtx.getResources().getColor(R.color.color_indigo);
                            break;
                    }

                    mItemViewHolder.txtStatus.setText(strRes);

                    // Resource id 0 means no icon; the view is hidden explicitly so a recycled row
                    // does not keep an old icon.
                    if (imgRes != 0) {
                        mItemViewHolder.imgStatus.setVisibility(View.VISIBLE);
                        mItemViewHolder.imgStatus.setBackgroundResource(imgRes);
                    } else {
                        mItemViewHolder.imgStatus.setVisibility(View.GONE);
                    }
                    mItemViewHolder.txtStatus.setTextColor(color);

                    String description = data.getDescription();
                    // Both null and empty descriptions fall back to the no_description string.
                    if (description == null || TextUtils.isEmpty(description)) {
                        description = mCtx.getString(R.string.no_description);
                    }
                    // With received flag 1, a bold span covering the whole text is set on
                    // description and title; any other value sets them as plain text.
                    if(data.getReceived() == 1) {
                        SpannableString spanStr = new SpannableString(description);
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        spanStr.setSpan(boldSpan, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mItemViewHolder.txtContent.setText(spanStr);

                        SpannableString spanStr1 = new SpannableString(model.name);
                        StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD);
                        spanStr1.setSpan(boldSpan1, 0, spanStr1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mItemViewHolder.txtTitle.setText(spanStr1);
                    }
                    else {
                        mItemViewHolder.txtContent.setText(description);
                        mItemViewHolder.txtTitle.setText(model.name);
                    }
                }

                // Selection is read from the activity's static instance, so that activity must
                // exist with mSelectedItems set before any row is bound; contains matches through
                // UserInput.equals.
                mSelectItems =  HistoryListActivity.instance.mSelectedItems;
                if (mSelectItems.contains(data)) {
                    // A selected row swaps the category icon for the send-successful image and
                    // selects the check view; an unselected row restores the category icon and
                    // background.
                    mItemViewHolder.imgCategory.setImageResource(R.drawable.feedback_info_send_successful);
                    mItemViewHolder.imgChecked.setSelected(true);
                } else {
                    mItemViewHolder.imgCategory.setImageResource(model.icon);
                    mItemViewHolder.imgCategory.setBackgroundResource(model.itemBG);
                    mItemViewHolder.imgChecked.setSelected(false);
                }

                // The shared category listener reads this tag to learn which record was tapped.
                mItemViewHolder.layoutCategory.setTag(position);
                mItemViewHolder.layoutCategory.setOnClickListener(mCategoryIconClickListener);
            }
            // Both callbacks report the position captured at this bind.
            final int pos = position;
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                });
            // Registered only when an item listener is set. Returning true consumes the long
            // press, so the regular click does not also fire on release.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemClickListener.onItemLongClick(v, pos);
                    return true;
                }
            });
            }
        }
    }



    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no footer shows; otherwise one extra row holds the
        // footer, e.g. 5 records give 6 rows.
        if(mDataList.size() != 0){
            return  mDataList.size() +1;
        }else{
            return  0;
        }
    }
    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; with 5 records, position 5 satisfies 5 + 1 == 6 and
        // becomes the footer, while 0 to 4 are items.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;

        } else
            return TYPE_ITEM;
    }

    /**
     * Both monitor states show issue created. Submitted and any unknown value show submitted.
     */
    public  int syncIssueStatusWithServer(int issueStatus){
        // Bug created, bug fixed and issue closed each map to their own label; issue created and
        // both monitor states share status_issue_created.
        int strId = R.string.status_submit;
        switch (issueStatus) {
            case UserInput.ISSUE_STATUS_BUG_CREATED:
                strId = R.string.status_bug_created;
                break;
            case UserInput.ISSUE_STATUS_ISSUE_CREATED:
                strId = R.string.status_issue_created;
                break;
            case UserInput.ISSUE_STATUS_BUG_FIXED:
                strId = R.string.status_bug_fixed;
                break;
            case UserInput.ISSUE_STATUS_ISSUE_CLOSED:
                strId = R.string.status_issue_closed;
                break;
            case UserInput.ISSUE_STATUS_ISSUE_MONITOR:
                strId = R.string.status_issue_created;
                break;
            case UserInput.ISSUE_STATUS_BUG_MONITOR:
                strId = R.string.status_issue_created;
                break;
        }
        return strId;
    }

    /**
     * When null, onBindViewHolder sets no row click or long-press handlers.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Only item rows register these callbacks, so position always indexes mDataList, never the
     * footer.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
    public void setOnItemClickListener(
            OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Wraps the footer view unchanged; nothing is bound to it.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Looks up every child view of an item row once, when the holder is created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View view) {
            super(view);
            layoutCategory = (ViewGroup) view.findViewById(R.id.layout_category);
            imgChecked = (ImageView) view.findViewById(R.id.img_checked);
            imgCategory = (ImageView) view.findViewById(R.id.img_category);
            imgStatus = (ImageView) view.findViewById(R.id.img_status);
            txtContent = (TextView) view.findViewById(R.id.txt_content);
            txtTitle = (TextView) view.findViewById(R.id.txt_title);
            txtTime = (TextView) view.findViewById(R.id.txt_time);
            txtStatus = (TextView) view.findViewById(R.id.txt_status);
        }
        public ViewGroup layoutCategory;
        public ImageView imgChecked;
        public ImageView imgCategory;
        public ImageView imgStatus;
        public TextView txtTitle;
        public TextView txtContent;
        public TextView txtStatus;
        public TextView txtTime;
    }
}
