/*
 * Shows attached media files as grid cells, with one "add" cell after them until the list holds
 * UPLOAD_IMAGES_MAX_SIZE paths. Each cell picks a video or image thumbnail from the file's MIME
 * type, and a video cell also shows its duration. Recycled rows keep their child views in a
 * ViewHolder stored as the row tag. Every bind writes the current position onto the delete button
 * and content area, so the listeners read the right index at click time. Subclasses decide what
 * adding and deleting do through the two abstract hooks.
 */
package com.ralsalia.endusertest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.FileTypeHelper;
import com.ralsalia.endusertest.utils.ImageManager;
import com.ralsalia.endusertest.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * The adapter never changes the path list itself; any add or remove happens in a subclass's
 * doAddImage or doDeleteImage.
 */
public abstract class SnapshotAdapter extends BaseAdapter {

    public static final String TAG = "SnapshotAdapter";
    /**
     * With five paths there is no add cell, so getCount returns exactly 5.
     */
    public static final int UPLOAD_IMAGES_MAX_SIZE = 5;
    class ViewHolder {
        View btnAdd;
        ImageView btnDel;
        ImageView imgAttach;
        ViewGroup layoutContent;
        RelativeLayout layout;
        TextView txtVideoTime;
    }
    private Context context;
    /**
     * Kept by reference without a copy, so changes the owner makes appear once the adapter is
     * redrawn.
     */
    private List<String> imagePathList;

    public SnapshotAdapter(Context context, List<String> imagePathList) {
        this.context = context;
        this.imagePathList = imagePathList;
    }

    @Override
    public int getCount() {
        // A null list gives no cells at all, not even the add cell.
        if (imagePathList == null)
            return 0;
        // one extra cell for the "add" button while below the limit
        if (imagePathList.size() < UPLOAD_IMAGES_MAX_SIZE) {
            return imagePathList.size() + 1;
        } else {
            return imagePathList.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (imagePathList == null) {
            return null;
        }
        return imagePathList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // A new row is inflated and its children looked up only once; later binds reuse the holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_r_snapshot, null);
            holder = new ViewHolder();
            holder.btnAdd = convertView.findViewById(R.id.btn_add);
            holder.btnDel = (ImageView) convertView.findViewById(R.id.btn_delete);
            holder.imgAttach = (ImageView) convertView.findViewById(R.id.img_attach);
            holder.layoutContent = (ViewGroup) convertView.findViewById(R.id.layout_content);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_tips);
            holder.txtVideoTime = (TextView) convertView.findViewById(R.id.txt_media_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are rewritten on every bind because a recycled row may still carry the position it
        // last showed.
        holder.btnDel.setTag(i);
        holder.layoutContent.setTag(i);
        // With 3 paths, positions 0 to 2 show media and position 3 (equal to size) is the add
        // cell; with 5 paths no position matches.
        if ((imagePathList.size() < UPLOAD_IMAGES_MAX_SIZE) && (i == imagePathList.size())) {
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.layoutContent.setVisibility(View.GONE);
        } else {
            holder.btnAdd.setVisibility(View.GONE);
            holder.layoutContent.setVisibility(View.VISIBLE);

            // The thumbnail is square: the one dimension resource supplies both width and height.
            int imgW = context.getResources().getDimensionPixelSize(R.dimen.feedback_info_gridview_item_image_size);
            int imgH = imgW;
            String mineType = FileTypeHelper.getMIMEType(new File(imagePathList.get(i)));
            // Any MIME type containing "video" takes this branch, which shows the duration overlay
            // and passes media type 3 and a zero value to ImageManager.
            if (mineType.contains("video")) {
                holder.layout.setVisibility(View.VISIBLE);
                holder.txtVideoTime.setText(Utils.getVideoDuration(imagePathList.get(i)));
                int mediaType = 3;
                ImageManager.from(context).displayImage(holder.imgAttach, imagePathList.get(i), R.drawable.ic_list_video, mediaType, 0L, imgW, imgH);
            } else {
                // The overlay is hidden here because a recycled row may have shown a video before.
                holder.layout.setVisibility(View.GONE);
                ImageManager.from(context).displayImage(holder.imgAttach, imagePathList.get(i), R.drawable.ic_list_video, imgW, imgH);
            }
        }

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddImage();
            }
        });

        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set at bind time, not from the listener's
                // creation.
                int position = (int) v.getTag();
                doDeleteImage(position);
            }
        });

        holder.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No tag means the row was never bound, so the click is ignored.
                if (v.getTag() == null) {
                    return;
                }
                int position = (int) v.getTag();
                FileTypeHelper.openFile(context, imagePathList.get(position));
            }
        });

        return convertView;
    }

    public abstract void doAddImage();

    public abstract void doDeleteImage(int position);
}
