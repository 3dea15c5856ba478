/*
 * Binds a list of Instalment choices to rows that pair a trimmed name with a radio button, whose
 * checked state mirrors each item's selected flag, reusing inflated rows through a holder kept in
 * the view's tag.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.Instalment;

import java.util.List;

public class InstalmentAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<Instalment> mInstalmentList;
	private Context mContext;


	/**
	 * Holds the caller's list by reference; its size and order drive every row.
	 */
	public InstalmentAdapter(Context context, List<Instalment> instalmentList) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mInstalmentList = instalmentList;
	}


	@Override
	public int getCount() {
		return mInstalmentList.size();
	}

	@Override
	public Instalment getItem(int position) {
		return mInstalmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row positions double as ids, so ids are not stable across list changes.
		return position;
	}


	class HViewHolder {
		TextView txtTitle;
		RadioButton rbtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_dialog_time, null);
			holder = new HViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (HViewHolder) convertView.getTag();
		}
		holder.txtTitle = (TextView) convertView.findViewById(R.id.list_item_dialog_time_textview);
		holder.rbtn = (RadioButton) convertView.findViewById(R.id.list_item_dialog_time_radiobutton);

		holder.txtTitle.setText(mInstalmentList.get(position).getName().trim());
		// The radio state is set from the model on every bind, so a recycled row never carries
		// over a check from the item it last showed; changing a selection means updating the
		// Instalment flags and redrawing.
		holder.rbtn.setChecked(mInstalmentList.get(position).isSelected());

		return convertView;
	}
}
