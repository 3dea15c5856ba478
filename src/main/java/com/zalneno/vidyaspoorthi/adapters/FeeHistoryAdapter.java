/*
 * Binds each FeeHistory record to a row showing the payment date, fee type, amount, a fee-type
 * icon and a payment-type icon. getCount, getItem and getView read the list passed in directly, so
 * the rows show whatever that list holds when the view asks. Tapping a row's receipt image opens
 * ReceiptActivity, passing the record's view and download URLs as extras.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.ReceiptActivity;
import com.zalneno.vidyaspoorthi.models.FeeHistory;

import java.util.List;

public class FeeHistoryAdapter extends BaseAdapter {

    private List<FeeHistory> mFeeHistoryList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public FeeHistoryAdapter(Context context, List<FeeHistory> list) {
        mContext = context;
        mFeeHistoryList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mFeeHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids are positional and shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        HViewHolder viewHolder;
        // A new row gets a fresh holder stored as its tag, and a recycled row reuses the holder
        // found on its tag. Either way, the holder's views are looked up again below on every
        // bind.
        if(view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_fee_history, null);
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }

        viewHolder.icon = (ImageView) view.findViewById(R.id.list_item_fee_history_imageview);
        viewHolder.imgPaytype = (ImageView) view.findViewById(R.id.list_item_fee_history_imageview_payment_type);
        viewHolder.imgView = (ImageView) view.findViewById(R.id.list_item_fee_history_imageview_receipt);
        viewHolder.txtdate = (TextView) view.findViewById(R.id.list_item_fee_history_textview_date);
        viewHolder.txtAmt = (TextView) view.findViewById(R.id.list_item_fee_history_textview_amount);
        viewHolder.txtfeetype = (TextView) view.findViewById(R.id.list_item_fee_history_textview_fee_type);

        final FeeHistory item = mFeeHistoryList.get(pos);

        viewHolder.txtdate.setText("Paid on: " + item.getPaydate());
        viewHolder.txtfeetype.setText(item.getFeetype());
        // The rupee sign is joined with no space, so an amount of 1500 shows as ₹1500.
        viewHolder.txtAmt.setText("\u20B9" + item.getAmount());
        viewHolder.txtAmt.setTypeface(null);

        // A new listener is set on each bind, so a click uses the item now at this position, not
        // one the recycled row showed before.
        viewHolder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ReceiptActivity.class);
                intent.putExtra("view_url", item.getViewUrl());
                intent.putExtra("download_url", item.getDownloadUrl());
                mContext.startActivity(intent);
            }
        });

        // Fee type and payment type are matched by exact, case-sensitive comparison. The getters
        // must not return null, since equals is called on their result.
        if (item.getFeetype().equals("School fee")) {
            viewHolder.icon.setImageResource(R.mipmap.ic_school_72);
        } else if (item.getFeetype().equals("Transport fee")) {
            viewHolder.icon.setImageResource(R.mipmap.ic_van_72);
        } else if (item.getFeetype().equals("Society fee")) {
            viewHolder.icon.setImageResource(R.mipmap.ic_society_72);
        }

        if (item.getPaytype().equals("cash")) {
            viewHolder.imgPaytype.setImageResource(R.mipmap.ic_cash_48);
        } else if (item.getPaytype().equals("card")) {
            viewHolder.imgPaytype.setImageResource(R.mipmap.ic_card_48);
        } else if (item.getPaytype().equals("cheque")) {
            viewHolder.imgPaytype.setImageResource(R.mipmap.ic_cheque_48);
        }

        return view;
    }

    class HViewHolder {
        ImageView icon, imgPaytype, imgView;
        TextView txtfeetype, txtAmt, txtdate;
    }
}
