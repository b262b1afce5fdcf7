/*
 * Shows a RecyclerView list of rows, each with a label, icon, formatted size and checkbox, filled
 * from a list of UnneededHolder objects. onCreateViewHolder inflates the cache_row layout into a
 * rowViewHolder. onBindViewHolder fills that holder and writes checkbox changes back into the
 * UnneededHolder's checked list. For row position p the adapter reads element p of holder p's
 * lists, so the outer list and each holder's inner lists are indexed by the same position.
 */
package com.eltevel.booster.adapter.unneeded;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevel.booster.R;
import com.eltevel.booster.management.ByteConverter;

import java.util.ArrayList;

public class UnneededAdapter extends RecyclerView.Adapter<UnneededAdapter.rowViewHolder> {

    private Context context;
    private static LayoutInflater inflater;
    private ArrayList<UnneededHolder> item;

    public UnneededAdapter(Context c, ArrayList<UnneededHolder> m) {
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        item = m;
    }

    @NonNull
    @Override
    public rowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cache_row, parent, false);
        return new rowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final rowViewHolder holder, final int position) {
        holder.titleCard.setText(item.get(position).getUnneededName().get(position));
        holder.iconCard.setImageDrawable(item.get(position).getUnneededIcon().get(position));
        holder.cacheSize.setText(ByteConverter.toSize(item.get(position).getUnneededSize().get(position)));
        // The listener is cleared first because a recycled row still carries the listener from its
        // previous binding, and setChecked would otherwise fire it and write this row's state into
        // the old position.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(item.get(position).getUnneededChecked().get(position));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The outer index comes from the holder's current adapter position, while the
                // inner index is the position captured when the row was bound.
                item.get(holder.getAdapterPosition()).setUnneededChecked(position, isChecked);
                holder.titleCard.isClickable();
            }
        });
    }

    @Override
    public int getItemCount() {
        return item.size();
    }

    public class rowViewHolder extends RecyclerView.ViewHolder {
        TextView titleCard, cacheSize;
        ImageView iconCard;
        CheckBox check;

        public rowViewHolder(@NonNull View itemView) {
            super(itemView);
            titleCard = itemView.findViewById(R.id.label_text_cache_row);
            cacheSize = itemView.findViewById(R.id.cache_size_text_cache_row);
            iconCard = itemView.findViewById(R.id.icon_drawable_cache_row);
            check = itemView.findViewById(R.id.cache_check_cache_row);
        }
    }
}
