/*
 * Lists fee particulars, showing each fee's name with its full amount and its edited payable
 * amount, both prefixed by the rupee sign, in rows recycled through a holder kept in the view's
 * tag.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.FeeParticulars;

import java.util.List;

public class SocietyFeeAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<FeeParticulars> mFeeList;
	private Context mContext;


	public SocietyFeeAdapter(Context context, List<FeeParticulars> feeList) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		// The list is kept by reference, so edited amounts changed in those objects appear on the
		// next redraw.
		mFeeList = feeList;
	}


	@Override
	public int getCount() {
		return mFeeList.size();
	}

	@Override
	public FeeParticulars getItem(int position) {
		return mFeeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids shift when the fee list changes.
		return position;
	}


	class HViewHolder {
		TextView txtName;
		TextView txtAmt;
		TextView etPayable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_society_fee, null);
			holder = new HViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (HViewHolder) convertView.getTag();
		}
		holder.txtName = (TextView) convertView.findViewById(R.id.list_item_society_fee_name);
		holder.txtAmt = (TextView) convertView.findViewById(R.id.list_item_society_fee_amount);
		holder.etPayable = (TextView) convertView.findViewById(R.id.list_item_society_fee_payable);

		holder.txtName.setText(mFeeList.get(position).getFeename());
		// The amounts are concatenated as their getters return them, with no number formatting or
		// rounding applied here.
		holder.txtAmt.setText("₹ " + mFeeList.get(position).getFeeamount());
		holder.etPayable.setText("₹ " + mFeeList.get(position).getEditedAmt());


		// Passing null to setTypeface sets both amount views back to the default typeface on every
		// bind.
		holder.txtAmt.setTypeface(null);
		holder.etPayable.setTypeface(null);

		return convertView;
	}
}
