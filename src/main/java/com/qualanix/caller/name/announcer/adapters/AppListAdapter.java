/*
 * Turns a list of ContactItem into rows that each show a name, an icon and a check-box image
 * reflecting whether the item is enabled. Each new row stores its looked-up subviews in a
 * ViewHolder kept as the view's tag, so recycled rows skip findViewById. The count, the items and
 * the rows all read the list given to the constructor, which is also the list passed to
 * ArrayAdapter.
 */
package com.qualanix.caller.name.announcer.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.model.ContactItem;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter<ContactItem> {
    Context context;
    ArrayList<ContactItem> items;

    /**
     * Caches one row's subviews; it is stored as that row's tag in getView.
     */
    private static class ViewHolder {
        ImageView checkBox;
        ImageView icon;
        TextView name;

        private ViewHolder() {
        }
    }

    public AppListAdapter(Context context, int resourceId, ArrayList<ContactItem> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        this.context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for one.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public ContactItem getItem(int position) {
        if (this.items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows get a new holder. A recycled convertView already carries one
        // in its tag, which the next line reads back.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.row_app_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.row_app_layout_tv_name);
            holder.icon = convertView.findViewById(R.id.row_app_layout_iv_icon);
            holder.checkBox = convertView.findViewById(R.id.row_app_layout_iv_cb);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ContactItem item = this.items.get(position);
        holder.name.setText(item.getName());
        holder.icon.setImageDrawable(item.getIcon());
        // An enabled item shows a filled check box; otherwise it shows the empty outline.
        if (item.isEnabled()) {
            holder.checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);
        } else {
            holder.checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }
        // The check-box image is tinted with the theme color on every bind, using MULTIPLY
        // blending.
        holder.checkBox.getDrawable().setColorFilter(ContextCompat.getColor(this.context, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        return convertView;
    }
}
