/*
 * Binds fee heads into rows that expand to show one instalment's fee, payable amount and last
 * date. Each bind reads the expanded flag and the selected instalment id from the item, so
 * recycled rows redraw with their own state. Clicks on the header and on the instalment line write
 * changes into the host activity's mFeeParticularsList, then call its updateFooterView so the
 * footer reflects them. The context passed in must be a FeeParticularsActivity, since the click
 * handlers cast it to one. Choosing an instalment goes through a dialog backed by
 * InstalmentAdapter.
 */
package com.zalneno.vidyaspoorthi.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.vidyaspoorthi.R;
import com.zalneno.vidyaspoorthi.activities.FeeParticularsActivity;
import com.zalneno.vidyaspoorthi.models.FeeParticulars;
import com.zalneno.vidyaspoorthi.models.Instalment;
import com.zalneno.vidyaspoorthi.utilities.Log;

import java.util.List;

/**
 * Expandable list of fee heads. Each row shows the instalment stored as its selection, instalment
 * 0 at first, and a dialog lets the user pick another instalment. Expansion, the chosen instalment
 * and its amount are written back to the hosting activity's list.
 */
public class FeeParticularsAdapter extends BaseAdapter {

    /**
     * Rows are read from this list, while edits made on click go to the activity's own list field,
     * reached through mContext.
     */
    private List<FeeParticulars> mFeeParticularsList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public FeeParticularsAdapter(Context context, List<FeeParticulars> list) {
        mContext = context;
        mFeeParticularsList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mFeeParticularsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeeParticularsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        HViewHolder viewHolder;
        // The tag keeps one holder per row view. Its fields are reassigned below on every bind, so
        // the holder saves an allocation but not the lookups.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_fee_particular_parent, null);
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }

        viewHolder.mainParent = (LinearLayout) view.findViewById(R.id.list_item_fee_particular_parent_main_layout);
        viewHolder.txtType = (TextView) view.findViewById(R.id.list_item_fee_particular_parent_type);
        viewHolder.txtAmt = (TextView) view.findViewById(R.id.list_item_fee_particular_parent_amt);
        viewHolder.mainLayout = (LinearLayout) view.findViewById(R.id.list_item_fee_particular_child_main_layout);
        viewHolder.txtInst = (TextView) view.findViewById(R.id.list_item_fee_particular_child_instalment);
        viewHolder.imgArrow = (ImageView) view.findViewById(R.id.list_item_fee_particular_parent_indicator);
        viewHolder.txtFee = (TextView) view.findViewById(R.id.list_item_fee_particular_child_fee_amt);
        viewHolder.etPayable = (TextView) view.findViewById(R.id.list_item_fee_particular_child_payable);
        viewHolder.txtLastDate = (TextView) view.findViewById(R.id.list_item_fee_particular_child_date);
        viewHolder.instalmentLayout = (LinearLayout) view.findViewById(R.id.list_item_fee_particular_child_instalment_layout);

        // The click listeners set below capture this item and are replaced on each bind, so they
        // act on the fee head this row currently shows.
        final FeeParticulars item = mFeeParticularsList.get(pos);

        // Expansion and the shown instalment come from the item, so a rebound or recycled row
        // shows this fee head's own state.
        viewHolder.mainLayout.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
        viewHolder.imgArrow.setImageResource(item.isExpanded() ? R.mipmap.ic_up : R.mipmap.ic_down);
        // Picks the index of the instalment whose id equals the stored selection. If several
        // match, the last one wins, and if none match, index 0 is used. Example: ids a, b, c with
        // selection b give index 1. The instalment list must not be empty.
        int shown = 0;
        for (int i = 0; i < item.getInstalmentList().size(); i++) {
            if (item.getInstalmentList().get(i).getId().equals(item.getSelectedInst())) {
                shown = i;
            }
        }

        viewHolder.txtType.setText(item.getFeename());
        // Fee shows the instalment's amount and payable shows its due, each after a rupee sign and
        // a space, so an amount of 2000 shows as ₹ 2000.
        viewHolder.txtFee.setText("\u20B9 " + item.getInstalmentList().get(shown).getAmount());
        viewHolder.txtAmt.setText("\u20B9 " + item.getTotalbalance());
        viewHolder.txtAmt.setTypeface(null);
        viewHolder.etPayable.setText("\u20B9 " + item.getInstalmentList().get(shown).getDue());
        viewHolder.txtFee.setTypeface(null);
        viewHolder.etPayable.setTypeface(null);

        // An empty date clears the text, so a recycled row does not keep another fee head's last
        // date.
        if (!item.getInstalmentList().get(shown).getDate().isEmpty()) {
            viewHolder.txtLastDate.setText("Last Date: " + item.getInstalmentList().get(shown).getDate());
        } else {
            viewHolder.txtLastDate.setText("");
        }

        // Listener for expanding the main section

        final HViewHolder holder = viewHolder;
        // The toggle reads the row's current visibility rather than the item's flag. Bind sets
        // that visibility from the flag, and the click stores the new state at the same position
        // in the activity's list.
        viewHolder.mainParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.mainLayout.getVisibility() == View.VISIBLE) {
                    holder.mainLayout.setVisibility(View.GONE);
                    holder.imgArrow.setImageResource(R.mipmap.ic_down);
                    ((FeeParticularsActivity) mContext).mFeeParticularsList.get(pos).setExpanded(false);

                    // Hide keyboard if a view has focus whenever the section is collapsed

                    View v = ((FeeParticularsActivity)mContext).getWindow().getCurrentFocus();

                    // The soft keyboard is asked to hide only when some view in the activity's
                    // window has focus, using that view's window token.
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((FeeParticularsActivity) mContext).getWindow().getCurrentFocus().getWindowToken(), 0);
                    }
                    ((FeeParticularsActivity) mContext).updateFooterView();
                } else {
                    // Expanding leaves the keyboard alone; it only stores the flag and refreshes
                    // the footer.
                    holder.mainLayout.setVisibility(View.VISIBLE);
                    holder.imgArrow.setImageResource(R.mipmap.ic_up);
                    ((FeeParticularsActivity) mContext).mFeeParticularsList.get(pos).setExpanded(true);
                    ((FeeParticularsActivity) mContext).updateFooterView();
                }
            }
        });

        // Dialog for instalment selection

        viewHolder.txtInst.setText(item.getInstalmentList().get(shown).getName());
        if (!item.getInstalmentList().get(shown).getDate().isEmpty()) {
            viewHolder.txtLastDate.setText("Last Date: " + item.getInstalmentList().get(shown).getDate());
        }

        // Before the dialog opens, this marks which of the first two instalments is selected. A
        // shown label containing "All" marks index 1, and anything else marks index 0, so
        // InstalmentAdapter receives those flags. The list needs at least two instalments here.
        viewHolder.instalmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.txtInst.getText().toString().trim().contains("All")) {
                    Log.d("selected", "all");
                    item.getInstalmentList().get(0).setSelected(false);
                    item.getInstalmentList().get(1).setSelected(true);
                } else {
                    Log.d("selected", "not all");
                    item.getInstalmentList().get(0).setSelected(true);
                    item.getInstalmentList().get(1).setSelected(false);
                }

                // A new untitled dialog is built on each tap, holding a list of this fee head's
                // instalments.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_instalment);

                ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                listView.setAdapter(new InstalmentAdapter(mContext, item.getInstalmentList()));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Dismisses the dialog first, then fills the row through the captured
                        // holder with the chosen instalment's name, amount, due and date. It then
                        // stores the instalment's id as the selection and its due as the edited
                        // amount in the activity's list before refreshing the footer, so that
                        // entry's selection now names the chosen instalment.
                        dialog.dismiss();
                        holder.txtInst.setText(item.getInstalmentList().get(position).getName());
                        holder.txtFee.setText("\u20B9 " + item.getInstalmentList().get(position).getAmount());
                        holder.etPayable.setText("\u20B9 " + item.getInstalmentList().get(position).getDue());

                        if (!item.getInstalmentList().get(position).getDate().isEmpty()) {
                            holder.txtLastDate.setText("Last Date: " + item.getInstalmentList().get(position).getDate());
                        } else {
                            holder.txtLastDate.setText("");
                        }

                        ((FeeParticularsActivity) mContext).mFeeParticularsList.get(pos).setSelectedInst(item.getInstalmentList().get(position).getId());
                        ((FeeParticularsActivity) mContext).mFeeParticularsList.get(pos).setEditedAmt(item.getInstalmentList().get(position).getDue());
                        ((FeeParticularsActivity) mContext).updateFooterView();
                    }
                });
                dialog.show();
            }
        });

        return view;
    }

    class HViewHolder {
        ImageView imgArrow;
        TextView txtType, txtInst, txtAmt, txtLastDate, etPayable, txtFee;
        LinearLayout mainParent, mainLayout, instalmentLayout;
    }
}
