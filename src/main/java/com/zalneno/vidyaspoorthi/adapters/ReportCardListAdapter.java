/*
 * Shows report cards as rows with name, date and an acknowledgement state, and forwards taps back
 * to the hosting screen. Tapping the image asks the activity to download that card, and the
 * acknowledge button, visible only while a card has no acknowledger name, asks it to call its
 * acknowledgement API. Both handlers cast the stored context to ReportcardActivity, so the adapter
 * has to be built with that activity as its context.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.ReportcardActivity;
import com.zalneno.vidyaspoorthi.models.ReportCard;

import java.util.List;

public class ReportCardListAdapter extends BaseAdapter
{
	private LayoutInflater mLayoutInflater;
	private List<ReportCard> mReportCardList;
	private Context mContext;


	public ReportCardListAdapter(Context context, List<ReportCard> reportCardList)
	{
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mReportCardList = reportCardList;
	}


	@Override
	public int getCount()
	{
		return mReportCardList.size();
	}

	@Override
	public ReportCard getItem(int position)
	{
		return mReportCardList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, and the click handlers pass positions too, so the activity has to
		// index a list in this same order.
		return position;
	}


	class HViewHolder
	{
		TextView txtName;
		TextView txtDate;
		TextView txtAck, txtAckDate, txtAckTime;
		LinearLayout ackLayout;
		ImageView imgView;
		Button btnAck;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HViewHolder holder;
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.list_item_report_card, null);
			holder = new HViewHolder();
			convertView.setTag(holder);
		}
		else
		{
			holder = (HViewHolder) convertView.getTag();
		}

		holder.txtName = (TextView) convertView.findViewById(R.id.list_item_report_card_textview_name);
		holder.txtDate = (TextView) convertView.findViewById(R.id.list_item_report_card_textview_date);
		holder.imgView = (ImageView) convertView.findViewById(R.id.list_item_report_card_imageview_view);
		holder.txtAck = (TextView) convertView.findViewById(R.id.list_item_report_card_ack_text);
		holder.ackLayout = (LinearLayout) convertView.findViewById(R.id.list_item_report_card_ack_layout);
		holder.txtAckDate = (TextView) convertView.findViewById(R.id.list_item_report_card_ack_date);
		holder.txtAckTime = (TextView) convertView.findViewById(R.id.list_item_report_card_ack_time);
		holder.btnAck = (Button) convertView.findViewById(R.id.list_item_report_card_ack);

		holder.txtName.setText(mReportCardList.get(position).getName());
		holder.txtDate.setText(mReportCardList.get(position).getDate());

		// A card with an ack_by is acknowledged: who and when show in place of the button. ack is
		// "dd-MM-yyyy hh:mm a", split into its date and its time.
		if (!mReportCardList.get(position).getAname().isEmpty())
		{
			// The limit of 2 keeps the time and its AM/PM marker together in the second part: "D T
			// M" gives "D" and "T M". A value with no space leaves only one part, and reading
			// ack[1] then throws.
			String[] ack = mReportCardList.get(position).getAdate().split(" ", 2);
			holder.txtAck.setText("Acknowledged by " + mReportCardList.get(position).getAname());
			holder.txtAckDate.setText(ack[0]);
			holder.txtAckTime.setText(ack[1]);
			holder.txtAck.setVisibility(View.VISIBLE);
			holder.ackLayout.setVisibility(View.VISIBLE);
			// While acknowledged the button is GONE, so only unacknowledged rows offer it.
			holder.btnAck.setVisibility(View.GONE);
		}
		else
		{
			holder.txtAck.setVisibility(View.GONE);
			holder.ackLayout.setVisibility(View.GONE);
			holder.btnAck.setVisibility(View.VISIBLE);
		}

		// Listeners are replaced on every bind, so a recycled row always reports its current
		// position; the position is final so the anonymous class can capture it.
		holder.imgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ReportcardActivity)mContext).downloadReportCard(position);
			}
		});

		holder.btnAck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {

				((ReportcardActivity)mContext).callAckApi(position);

			}
		});


		return convertView;
	}
}
