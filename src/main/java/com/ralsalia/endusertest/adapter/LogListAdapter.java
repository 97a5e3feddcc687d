/*
 * Lists FileInfo entries, one recycled row per entry. Each row shows the name, then a date for a
 * directory or a formatted size for a file, with a folder or file icon to match. The list is held
 * by reference and read on every call, so the caller's changes show on the next redraw.
 */
package com.ralsalia.endusertest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.FileInfo;
import com.ralsalia.endusertest.utils.FileUtils;
import com.ralsalia.endusertest.utils.Utils;

import java.util.ArrayList;

public class LogListAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;

    /**
     * Row children cached in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView fileName;
        TextView fileSize;
        ImageView imgIcon;
    }

    private Context ctx ;
    private ArrayList<FileInfo> fileInfos;

    public LogListAdapter(Context context, ArrayList<FileInfo> fileInfos){
        mInflater = LayoutInflater.from(context);
        this.ctx = context;
        this.fileInfos = fileInfos;
    }
    @Override
    public int getCount() {
        return fileInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return fileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();

            // Inflated without a parent, so the row root's layout params are not applied.
            convertView = mInflater.inflate(R.layout.item_log_view, null);
            holder.fileName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.fileSize = (TextView) convertView.findViewById(R.id.txt_size);
            holder.imgIcon  = (ImageView) convertView.findViewById(R.id.img_icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        FileInfo model = fileInfos.get(position);
        holder.fileName.setText(model.getName());

        // A directory shows dicTime formatted as yyyy-MM-dd in the size column; a file shows
        // FileUtils.formatFileSize of its size. Both branches set text and icon, so a recycled row
        // carries nothing over.
        if (model.directory){
            holder.fileSize.setText(Utils.timeLongToString(model.dicTime, "yyyy-MM-dd"));
            holder.imgIcon.setImageResource(R.drawable.ic_folder);
        } else {
            holder.fileSize.setText(FileUtils.formatFileSize(model.getSize()));
            holder.imgIcon.setImageResource(R.drawable.ic_file);
        }

        return convertView;
    }
}
