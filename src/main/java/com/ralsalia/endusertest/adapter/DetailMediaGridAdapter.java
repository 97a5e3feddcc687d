/*
 * Binds MediaInfo items into a grid of thumbnails, reusing row views through a ViewHolder kept in
 * each view's tag. Each thumbnail is requested at the comment_image_width size. The item's media
 * type decides two things: whether the duration tip is shown, and which ImageManager.displayImage
 * overload loads the picture. Types other than 1 and 3 are classified by the file's MIME type
 * instead. mInflater, ctx and getItem come from BaseArrayAdapter.
 */
package com.ralsalia.endusertest.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.MediaInfo;
import com.ralsalia.endusertest.utils.FileTypeHelper;
import com.ralsalia.endusertest.utils.ImageManager;
import com.ralsalia.endusertest.utils.Utils;

import java.io.File;
import java.util.List;

public class DetailMediaGridAdapter extends BaseArrayAdapter<MediaInfo> {
    private static final String TAG = "OTF_DetailMediaGridAdapter";

    /**
     * Child views of one row, looked up once when the row is inflated so later binds skip
     * findViewById.
     */
    class ViewHolder {
        ImageView imageView;
        TextView tvVideoTime;
        RelativeLayout relativeLayout;
    }

    public DetailMediaGridAdapter(Context context, List<MediaInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Inflated without a parent, so the layout params on the item's root element are not
            // applied against the grid.
            convertView = mInflater.inflate(R.layout.head_image_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.head_image);
            viewHolder.tvVideoTime = (TextView) convertView.findViewById(R.id.txt_media_duration);
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_tips);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        MediaInfo item = getItem(position);
        // Passed as the id argument of the longer displayImage overload; it stays 0 in every
        // branch here.
        long id = 0;
        int imgW = ctx.getResources().getDimensionPixelSize(R.dimen.comment_image_width);
        String path = item.getPath();

        // Type 3 shows the tip with a duration read from the file at path, and uses the overload
        // that also takes a media type and an id.
        if (item.getMediaType() == 3) {
            int mediaType = 3;
            viewHolder.relativeLayout.setVisibility(View.VISIBLE);
            String time = Utils.getVideoDuration(path);
            viewHolder.tvVideoTime.setText(time);
            ImageManager.from(ctx).displayImage(viewHolder.imageView, path, R.drawable.ic_list_video, mediaType, id, imgW, imgW);

        } else if (item.getMediaType() == 1){
            // The tip is hidden explicitly because a recycled row may still show it from an
            // earlier type-3 item.
            viewHolder.relativeLayout.setVisibility(View.GONE);
            ImageManager.from(ctx).displayImage(viewHolder.imageView, path, R.drawable.ic_list_video, imgW, imgW);

        }else{

            // Any other type is classified by MIME type: a type string containing "video" is
            // handled exactly like type 3 (tip, duration, media type 3), and anything else like
            // type 1.
            String type = FileTypeHelper.getMIMEType(new File(path));
            if (type.contains("video")) {
                viewHolder.relativeLayout.setVisibility(View.VISIBLE);
                String time = Utils.getVideoDuration(path);
                viewHolder.tvVideoTime.setText(time);
                int mediaType = 3;
                ImageManager.from(ctx).displayImage(viewHolder.imageView, path, R.drawable.ic_list_video, mediaType, id, imgW, imgW);
            } else {
                viewHolder.relativeLayout.setVisibility(View.GONE);
                ImageManager.from(ctx).displayImage(viewHolder.imageView, path, R.drawable.ic_list_video, imgW, imgW);
            }
        }

        return convertView;
    }
}
