/*
 * Supplies album rows to a list widget. Each row shows the album name and a cover image that Glide
 * loads in the background from a URL built on the shared Singleton base. The constructor keeps the
 * list it is given, not a copy, so getCount and getView read that list as it stands whenever the
 * widget calls them. getView reuses a recycled row and the holder in its tag when one is offered.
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
import com.zalneno.vidyaspoorthi.models.AlbumBean;
import com.zalneno.vidyaspoorthi.utilities.Singleton;
import com.bumptech.glide.Glide;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<AlbumBean> mAlbumList;

    public AlbumAdapter(Context context, List<AlbumBean> albumList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAlbumList = albumList;
    }

    @Override
    public int getCount() {
        // The row count is the list size, so an empty list gives no rows.
        return mAlbumList.size();
    }

    @Override
    public AlbumBean getItem(int i) {
        return mAlbumList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids change when items are inserted or reordered.
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final HViewHolder holder;
        // Only a freshly inflated row gets a new holder; a recycled row already carries its holder
        // in the tag from an earlier call.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_album, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        // The views are looked up again on every bind and stored in the holder, so the holder
        // always refers to this row's widgets.
        holder.img = (ImageView) view.findViewById(R.id.list_item_album_image);
        holder.txtName = (TextView) view.findViewById(R.id.list_item_album_textview);

        // Leading and trailing whitespace in the name is trimmed before it is shown.
        holder.txtName.setText(mAlbumList.get(pos).getName().trim());
        // An empty image path skips the load: a recycled row's pending load is cancelled and the
        // gallery icon shown. Other paths are relative and get the Singleton URL base prefixed.
        if (!(mAlbumList.get(pos).getImage()).equals(""))
            Glide.with(mContext)
                    .load(Singleton.getInstance().getUrlBase() + mAlbumList.get(pos).getImage())
                    .into(holder.img);
        else {
            Glide.with(mContext).clear(holder.img);
            holder.img.setImageResource(R.mipmap.ic_gallery);
        }

        return view;
    }

    /**
     * Kept in each row view's tag so that a recycled row brings its widget references with it.
     */
    class HViewHolder {
        ImageView img;
        TextView txtName;
    }

}
