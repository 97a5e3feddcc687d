/*
 * Feeds a RecyclerView with a thread of UserComment entries, choosing one of five row layouts from
 * each comment's status, with an optional header view first. onBindViewHolder fills each holder
 * and records in map the adapter position each comment id was bound at. setItemProgress later
 * reads that map to push upload progress straight into a visible log or media row without a
 * rebind. changeStatus, used by most row types, depends on the UserInput given to setInputInfo and
 * on the listener given to setImageStatusClickListener. Server rows pass deny and send clicks to
 * the Context, which must implement ExtraInterface, and hideExtraButton then clears that comment's
 * append type in memory and in the database.
 */
package com.ralsalia.endusertest.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.MediaInfo;
import com.ralsalia.endusertest.model.UserComment;
import com.ralsalia.endusertest.model.UserInput;
import com.ralsalia.endusertest.provider.MediaInfoDBManager;
import com.ralsalia.endusertest.provider.UserCommentsDBManager;
import com.ralsalia.endusertest.utils.FileTypeHelper;
import com.ralsalia.endusertest.utils.ImageManager;
import com.ralsalia.endusertest.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Comment list with an optional header row at adapter position 0. With the header set, the comment
 * at index i sits at adapter position i+1. Positions kept in view tags are adapter positions, and
 * handlers subtract one before indexing mUserComments while the header is set.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG="OTF_CommentAdapter";

    // 1.定义两个常量，用来绑定这两项 item 的 type
    public static final int TYPE_HEADER = 100;
    public static final int TYPE_NORMAL = 101;

    private final int TYPE_COUNT = 5;
    /**
     * Row type codes from getItemViewType; all stay well below TYPE_HEADER (100), so the header
     * code cannot collide with them.
     */
    private final int TYPE_ERROR = 0;
    private final int TYPE_USER = 1;
    private final int TYPE_SERVER = 2;
    private final int TYPE_COM_IMG = 3;
    private final int TYPE_COM_LOG = 4;
	private final int TYPE_COM_MEDIA = 5;
    /**
     * The caller's list is held by reference, so changes made to it outside the adapter show up
     * only after a notify call.
     */
    private ArrayList<UserComment> mUserComments;
    /**
     * Each of these is overwritten with the holder being filled on every bind, so it only stands
     * for the current onBindViewHolder call.
     */
    private UserHolder userHolder;
    private ServerHolder serverHolder;
    private ImgHolder imgHolder;
    private LogHolder logHolder;
	private MediaLogHolder mediaLogHolder;

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Stored from the constructor; changeStatus reads inputInfo, set through setInputInfo, not
     * this value.
     */
    private UserInput userInfo;
	/**
	 * Both are read again from resources on every media-row bind.
	 */
	private int imgW;//image width
	private int gridspace;//grid layout space
    private UserInput inputInfo;
    /**
     * Maps a comment id, narrowed to int, to the adapter position it was last bound at. Entries
     * are added on each bind and are not removed in this class.
     */
    private HashMap<Integer,Integer> map=new HashMap<>();
    private View mHeaderView;

    private View.OnClickListener imageStatusClickListener;

    /**
     * notifyItemInserted(0) tells the RecyclerView that every comment row moved down by one
     * position.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public CommentAdapter(Context context, ArrayList<UserComment> comments, UserInput info) {
        super();
        this.context = context;
        this.mUserComments = comments;
        this.userInfo = info;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Example: four comments plus a header give five items.
        return mHeaderView == null ? mUserComments.size() : mUserComments.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }

        // Example: with a header, position 3 reads comment index 2.
        UserComment info = mUserComments.get(mHeaderView == null ? position : position - 1);
        int status = info.getStatus();
        // Images and videos share the image layout, and logs and databases share the log layout.
        // Any status not listed falls through to TYPE_ERROR.
        if (status == UserComment.STATUS_USER) {
            return TYPE_USER;
        } else if (status == UserComment.STATUS_SERVER) {
            return TYPE_SERVER;
        } else if (status == UserComment.STATUS_IMAGE
                || status == UserComment.STATUS_VIDEO) {
            return TYPE_COM_IMG;
        } else if (status == UserComment.STATUS_LOG
                || status == UserComment.STATUS_DATABASE) {
            return TYPE_COM_LOG;
        }else if (status == UserComment.STATUS_MEDIA){
			return TYPE_COM_MEDIA;
		}
        return TYPE_ERROR;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView!=null&&viewType==TYPE_HEADER){
            return new HeadHolder(mHeaderView);
        }else if (viewType == TYPE_USER) {
            // Inflated without a parent, so the layout root's own layout_ attributes are not
            // applied and the RecyclerView supplies default params.
            View view=mInflater.inflate(R.layout.item_com_user,null);
            return new UserHolder(view);
        } else if (viewType == TYPE_SERVER) {
            View view=mInflater.inflate(R.layout.item_com_server,null);
            return new ServerHolder(view);
        }  else if (viewType == TYPE_COM_IMG) {
            View view=mInflater.inflate(R.layout.item_com_img,null);
            return new ImgHolder(view);
        } else if (viewType == TYPE_COM_LOG) {
            View view=mInflater.inflate(R.layout.item_com_log,null);
            return new LogHolder(view);
        } else if (viewType == TYPE_COM_MEDIA) {
            View view=mInflater.inflate(R.layout.item_com_media,null);
            return new MediaLogHolder(view);
        }
        // A comment of an unknown status gets an empty row.
        return new HeadHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header view arrives fully built through setHeaderView, so there is nothing to bind.
        if (getItemViewType(position) == TYPE_HEADER){
            return;
        }

        UserComment info = mUserComments.get(mHeaderView == null ? position : position - 1);
        // intValue keeps only the low 32 bits of the id; the position stored includes the header
        // offset, matching what the layout manager reports in setItemProgress.
        map.put(new Long(info.getId()).intValue(),position);

        if (holder instanceof UserHolder) {
            userHolder = (UserHolder) holder;
			userHolder.txtCom.setText(info.getContent());
			userHolder.txtTime.setText(info.getTimeStr(context));
            // The tag holds the adapter position, header included, so a listener on the status
            // icon can find its row.
            userHolder.imgStatus.setTag(position);
            changeStatus(userHolder.imgStatus, userHolder.proStatus ,info);
        } else if (holder instanceof ServerHolder) {
            serverHolder = (ServerHolder) holder;
			serverHolder.txtCom.setText(info.getContent());
            // Example: a comment with a user name reads "name, time"; an empty or null name reads
            // "System, time".
            StringBuilder timeStr = new StringBuilder();
            if (!TextUtils.isEmpty(info.getUserName())) {
                timeStr.append(info.getUserName()).append(", ");
            } else {
                timeStr.append("System, ");
            }
            timeStr.append(info.getTimeStr(context));
			serverHolder.txtTime.setText(timeStr);

            // The extra layout carries the position and each button carries the layout, so the
            // Context receives the layout and hideExtraButton can read the position back from its
            // tag.
            serverHolder.layout.setTag(position);
            serverHolder.btnDeny.setTag(serverHolder.layout);
            serverHolder.btnSend.setTag(serverHolder.layout);
            // Any append type above zero shows the deny and send buttons; zero or below hides
            // them.
            if (info.getAppendType() > 0) {
                serverHolder.layout.setVisibility(View.VISIBLE);
            } else {
                serverHolder.layout.setVisibility(View.GONE);
            }

            // New listeners are attached on every bind. Each one casts the Context to
            // ExtraInterface, so a Context that lacks it throws ClassCastException on click.
            serverHolder.btnDeny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View layout = (View)v.getTag();
                    ((ExtraInterface)context).onDenyClick(layout);
                }
            });
            serverHolder.btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View layout = (View)v.getTag();
                    ((ExtraInterface)context).onSendClick(layout);
                }
            });
        } else if (holder instanceof ImgHolder) {
            imgHolder = (ImgHolder) holder;

            // The same pixel size is used as both width and height for the thumbnail request.
            int tipHeight = context.getResources().getDimensionPixelSize(R.dimen.category_tip_h);
            String file = info.getExtraPath();
            // An image hides the duration bar. A video, which shares this layout, shows its
            // duration and loads a MICRO_KIND thumbnail.
            if (info.getStatus() == UserComment.STATUS_IMAGE) {
                imgHolder.layoutBottom.setVisibility(View.GONE);
				ImageManager.from(context).displayImage(imgHolder.imgCom, file, R.drawable.ic_list_video,tipHeight, tipHeight);
            } else {
                imgHolder.layoutBottom.setVisibility(View.VISIBLE);
                imgHolder.txtVideoTime.setText(Utils.getVideoDuration(file));
				ImageManager.from(context).displayImage(imgHolder.imgCom, file, R.drawable.ic_list_video,MediaStore.Images.Thumbnails.MICRO_KIND, 0L,tipHeight, tipHeight);
            }
            changeStatus(imgHolder.imgStatus, imgHolder.proStatus,info);

            imgHolder.txtTime.setText(info.getTimeStr(context));

            imgHolder.layoutCom.setTag(position);
            imgHolder.imgStatus.setTag(position);

            imgHolder.layoutCom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (int)v.getTag();
                    UserComment m = mUserComments.get(p-1);
					FileTypeHelper.openFile(context,m.getExtraPath());
                }
            });
        } else if (holder instanceof LogHolder) {
            logHolder = (LogHolder) holder;

			logHolder.txtName.setText(info.getExtraName());
			logHolder.txtTime.setText(info.getTimeStr(context));

			logHolder.txtName.setTag(position);
			logHolder.imgStatus.setTag(position);
            changeStatus(logHolder.imgStatus, logHolder.proStatus, info);

			// show upload progress while the log is neither sent nor failed
			if(info.getSendStatus() != UserComment.SEND_STATUS_SUCCESS
					&& info.getSendStatus() != UserComment.SEND_STATUS_FAIL) {
				logHolder.uploadProgress.setVisibility(View.VISIBLE);
				logHolder.uploadProgress.setProgress(info.getProgress());
			}else {
				logHolder.uploadProgress.setVisibility(View.GONE);
			}
        }else if (holder instanceof MediaLogHolder){
			onBindMediaViewHolder(info,holder,position);
		}
    }

    /**
     * Fills a media row by loading the comment's files, sizing the grid to fit them, then setting
     * the status icon and upload bar the same way as a log row. When no file is found, the grid
     * keeps the adapter, size and column count it already had.
     */
    public void onBindMediaViewHolder(UserComment info,RecyclerView.ViewHolder holder,int pos){
        Log.e(TAG,"onBindMediaViewHolder position : "+pos);
        mediaLogHolder = (MediaLogHolder) holder;
        mediaLogHolder.txtTime.setText(info.getTimeStr(context));
        mediaLogHolder.mediaGrid.setTag(pos);
        mediaLogHolder.imgStatus.setTag(pos);
        mediaLogHolder.uploadProgress.setTag(pos);

        // imgW is the side of one cell and gridspace the gap between cells.
        imgW = context.getResources().getDimensionPixelSize(R.dimen.comment_image_width);
        gridspace = context.getResources().getDimensionPixelOffset(R.dimen.list_content_vertical_margin);

        List<MediaInfo> medias=loadMediaList(info);
        if (medias != null && medias.size() > 0) {
            //设置gridlayout列数和图片大小
            DetailMediaGridAdapter adapter = new DetailMediaGridAdapter(context, medias);
            RelativeLayout.LayoutParams params;
            // Up to three files fit on one row: width is n*imgW + (n-1)*gridspace and height is
            // one cell. Example: with imgW 100 and gridspace 10, two files give a 210 x 100 box.
            if (medias.size() > 0 && medias.size() <= 3) {
                params = new RelativeLayout.LayoutParams(medias.size() * imgW + (medias.size() - 1) * gridspace,imgW);
                mediaLogHolder.mediaGrid.setNumColumns(medias.size());
            } else {
                // Four or more files use three columns in a box two cells tall. With imgW 100 and
                // gridspace 10 that is 320 x 210, so more than six files cannot all show in it at
                // once.
                params = new RelativeLayout.LayoutParams(imgW * 3 + gridspace * 2, imgW * 2 + gridspace);
                mediaLogHolder.mediaGrid.setNumColumns(3);
            }
            mediaLogHolder.mediaGrid.setLayoutParams(params);

            adapter.notifyDataSetChanged();
            mediaLogHolder.mediaGrid.setAdapter(adapter);
            mediaLogHolder.mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// open the file
					MediaInfo info=(MediaInfo)parent.getItemAtPosition(position);
					// The path comes from the grid item that was tapped, not from the comment
					// bound to this row.
					FileTypeHelper.openFile(context,info.getPath());
				}
			});
        }

        changeStatus(mediaLogHolder.imgStatus, mediaLogHolder.proStatus, info);
        // Same rule as log rows: the upload bar shows only while the send status is neither
        // success nor fail.
        if (info.getSendStatus() != UserComment.SEND_STATUS_SUCCESS
                && info.getSendStatus() != UserComment.SEND_STATUS_FAIL) {
            mediaLogHolder.uploadProgress.setVisibility(View.VISIBLE);
            mediaLogHolder.uploadProgress.setProgress(info.getProgress());
        } else {
            mediaLogHolder.uploadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Without a source path, the list comes from MediaInfoDBManager for the comment id. With one,
     * a readable directory yields one MediaInfo per readable regular child, in listFiles order,
     * which is not guaranteed sorted. A readable plain file yields one entry. The method returns
     * null, not an empty list, when the path is missing or unreadable, the directory is empty, or
     * no child qualifies; the caller checks for both.
     */
    private List<MediaInfo> loadMediaList(UserComment info){
        List<MediaInfo> mediaInfoList = null;
        if(TextUtils.isEmpty(info.getSrcFilePath())){
            mediaInfoList = MediaInfoDBManager.queryByComId(context, info.getId());
        }else{
            File srcFile = new File(info.getSrcFilePath());
            if(srcFile != null && srcFile.exists() && srcFile.canRead()){
                if(srcFile.isDirectory()){
                    File[] childFiles = srcFile.listFiles();
                    if(childFiles != null && childFiles.length > 0){
                        for(File childFile : childFiles){
                            // Subdirectories are skipped, not searched, and so are children that
                            // are unreadable.
                            if(childFile != null && childFile.exists()
                                    && childFile.canRead() && !childFile.isDirectory()){
                                MediaInfo mediaInfo = new MediaInfo();
                                mediaInfo.setComId(info.getId());
                                mediaInfo.setPath(childFile.getPath());
                                mediaInfo.setName(childFile.getName());
                                if(mediaInfoList == null){
                                    mediaInfoList = new ArrayList<MediaInfo>();
                                }
                                mediaInfoList.add(mediaInfo);
                            }
                        }
                    }else {
                        Log.e(TAG, "onBindMediaViewHolder src file have no children");
                    }
                }else{
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfo.setComId(info.getId());
                    mediaInfo.setPath(srcFile.getPath());
                    mediaInfo.setName(srcFile.getName());
                    mediaInfoList = new ArrayList<MediaInfo>();
                    mediaInfoList.add(mediaInfo);
                }
            }else {
                Log.e(TAG, "onBindMediaViewHolder src file not exists or can not read");
            }
        }
        return mediaInfoList;
    }

    /**
     * Updates only the upload bar of a row that is on screen, found by comment id in map. Ids
     * never bound, rows off screen and other row types are ignored. The value is not stored in the
     * comment, so a later rebind shows info.getProgress() instead.
     */
    public void setItemProgress(int commitid,int progress,LinearLayoutManager layoutManager , RecyclerView recyclerView){
        if (map.get(commitid)!=null){
            int pos=map.get(commitid);
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            int lastItem = layoutManager.findLastVisibleItemPosition();
            if (pos>=firstItem&&pos<=lastItem) {
                //Get the RecyclerView item according to the position of the data,and screening the item type of view
                View view= recyclerView.getChildAt(pos - firstItem);
                if (view==null){
                    Log.i(TAG,"RecyclerView getChildView is null");
                    return;
                }
                // The type check keeps a row of another kind at that position from being cast
                // wrongly.
                RecyclerView.ViewHolder viewHolder=recyclerView.getChildViewHolder(view);
                if (viewHolder!=null){
                    if (viewHolder instanceof MediaLogHolder){
                        MediaLogHolder holder= (MediaLogHolder) viewHolder;
                        holder.uploadProgress.setProgress(progress);
                    }else if (viewHolder instanceof LogHolder){
                        LogHolder holder= (LogHolder) viewHolder;
                        holder.uploadProgress.setProgress(progress);
                    }
                }
            }

        }
    }

    /**
     * Status views appear only when no input info is set or it was submitted; otherwise both the
     * icon and the spinner are hidden. A sending comment shows the spinner in place of the icon.
     */
    public void changeStatus(ImageView imgStatus, ProgressBar proStatus ,UserComment item){
        if (inputInfo == null || (inputInfo.getStatus() == UserInput.STATUS_SUCCESS
                || inputInfo.getStatus() == UserInput.STATUS_PARTLY_FAILED)) {
            int sendStatus = item.getSendStatus();
            // failed and pending have their own icon, any other sent state shows submitted
            if (sendStatus != UserComment.SEND_STATUS_SENDING) {
                imgStatus.setVisibility(View.VISIBLE);
                proStatus.setVisibility(View.GONE);
                if (sendStatus == UserComment.SEND_STATUS_FAIL) {
                    imgStatus.setImageResource(R.drawable.ic_s_fail);
                } else if (sendStatus == UserComment.SEND_STATUS_PENDING) {
                    imgStatus.setImageResource(R.drawable.ic_s_pending);
                }else {
                    imgStatus.setImageResource(R.drawable.ic_s_submit);
                }
            } else {
                imgStatus.setVisibility(View.GONE);
                proStatus.setVisibility(View.VISIBLE);
            }

            // Only a failed comment's icon gets imageStatusClickListener, and every other state
            // clears the listener so a recycled icon does not keep one from an earlier failed
            // comment. When the listener is null, a failed icon keeps whatever listener it already
            // had.
            if (item.getSendStatus() == UserComment.SEND_STATUS_FAIL) {
                if (imageStatusClickListener != null) {
                    imgStatus.setOnClickListener(imageStatusClickListener);
                }
            } else {
                imgStatus.setOnClickListener(null);
            }

        } else {
            imgStatus.setVisibility(View.GONE);
            proStatus.setVisibility(View.GONE);
        }
    }

    public void setImageStatusClickListener(View.OnClickListener l) {
        imageStatusClickListener = l;
    }

    /**
     * Implemented by the Context passed to the constructor; the server-row buttons call it with
     * their extra layout, which the implementation can hand to hideExtraButton.
     */
    public interface ExtraInterface{
        void onDenyClick(View layout);
        void onSendClick(View layout);
    }

    /**
     * Triggers no refresh, so only rows bound after this call use the new value in changeStatus.
     */
    public void setInputInfo(UserInput info) {
        inputInfo = info;
    }

    /**
     * Also wraps the plain empty View created for comments of an unknown status.
     */
    class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Built around item_com_server; its layout field is the deny and send button area that
     * onBindViewHolder shows or hides by append type.
     */
    public class ServerHolder extends RecyclerView.ViewHolder {

        TextView txtCom;
        TextView txtTime;
        TextView txtUser;
        Button btnDeny;
        Button btnSend;
        LinearLayout layout;

        public ServerHolder(View view) {
            super(view);
            txtCom = (TextView) view.findViewById(R.id.txt_com);
            txtTime = (TextView) view.findViewById(R.id.txt_time);
            txtUser = (TextView) view.findViewById(R.id.txt_user);
            btnDeny = (Button) view.findViewById(R.id.btn_deny);
            btnSend = (Button) view.findViewById(R.id.btn_send);
            layout = (LinearLayout) view.findViewById(R.id.layout_extra);
        }
    }

    /**
     * Shared by image and video comments; layoutBottom holds the video duration text and is hidden
     * for images.
     */
    public class ImgHolder extends RecyclerView.ViewHolder {

        ImageView imgCom;
        ViewGroup layoutCom;
        TextView txtTime;
        TextView txtVideoTime;
        ImageView imgStatus;
        ProgressBar proStatus;
        RelativeLayout layoutBottom;

        public ImgHolder(View view) {
            super(view);
            imgCom = (ImageView) view.findViewById(R.id.img_com);
            layoutCom = (ViewGroup) view.findViewById(R.id.layout_com);
            txtTime = (TextView) view.findViewById(R.id.txt_time);
            imgStatus = (ImageView) view.findViewById(R.id.img_status);
            proStatus = (ProgressBar) view.findViewById(R.id.pro_status);
            txtVideoTime = (TextView) view.findViewById(R.id.txt_media_duration);
            layoutBottom = (RelativeLayout) view.findViewById(R.id.layout_tips);
        }
    }

    /**
     * Used for log and database comments; uploadProgress is the bar that setItemProgress updates
     * directly.
     */
    public class LogHolder extends RecyclerView.ViewHolder {

        TextView txtTime;
		TextView txtName;
        ImageView imgStatus;
        ProgressBar proStatus;
		ProgressBar uploadProgress;

        public LogHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtTime = (TextView) view.findViewById(R.id.txt_time);
            imgStatus = (ImageView) view.findViewById(R.id.img_status);
            proStatus = (ProgressBar) view.findViewById(R.id.pro_status);
			uploadProgress = (ProgressBar) view.findViewById(R.id.pb_log_upload);
        }
    }

    public class UserHolder extends RecyclerView.ViewHolder {

        TextView txtCom;
        TextView txtTime;

        ImageView imgStatus;
        ProgressBar proStatus;

        public UserHolder(View view) {
            super(view);
            txtCom = (TextView) view.findViewById(R.id.txt_com);
            txtTime = (TextView) view.findViewById(R.id.txt_time);
            imgStatus = (ImageView) view.findViewById(R.id.img_status);
            proStatus = (ProgressBar) view.findViewById(R.id.pro_status);
        }
    }

	/**
	 * Row for a media comment; mediaGrid gets a new DetailMediaGridAdapter and new dimensions on
	 * each bind that finds files.
	 */
	public class MediaLogHolder extends RecyclerView.ViewHolder {

		TextView txtTime;
		GridView mediaGrid;
		ImageView imgStatus;
		ProgressBar proStatus;
		ProgressBar uploadProgress;

		public MediaLogHolder(View view) {
			super(view);
			mediaGrid = (GridView) view.findViewById(R.id.media_gridview);
			txtTime = (TextView) view.findViewById(R.id.txt_time);
			imgStatus = (ImageView) view.findViewById(R.id.img_status);
			proStatus = (ProgressBar) view.findViewById(R.id.pro_status);
			uploadProgress = (ProgressBar) view.findViewById(R.id.pb_log_upload);
		}
	}

    /**
     * Hides the layout, resets the comment behind it to APPEND_TYPE_NONE in memory and, by its id,
     * in the database, and returns the append type it had. It returns 0 when layout is null. The
     * layout's tag must be the adapter position set during binding, or the unboxing cast fails.
     * notifyDataSetChanged rebinds every row, so the server row stays hidden after the update.
     */
    public int hideExtraButton(View layout) {
        int ret = 0;
        if (layout != null) {
            layout.setVisibility(View.GONE);
            int pos = (int) layout.getTag();
            UserComment info = mUserComments.get(mHeaderView == null ? pos : pos - 1);
            ret = info.getAppendType();
            info.setAppendType(UserComment.APPEND_TYPE_NONE);
            ContentValues values = new ContentValues();
            values.put("append_type", UserComment.APPEND_TYPE_NONE);
            UserCommentsDBManager.update(context, values, info.getId());
            notifyDataSetChanged();
        }

        return ret;
    }

}
