/*
 * Turns a day's timetable into rows, where a type code picks either a regular-period layout,
 * showing times, period name and an attendance mark, or a break layout showing times and a break
 * label. The first attendance entry's text chooses one of three badge backgrounds.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.models.Period;

import java.util.List;

public class PeriodsAdapter extends BaseAdapter
{

	private LayoutInflater mLayoutInflater;
	private List<Period> mPeriodsList;
	private Context mContext;


	public PeriodsAdapter(Context context, List<Period> periodsList) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mPeriodsList = periodsList;
	}



	@Override
	public int getCount() {
		return mPeriodsList.size();
	}

	@Override
	public Period getItem(int position) {
		return mPeriodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	class HViewHolder {
		TextView time;
		TextView breakTime;
		TextView subject;
		TextView breakName;
		TextView period;
		LinearLayout mainLayout;
		LinearLayout breakLayout;
		LinearLayout countLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_period, null);
			holder = new HViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (HViewHolder) convertView.getTag();
		}

		holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.list_item_period_main_layout);
		holder.breakLayout = (LinearLayout) convertView.findViewById(R.id.list_item_period_break_layout);
		holder.time = (TextView) convertView.findViewById(R.id.list_item_period_time);
		holder.breakTime = (TextView) convertView.findViewById(R.id.list_item_period_break_time);
		holder.subject = (TextView) convertView.findViewById(R.id.list_item_period_subject_name);
		holder.breakName = (TextView) convertView.findViewById(R.id.list_item_period_break_name);
		holder.period = (TextView) convertView.findViewById(R.id.list_item_period_period_name);
		holder.countLayout = (LinearLayout) convertView.findViewById(R.id.list_item_period_att_layout);

		Period period = mPeriodsList.get(position);

		// Type is compared as a string: "0" is a regular period, and every other value takes the
		// break branch.
		if (period.getType().equals("0")) // regular period
		{
			holder.mainLayout.setVisibility(View.VISIBLE);
			holder.countLayout.setVisibility(View.GONE);
			holder.time.setText(period.getFromTime() + "\n" + period.getToTime());

			// With no attendance entries the subject view is made INVISIBLE rather than GONE, so
			// it keeps its space in the row.
			if (period.getAttList().isEmpty())
			{
				holder.subject.setText("");
				holder.subject.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.subject.setVisibility(View.VISIBLE);
				// Only the first attendance entry is shown. Its text is lowercased before
				// matching: "P" or "p" picks the present background, "A" or "a" the absent one,
				// and any other text, including an empty one, the half-absent one.
				String att = period.getAttList().get(0).getAttText();
				holder.subject.setText(att);
				if (att.toLowerCase().equals("p"))
					holder.subject.setBackground(mContext.getResources().getDrawable(R.drawable.present_count_bg));
				else
				if (att.toLowerCase().equals("a"))
					holder.subject.setBackground(mContext.getResources().getDrawable(R.drawable.absent_count_bg));
				else
					holder.subject.setBackground(mContext.getResources().getDrawable(R.drawable.half_absent_count_bg));
			}

			holder.period.setText(period.getPeriod());
		}
		else
		{
			// The break branch hides the regular layout; the break layout's own visibility is
			// never set here, so it stays as the item layout defines it.
			holder.mainLayout.setVisibility(View.GONE);
			holder.countLayout.setVisibility(View.GONE);
			holder.breakTime.setText(period.getFromTime() + "\n" + period.getToTime());

			// Types "1" and "2" get fixed labels; any other non-"0" type keeps whatever label this
			// view last held.
			if (period.getType().equals("1")) // Snack Break
			{
				holder.breakName.setText("Snack Break");
			}
			else
			if (period.getType().equals("2")) // Lunch Break
			{
				holder.breakName.setText("Lunch Break");
			}
		}


		return convertView;
	}
}
