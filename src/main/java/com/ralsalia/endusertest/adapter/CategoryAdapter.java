/*
 * Binds each category map to an item_category row, reusing inflated rows through a ViewHolder kept
 * in the view tag. NAME and DES are shown via toString, while ICON and BG must hold Integer
 * resource ids. The CATEGORY key is declared but not read here.
 */
package com.ralsalia.endusertest.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.endusertest.R;

import java.util.List;
import java.util.Map;

public class CategoryAdapter extends BaseArrayAdapter<Map<String, Object>> {
	
    public static final String FROM_TITLE = "NAME";
    public static final String FROM_ICON = "ICON";
    public static final String FROM_BG = "BG";
    public static final String FROM_DES = "DES";
    public static final String FROM_CATEGORY = "CATEGORY";

	public CategoryAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created once per inflated row and read back from the tag on reuse, so the
		// view lookups happen only for new rows.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category, null);
			holder = new ViewHolder();
			holder.imgCategory = (ImageView) convertView.findViewById(R.id.category_icon);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.category_title);
			holder.viewBG = (ViewGroup) convertView.findViewById(R.id.category_bg);
			holder.txtDes = (TextView) convertView.findViewById(R.id.category_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing NAME, DES, ICON or BG entry fails with NullPointerException, and a non-Integer
		// ICON or BG fails the cast.
		Map<String, Object> map =  getItem(position);
	    holder.txtTitle.setText(map.get(FROM_TITLE).toString());
        holder.imgCategory.setImageResource((Integer) map.get(FROM_ICON));
        holder.viewBG.setBackgroundResource((Integer) map.get(FROM_BG));
        holder.txtDes.setText(map.get(FROM_DES).toString());
		return convertView;
	}

	class ViewHolder {
		ImageView imgCategory;
		TextView txtTitle;
		TextView txtDes;
		ViewGroup viewBG;

	}
}
