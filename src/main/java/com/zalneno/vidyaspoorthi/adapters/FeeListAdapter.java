/*
 * Lists the outstanding fee totals, one row per fee head. Each row has a label and icon chosen by
 * its position, the balance, and a Paid or Due badge that also switches the pay button's
 * background. Row 0 is the school fee, row 1 is transport or society according to the two flags
 * given to the constructor, and any later row is society. The caller's list must follow that order
 * for the labels to match the data.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.FeeList;

import java.util.List;

public class FeeListAdapter extends BaseAdapter {

    /**
     * isTransport takes precedence for row 1, and isSociety is read only when isTransport is
     * false.
     */
    private boolean isTransport, isSociety;
    private List<FeeList> mFeeList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public FeeListAdapter(Context context, List<FeeList> list, boolean isTransport, boolean isSociety) {
        mContext = context;
        mFeeList = list;
        mLayoutInflater = LayoutInflater.from(context);

        this.isTransport = isTransport;
        this.isSociety = isSociety;
    }

    @Override
    public int getCount() {
        return mFeeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        HViewHolder viewHolder;
        // Recycled rows keep their holder in the tag, but the views are still looked up on every
        // bind.
        if(view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_fee_type, null);
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }

        viewHolder.icon = (ImageView) view.findViewById(R.id.list_item_fee_type_icon);
        viewHolder.txtType = (TextView) view.findViewById(R.id.list_item_fee_type_textview_type);
        viewHolder.txtAmt = (TextView) view.findViewById(R.id.list_item_fee_type_textview_fee_amount);
        viewHolder.txtAmt.setTypeface(null);
        viewHolder.btnPay = (TextView) view.findViewById(R.id.list_item_fee_type_button_pay);
        viewHolder.txtDue = (TextView) view.findViewById(R.id.list_item_fee_type_due);

        final FeeList item = mFeeList.get(pos);

        // The balance string is shown as it comes, after a rupee sign and a space.
        viewHolder.txtAmt.setText("\u20B9 " + item.getTotalBalance());

        if (pos == 0) {
            viewHolder.icon.setImageResource(R.mipmap.ic_school_48);
            viewHolder.txtType.setText("School Fee");
        } else if (pos == 1) {
            if (isTransport) {
                viewHolder.icon.setImageResource(R.mipmap.ic_van_48);
                viewHolder.txtType.setText("Transport Fee");
            } else if (isSociety) {
                viewHolder.icon.setImageResource(R.mipmap.ic_society_48);
                viewHolder.txtType.setText("Society Fee");
            }
        } else {
            viewHolder.icon.setImageResource(R.mipmap.ic_society_48);
            viewHolder.txtType.setText("Society Fee");
        }

        // Badge examples: a balance of -100 gives Paid, a balance of 0 with 500 paid gives Paid, a
        // balance of 0 with paid "null" gives Due, and a balance of 200 gives Due whatever was
        // paid.
        int totalpaid;
        // A total paid given as the literal string "null" counts as 0. Any other value must parse
        // as an integer, or parseInt throws, and the balance must parse the same way.
        if(!item.getTotalPaid().equals("null")) {
            totalpaid = Integer.parseInt(item.getTotalPaid());
        } else {
            totalpaid = 0;
        }

        // A zero balance with nothing paid yet still counts as due
        if(Integer.parseInt(item.getTotalBalance()) <= 0 && (Integer.parseInt(item.getTotalBalance()) != 0 || totalpaid != 0)) {
            viewHolder.txtDue.setText("Paid");
            viewHolder.txtDue.setBackgroundResource(R.drawable.paid_bg);
            viewHolder.btnPay.setBackgroundResource(R.drawable.disabled_pay);
        } else {
            viewHolder.txtDue.setText("Due");
            viewHolder.txtDue.setBackgroundResource(R.drawable.due_bg);
            viewHolder.btnPay.setBackgroundResource(R.drawable.pay_button_bg_new);
        }

        return view;
    }

    class HViewHolder {
        ImageView icon;
        TextView txtType, txtAmt, txtDue, btnPay;
    }
}
