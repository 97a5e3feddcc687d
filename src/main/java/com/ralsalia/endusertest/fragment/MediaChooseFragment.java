/*
 * Lets the user browse images and videos from external storage in a grid and either open one item
 * or pick several. load() runs the MediaStore query on a background thread. It hands the rows to
 * the main thread through a handler that holds the fragment weakly; the handler refills the list
 * shared with the adapter and then refreshes the grid and the empty-state views. A tap outside
 * selection mode checks that the file is readable and at most 1 GiB before passing it to the host
 * activity, which must implement OnItemsSelected or the cast fails. In the multi-choice action
 * mode, each newly checked item must fit both a count limit and a total-size limit, and the
 * confirm menu item hands every checked item to the host.
 */
package com.ralsalia.endusertest.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.activity.MediaChooseActivity;
import com.ralsalia.endusertest.adapter.MediaGridAdapter;
import com.ralsalia.endusertest.interfaces.OnItemsSelected;
import com.ralsalia.endusertest.model.MediaInfo;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.utils.FileUtils;
import com.ralsalia.endusertest.utils.LinkifyUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaChooseFragment extends Fragment implements MediaChooseActivity.FinishActionMode {

    protected static final String TAG = "OTF_MediaChooseFragment";

    /**
     * Argument keys read in onAttach: the maximum number of items that may be chosen, and how many
     * were already chosen before this screen opened.
     */
    public static final String INTENT_MAX_SIZE = "MAX_SIZE";
    public static final String INTENT_SELECTED_SIZE = "SELECTED_SIZE";
    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 bytes, which still fits in an int. It is the per-file
     * limit for a single tap and also the limit on the summed size of all checked items.
     */
    private static final int MEDIA_FILE_MAX_SIZE_B = 1024 * 1024 * 1024;
    private static final int VIDEO_FILE_MAX_SIZE_B = 100 * 1024 * 1024;
    private static final int VIDEO_FILE_MAX_SIZE_MB = 100;

    /**
     * The only message code MyHandler reacts to; it triggers loadAdapter() after a load.
     */
    private static final int HANDLER_LOAD = 0;
    private GridView gridView;
    private MediaGridAdapter mAdapter;
    private TextView txtMediaEmpty, txtSelectedSize, txtLimitSize;

    private int imageType, imageStatus;

    private int videoType, videoStatus;

    /**
     * Maximum count of chosen items, counting those chosen before this screen; onCreateView
     * replaces 0 with 5.
     */
    protected int mediaMaxSize;

    /**
     * Count of items chosen earlier. It is added to the grid's checked count whenever a new check
     * is tested against mediaMaxSize.
     */
    protected int mediaSelectedSize;
    private ImageView imgMediaEmpty;
    /**
     * Summed byte size of the checked items. showSelectSize() rebuilds it from scratch, and it is
     * reset to 0 when the action mode ends.
     */
    private long selectedSize;
    /**
     * The adapter is built on this same list object, so clearing and refilling it and then calling
     * notifyDataSetChanged is enough to redraw the grid.
     */
    private List<MediaInfo> dataList;
    /**
     * The running selection mode, or null. While it is null, a tap opens one item instead of
     * checking it.
     */
    private ActionMode actionMode;
    /**
     * Panel showing the selected total and the size limit; it is visible only while an action mode
     * is open.
     */
    private View layoutToast;
    protected static final String ORDER_DESC = "desc";

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so both counts are set before the zero-limit default
        // is applied. With no arguments, both stay 0.
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaMaxSize = bundle.getInt(INTENT_MAX_SIZE);
            mediaSelectedSize = bundle.getInt(INTENT_SELECTED_SIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_media_choose, container, false);
        txtMediaEmpty = (TextView) contentView.findViewById(R.id.txt_media_empty);
        imgMediaEmpty = (ImageView) contentView.findViewById(R.id.img_attch_empty);
        gridView = (GridView) contentView.findViewById(R.id.media_grid);

        // A new list and adapter are made each time the view is created, and load() below fills
        // them again.
        dataList = new ArrayList<>();
        mAdapter = new MediaGridAdapter(getActivity(), gridView, dataList, imageType);
        gridView.setAdapter(mAdapter);
        // In MULTIPLE_MODAL mode, a long press starts the action mode through
        // multiChoiceModeListener and checks the pressed item.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

        layoutToast = contentView.findViewById(R.id.layout_toast);
        layoutToast.setVisibility(View.GONE);

        txtSelectedSize = (TextView) contentView.findViewById(R.id.txt_selected_size);
        txtLimitSize = (TextView) contentView.findViewById(R.id.txt_limit_size);

        // A limit that is missing or given as 0 becomes 5.
        if (mediaMaxSize == 0) {
            mediaMaxSize = 5;
        }
        gridView.setMultiChoiceModeListener(multiChoiceModeListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionMode == null) {
                    MediaInfo info = (MediaInfo) parent.getItemAtPosition(position);
                    File file = new File(info.getPath());
                    // Missing or unreadable files only get a toast and are never sent to the host.
                    if (file == null || !file.exists() || !file.canRead()) {
                        Toast.makeText(getActivity(), R.string.toast_file_cannot_open,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Example: a 1.5 GiB video exceeds 1,073,741,824 bytes, so the toast names the
                    // formatted limit and nothing is sent.
                    if (info.getSize() > MEDIA_FILE_MAX_SIZE_B) {
                        String sizeStr = FileUtils.formatFileSize(MEDIA_FILE_MAX_SIZE_B);
                        String toastStr = String.format(getString(R.string.toast_file_exceeds),
                                sizeStr);
                        Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((OnItemsSelected) getActivity()).onItemClick(info);
                } else {
                    // While a selection is open, the tapped item is checked only if adding its
                    // size keeps the total within the limit.
                    if (checkSelectedSize(position)) {
                        gridView.setItemChecked(position, true);
                    }

                }
            }
        });
        // The media list is queried again every time the view is created.
        load();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        try {
            // Drops pending posts and messages, so the list refill and loadAdapter() cannot run
            // against a view that is gone. Any exception here is swallowed so teardown continues.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void load() {

        // The MediaStore query runs off the main thread. The result is posted back through
        // mHandler, so the shown list is refilled and the adapter notified on the thread that owns
        // the views.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<MediaInfo> mediaList = getMediaList();
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataList.clear();
                            dataList.addAll(mediaList);
                        }
                    });
                    // The refill runnable is queued before this message on the same handler, so
                    // the list is already filled when loadAdapter() calls notifyDataSetChanged.
                    mHandler.sendEmptyMessage(HANDLER_LOAD);
                }
            }
        }).start();
    }

    /**
     * Returns images and videos from external storage, newest modified first. If the query or row
     * reading throws, the rows read so far are returned, possibly none. A null cursor returns an
     * empty list.
     */
    public List<MediaInfo> getMediaList() {
        List<MediaInfo> mediaList = new ArrayList<MediaInfo>();
        Cursor c = null;

        // DURATION comes from the video columns and is read only for video rows.
        String[] mediaColumns = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Video.VideoColumns.DURATION,
        };

        // Keeps only image and video rows of the Files table. The selection is built from
        // constants, so no selection arguments are passed.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " or "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        // Produces "date_modified desc", which puts the most recently modified files first.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " " + ORDER_DESC;

        try {
            // The external Files URI covers every media type, so one query returns both images and
            // videos. This also runs on load()'s background thread.
            c = getActivity().getContentResolver().query(
                    MediaStore.Files.getContentUri("external"), mediaColumns,
                    selection, null, sortOrder);
            if (c == null) {
                return mediaList;
            }

            while (c.moveToNext()) {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setMediaType(c.getInt(c
                        .getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
                // Videos get STATUS_VIDEO and their duration, and images get STATUS_IMAGE. Rows of
                // any other type would keep MediaInfo's defaults.
                if (mediaInfo.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    mediaInfo.setComStatus(UserComment.STATUS_VIDEO);
                    mediaInfo.setDuration(c.getLong(c
                            .getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
                } else if (mediaInfo.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    mediaInfo.setComStatus(UserComment.STATUS_IMAGE);
                }
                mediaInfo.setMediaId(c.getLong(c
                        .getColumnIndex(MediaStore.Files.FileColumns._ID)));
                mediaInfo.setName(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
                mediaInfo.setPath(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                mediaInfo.setSize(c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));

                mediaList.add(mediaInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "Occur exception when query media", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mediaList;
    }

    /**
     * Walks the grid's checked positions in ascending order and looks each one up in the adapter.
     * The list goes to the host, and then the mode is finished. If nothing was ever checked, a
     * toast appears and the mode stays open.
     */
    public void doMediaChooseFinished(ActionMode mode) {

        ArrayList<MediaInfo> checkList = new ArrayList<MediaInfo>();
        SparseBooleanArray sparseBooleanArray = gridView.getCheckedItemPositions();
        if (sparseBooleanArray == null || sparseBooleanArray.size() == 0) {
            Toast.makeText(getActivity(), "No selected media files", Toast.LENGTH_SHORT).show();
        } else {
            int size = sparseBooleanArray.size();
            for (int i = 0; i < size; i++) {
                // The array can also hold positions that were unchecked again, with the value
                // false, so only true entries are collected.
                if (sparseBooleanArray.valueAt(i)) {
                    int key = sparseBooleanArray.keyAt(i);
                    MediaInfo mediaInfo = mAdapter.getItem(key);
                    checkList.add(mediaInfo);
                }
            }
            ((OnItemsSelected) getActivity()).onItemsSelected(checkList);
            mode.finish();
        }
    }

    @Override
    public void doFinish() {
        // Called through MediaChooseActivity.FinishActionMode. The reference is cleared here as
        // well as in onDestroyActionMode, so taps open items again right away.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the fragment
     * reachable. If the fragment has been collected, the message is logged and dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<MediaChooseFragment> fragmentWeakReference;

        public MyHandler(MediaChooseFragment mediaChooseFragment) {
            this.fragmentWeakReference = new WeakReference<MediaChooseFragment>(mediaChooseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MediaChooseFragment mediaChooseFragment = fragmentWeakReference.get();
            if (null == mediaChooseFragment) {
                Log.e(TAG, "fragmentWeakReference get fragment is null ");
                return;
            }
            switch (msg.what) {
                case HANDLER_LOAD:
                    mediaChooseFragment.loadAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment; load()'s posts then run on that thread.
     */
    private Handler mHandler = new MyHandler(this);

    public void loadAdapter() {
        // The empty icon and text are shown only when the refilled list has no rows.
        mAdapter.notifyDataSetChanged();

        if (dataList == null || dataList.size() == 0) {
            txtMediaEmpty.setVisibility(View.VISIBLE);
            imgMediaEmpty.setVisibility(View.VISIBLE);
        } else {
            txtMediaEmpty.setVisibility(View.GONE);
            imgMediaEmpty.setVisibility(View.GONE);
        }
    }

    public void showActionMode() {
        // Starts the same selection mode without a long press and remembers it, so taps then check
        // items.
        actionMode = gridView.startActionMode(multiChoiceModeListener);
    }

    public void showLimitView() {

        // Shows the panel, sets the underlined limit text, then fills in the current selected
        // total.
        layoutToast.setVisibility(View.VISIBLE);

        SpannableString spanStr = new SpannableString(getString(R.string.media_limit_size));
        LinkifyUtils.setTextUnderLine(spanStr, getResources().getColor(R.color.color_transparent_54p), 0,
                spanStr.length());
        txtLimitSize.setText(spanStr);
        showSelectSize();
    }

    public void showSelectSize() {

        // The total is summed again from the checked positions each time, so unchecking an item
        // lowers it. Example: checked items of 2 MB and 3 MB give 5 MB, appended to the label.
        selectedSize = 0;
        SparseBooleanArray array = gridView.getCheckedItemPositions();
        if (array != null && array.size() > 0) {
            int size = array.size();
            for (int i = 0; i < size; i++) {
                if (array.valueAt(i)) {
                    int key = array.keyAt(i);
                    MediaInfo mediaInfo = mAdapter.getItem(key);
                    selectedSize = selectedSize + mediaInfo.getSize();
                }
            }
        }

        String sizeDes = FileUtils.formatFileSize(selectedSize);

        SpannableStringBuilder spanSB = new SpannableStringBuilder(
                getString(R.string.media_selected_size)).append(sizeDes);
        LinkifyUtils.setTextUnderLine(spanSB, getResources().getColor(R.color.color_transparent_54p), 0,
                spanSB.length());
        txtSelectedSize.setText(spanSB);
    }

    public void hideLimitView() {
        layoutToast.setVisibility(View.GONE);
    }

    private AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // The title shows the checked count only when at least one item is checked. Returning
            // false means the menu was not changed.
            actionMode = mode;

            int selectCount = gridView.getCheckedItemCount();
            if (selectCount > 0) {
                String title = String.format(getString(R.string.list_mult_select), selectCount);
                mode.setTitle(title);
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaving the mode clears the reference, hides the panel and zeroes the total. Taps
            // then open single items again.
            actionMode = null;
            hideLimitView();
            selectedSize = 0;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Inflates the confirm menu and shows the size panel. Returning true lets the mode
            // start.
            actionMode = mode;

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.contextual_menu_media, menu);

            showLimitView();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            actionMode = mode;
            // Only item_select is handled. It delivers the checked items and finishes the mode
            // when at least one is checked.
            switch (item.getItemId()) {
                case R.id.item_select:
                    doMediaChooseFinished(mode);
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            actionMode = mode;

            // The count already includes the item just checked.
            int selectCount = gridView.getCheckedItemCount();

            // Example: with a limit of 5 and 2 items chosen earlier, checking a 4th item gives 2 +
            // 4 = 6 > 5, so a toast appears and the item is unchecked again.
            if (checked && mediaSelectedSize + selectCount > mediaMaxSize) {

                String toastStr = String.format(getString(R.string.toast_media_max), mediaMaxSize);
                Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
                gridView.setItemChecked(position, false);
                return;
            }

            // selectedSize still holds the previous total here, because showSelectSize() runs only
            // afterwards. Example: 900 MB already checked plus a 200 MB item comes to more than 1
            // GiB, so the item is unchecked.
            if (checked) {
                if (!checkSelectedSize(position)) {
                    gridView.setItemChecked(position, false);
                    return;
                }
            }

            String title = String.format(getString(R.string.list_mult_select), selectCount);
            mode.setTitle(title);
            // Redraws the grid so each cell shows its new check state, then refreshes the size
            // label.
            mAdapter.notifyDataSetChanged();

            showSelectSize();
        }
    };

    public boolean checkSelectedSize(int position) {
        // Returns true only for a valid position whose size keeps selectedSize plus that size
        // within 1 GiB. A position outside the adapter is logged and rejected, and an oversized
        // total shows a toast.
        if (position >= 0 && position < mAdapter.getCount()) {
            MediaInfo info = (MediaInfo) gridView.getItemAtPosition(position);

            if ((selectedSize + info.getSize()) <= MEDIA_FILE_MAX_SIZE_B) {
                return true;
            } else {
                Toast.makeText(getActivity(), R.string.toast_media_exceeds, Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.e(TAG, "position invalidate , childCount : " + gridView.getChildCount());
        }
        return false;
    }
}
