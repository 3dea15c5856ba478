/*
 * Binds a list of Instalment items to the same radio-row layout and view ids that
 * InstalmentAdapter uses, showing each trimmed name with a radio button checked from the item's
 * selected flag.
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

public class YearAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<Instalment> mYearList;
	private Context mContext;


	public YearAdapter(Context context, List<Instalment> yearList) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mYearList = yearList;
	}


	@Override
	public int getCount() {
		return mYearList.size();
	}

	@Override
	public Instalment getItem(int position) {
		return mYearList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and change when the list is reordered.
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

		// getName() must not return null, since it is trimmed without a check.
		holder.txtTitle.setText(mYearList.get(position).getName().trim());
		// Checked state is rewritten from the model on every bind, so toggling a choice means
		// updating the items' flags and refreshing the adapter rather than changing the button.
		holder.rbtn.setChecked(mYearList.get(position).isSelected());

		return convertView;
	}
}
