/*
 * Shows MediaInfo items in a GridView picker. Each thumbnail is forced to a square of itemHeight
 * pixels, one third of the usable window width. Items of media type 3 get a duration label from
 * formatDuration, and a check mark mirrors the GridView's own checked state for that position. The
 * constructor calls updateRowHeight once, before any view is bound; it must be called again if the
 * window width changes. formatDuration and productTime are static and turn a millisecond count
 * into a clock-style string.
 */
package com.ralsalia.endusertest.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.MediaInfo;
import com.ralsalia.endusertest.utils.DensityUtil;
import com.ralsalia.endusertest.utils.ImageManager;

import java.util.List;

public class MediaGridAdapter extends BaseArrayAdapter<MediaInfo> {
    class ViewHolder {
        ImageView imgMediaIcon;
        ViewGroup layoutTip;
        TextView txtDuration;
        ImageView imgChecked;
    }

    /**
     * Edge length in pixels of each square thumbnail, set by updateRowHeight.
     */
    private int itemHeight;
    /**
     * Starts as the constructor argument, but getView overwrites it from each item before using
     * it.
     */
    private int mediaType;
    /**
     * Read only to check each position's checked state; checking itself is handled by the
     * GridView.
     */
    private GridView gridView;

    public MediaGridAdapter(Context context, GridView gridView, List<MediaInfo> dataList, int mediaType)
    {
        super(context, dataList);
        this.mediaType = mediaType;
        updateRowHeight(context);
        this.gridView = gridView;
    }

    /**
     * The default display width minus DensityUtil.dpToPx(32, ctx) is split into three; e.g. a 1080
     * px width with 96 returned gives (1080 - 96) / 3 = 328. ctx must be an Activity, or the cast
     * throws ClassCastException.
     */
    public void updateRowHeight(Context ctx){
        Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();
        int windowWidth = display.getWidth();
        itemHeight = (windowWidth - DensityUtil.dpToPx(32,ctx)) / 3;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Inflated with the grid as parent but not attached, so the item root's layout params
            // apply.
            convertView = mInflater.inflate(R.layout.item_media, parent, false);
            holder.imgMediaIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.layoutTip = (ViewGroup) convertView.findViewById(R.id.layout_tips);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txt_media_duration);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // The size is reapplied on every bind so recycled views follow the current itemHeight.
        ViewGroup.LayoutParams layoutParams = holder.imgMediaIcon.getLayoutParams();
        layoutParams.height = itemHeight;
        layoutParams.width = itemHeight;
        holder.imgMediaIcon.setLayoutParams(layoutParams);


        MediaInfo info = getItem(position);
        mediaType = info.getMediaType();
        // Only type 3 shows the duration tip; other types hide it explicitly because a recycled
        // view may still show it.
        if (mediaType == 3)
        {
            holder.layoutTip.setVisibility(View.VISIBLE);
            holder.txtDuration.setText(formatDuration(info.getDuration()));
        }
        else
        {
            holder.layoutTip.setVisibility(View.GONE);
        }
        // Thumbnails are decoded at comment_image_width, independent of the on-screen itemHeight
        // square.
        int imgW = ctx.getResources().getDimensionPixelSize(R.dimen.comment_image_width);
        ImageManager.from(ctx).displayImage(holder.imgMediaIcon, info.getPath(), R.drawable.ic_list_video, mediaType, info.getId(), imgW, imgW);

        // Visibility is set both ways so a recycled view does not keep another position's check
        // mark.
        if (gridView.isItemChecked(position)) {
            holder.imgChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imgChecked.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Milliseconds are truncated to whole seconds, then printed as H:MM:SS from one hour up and as
     * MM:SS below. E.g. 3725000 ms is 3725 s and gives "01:02:05", 65000 gives "01:05", and 5999
     * gives 5 s, "00:05". Hours are not capped at two digits: 360000 s gives "100:00:00".
     */
    public static String formatDuration(long dur)
    {
        StringBuilder sbBuilder = new StringBuilder();
        int val = (int) (dur / 1000);
        int newint = 0;

        if (val >= 3600)
        {
            newint = val / 3600;
            sbBuilder.append(productTime(newint, true));

            newint = (val % 3600) / 60;
            sbBuilder.append(productTime(newint, true));

            newint = (val % 3600) % 60;
            sbBuilder.append(productTime(newint, false));
        }
        else if (val < 3600 && val >= 60)
        {
            newint = val / 60;
            sbBuilder.append(productTime(newint, true));

            newint = val % 60;
            sbBuilder.append(productTime(newint, false));
        }
        else
        {
            // Under a minute the minutes field is written as "00:"; zero and negative durations
            // also land here and give "00:00".
            newint = 0;
            sbBuilder.append(productTime(newint, true));

            newint = val;
            sbBuilder.append(productTime(newint, false));
        }

        Log.i("TAG", " sbBuilder:" + sbBuilder.toString());
        return sbBuilder.toString();
    }

    /**
     * Pads t to two digits when it is 1 to 9, prints larger values as they are, and gives "00" for
     * zero or negatives; fix appends a colon. E.g. (7, true) gives "07:", (42, false) gives "42",
     * and (-3, true) gives "00:".
     */
    public static String productTime(int t, boolean fix)
    {
        String result = "00";
        if (t > 0)
        {
            if (t > 9)
            {
                if (fix)
                {
                    result = Integer.toString(t) + ":";
                }
                else
                {
                    result = Integer.toString(t);
                }
            }
            else
            {
                if (fix)
                {
                    result = "0" + Integer.toString(t) + ":";
                }
                else
                {
                    result = "0" + Integer.toString(t);
                }
            }

        }
        else
        {
            if (fix)
            {
                result = "00:";
            }
            else
            {
                result = "00";
            }
        }
        return result;
    }
}
