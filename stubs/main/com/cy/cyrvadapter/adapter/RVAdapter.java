/*
 * Stand-in for cyrvadapter's RVAdapter (com.cy.cyrvadapter.adapter): a RecyclerView adapter over a
 * list whose rows inflate getItemLayoutID, are filled by bindDataToView and report taps to
 * onItemClick. No selection is kept, so rows are bound with isSelected false.
 */
package com.cy.cyrvadapter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RVAdapter<T> extends RecyclerView.Adapter<RVAdapter.RVViewHolder> {
    private final List<T> list_bean;

    public RVAdapter(List<T> list_bean) {
        this.list_bean = list_bean == null ? new ArrayList<>() : list_bean;
    }

    public List<T> getList_bean() {
        return list_bean;
    }

    public void addAll(List<T> list) {
        int start = list_bean.size();
        list_bean.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        list_bean.clear();
        notifyDataSetChanged();
    }

    public abstract int getItemLayoutID(int position, T itemBean);

    public abstract void onItemClick(int position, T itemBean);

    public abstract void bindDataToView(RVViewHolder viewHolder, int position, T itemBean, boolean isSelected);

    @Override
    public int getItemViewType(int position) {
        return getItemLayoutID(position, list_bean.get(position));
    }

    @Override
    public int getItemCount() {
        return list_bean.size();
    }

    @NonNull
    @Override
    public RVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RVViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RVViewHolder holder, int position) {
        T bean = list_bean.get(position);
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getBindingAdapterPosition(), bean));
        bindDataToView(holder, position, bean, false);
    }

    public static class RVViewHolder extends RecyclerView.ViewHolder {
        public RVViewHolder(View itemView) {
            super(itemView);
        }

        public void setText(int id, CharSequence text) {
            ((TextView) itemView.findViewById(id)).setText(text);
        }

        public void setTextColor(int id, int color) {
            ((TextView) itemView.findViewById(id)).setTextColor(color);
        }

        public void setImageResource(int id, int resId) {
            ((ImageView) itemView.findViewById(id)).setImageResource(resId);
        }

        public void setInVisible(int id) {
            itemView.findViewById(id).setVisibility(View.INVISIBLE);
        }
    }
}
