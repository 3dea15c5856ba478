/*
 * Feeds a grid widget from a list of HomeGrid items, each shown as a trimmed caption over an image
 * resource, with cells inflated from one item layout and recycled through a holder stored in each
 * view's tag.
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
import com.zalneno.vidyaspoorthi.models.HomeGrid;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<HomeGrid> mGridList;
	private Context mContext;


	/**
	 * Keeps the caller's list itself, not a copy, so later edits to that list show once the
	 * adapter is told its data changed.
	 */
	public HomeGridAdapter(Context context, List<HomeGrid> gridList) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mGridList = gridList;
	}


	@Override
	public int getCount() {
		return mGridList.size();
	}

	@Override
	public HomeGrid getItem(int position) {
		return mGridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}


	class HViewHolder {
		TextView txtTitle;
		ImageView img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_grid, null);
			holder = new HViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (HViewHolder) convertView.getTag();
		}
		holder.txtTitle = (TextView) convertView.findViewById(R.id.list_item_grid_text);
		holder.img = (ImageView) convertView.findViewById(R.id.list_item_grid_image);

		// getText() must not return null, since it is trimmed without a check.
		holder.txtTitle.setText(mGridList.get(position).getText().trim());
		holder.img.setImageResource(mGridList.get(position).getImage());

		return convertView;
	}
}
