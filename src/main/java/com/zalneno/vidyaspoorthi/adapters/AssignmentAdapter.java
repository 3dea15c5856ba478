/*
 * Binds assignment records to list rows that show title, teacher, date and content, plus a
 * download button that passes the item's URL back to the hosting AssignmentActivity. The
 * constructor's context is used to inflate rows and is also cast to AssignmentActivity when the
 * button is clicked. The adapter must therefore be created with that activity as its context. Rows
 * are recycled through a holder stored in the view tag.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.AssignmentActivity;
import com.zalneno.vidyaspoorthi.models.Assignment;
import com.zalneno.vidyaspoorthi.utilities.Singleton;

import java.util.List;

public class AssignmentAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Assignment> mAssignmentList;

    public AssignmentAdapter(Context context, List<Assignment> assignmentList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAssignmentList = assignmentList;
    }

    @Override
    public int getCount() {
        return mAssignmentList.size();
    }

    @Override
    public Assignment getItem(int i) {
        return mAssignmentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_assignment, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtTitle = (TextView) view.findViewById(R.id.list_item_assignment_title);
        holder.txtTeacher = (TextView) view.findViewById(R.id.list_item_assignment_teacher);
        holder.txtDate = (TextView) view.findViewById(R.id.list_item_assignment_date);
        holder.txtContent = (TextView) view.findViewById(R.id.list_item_assignment_content);
        holder.btnDownload = (Button) view.findViewById(R.id.list_item_assignment_download);

        // Binding runs inside a catch-all. If any getter or the setup throws, the stack trace is
        // printed and the partly bound row is still returned.
        try {
            final Assignment item = mAssignmentList.get(pos);
            holder.txtTitle.setText(item.getTitle().trim());
            holder.txtDate.setText(item.getDate());
            // The teacher name gets a fixed label prefix. String concatenation turns a null
            // teacher into the text null.
            holder.txtTeacher.setText("Teacher: " + item.getTeacher());
            holder.txtContent.setText(item.getContent());
            // The button shows only when the URL holds something beyond the Singleton base. Every
            // occurrence of the base is removed first. A URL equal to the base leaves an empty
            // string and hides the button, while base plus a.pdf leaves a.pdf and shows it.
            if (item.getUrl().replace(Singleton.getInstance().getUrlBase(), "").equals(""))
                holder.btnDownload.setVisibility(View.GONE);
            else
                holder.btnDownload.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so a recycled button downloads this row's item,
            // which is captured as final above. The full URL, base included, is what gets passed
            // on.
            holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AssignmentActivity) mContext).downloadFile(item.getUrl());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class HViewHolder {
        TextView txtTitle;
        TextView txtTeacher;
        TextView txtDate;
        TextView txtContent;
        Button btnDownload;
    }

}
