/*
 * Builds the child-selection list. Each row shows a child's name, class and section, and a photo
 * that Glide loads from the child's image string, on a background colour that alternates by
 * position. Rows are recycled through a holder kept in the view tag. Every field, the background
 * included, is rewritten on each bind, so nothing carries over between reused rows.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.Child;
import com.bumptech.glide.Glide;

import java.util.List;

public class ChildListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Child> mChildList;

    public ChildListAdapter(Context context, List<Child> childList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mChildList = childList;
    }

    @Override
    public int getCount() {
        return mChildList.size();
    }

    @Override
    public Child getItem(int i) {
        return mChildList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_child, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        // The views are looked up again on each bind, so the holder always refers to the widgets
        // of the row being returned.
        holder.mainlayout = (LinearLayout) view.findViewById(R.id.list_item_child_main_layout);
        holder.img = (ImageView) view.findViewById(R.id.list_item_child_imageview_image);
        holder.txtName = (TextView) view.findViewById(R.id.list_item_child_textview_student_name);
        holder.txtClass = (TextView) view.findViewById(R.id.list_item_child_textview_class_section);

        holder.txtName.setText(mChildList.get(pos).getName().trim());
        // Three values count as having no section: the empty string, the literal text null, and 0.
        // Each of them is shown as Not Allotted.
        String sect = mChildList.get(pos).getSection();
        if (sect.equals("") || sect.equals("null") || sect.equals("0"))
            sect = "Not Allotted";
        // Class and section share one text view on two lines, with the section in quotes. For
        // example, class 5 with section A shows 5, a line break, then Section: "A".
        holder.txtClass.setText(mChildList.get(pos).getSclass() + "\nSection: \"" + sect + "\"");
        // Unlike the album list, this image string is loaded as given, with no URL base prefixed.
        // An empty one cancels a recycled row's pending load and shows the user icon.
        if (!(mChildList.get(pos).getImage()).equals(""))
            Glide.with(mContext)
                    .load(mChildList.get(pos).getImage())
                    .into(holder.img);
        else {
            Glide.with(mContext).clear(holder.img);
            holder.img.setImageResource(R.mipmap.ic_user);
        }

        // Even positions get the first colour and odd positions the second, so rows 0, 2 and 4
        // match. The colour depends on position rather than on the child, so it is set again on
        // every bind.
        if (pos % 2 == 0)
            holder.mainlayout.setBackgroundColor(Color.parseColor("#F99E0F"));
        else
            holder.mainlayout.setBackgroundColor(Color.parseColor("#DD8F11"));

        return view;
    }

    /**
     * Stored in each row view's tag so that a recycled row keeps its widget references.
     */
    class HViewHolder {
        LinearLayout mainlayout;
        ImageView img;
        TextView txtName;
        TextView txtClass;
    }

}
