/*
 * Binds a list of search strings to a RecyclerView, one text row each, and passes a tap on a row
 * to the registered OnClickListener with that row's current position. setData swaps the list and
 * refreshes at once, so the history can be replaced at any time. With no listener registered, taps
 * do nothing.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.R;

import java.util.List;

/**
 * Earlier search words, newest as the caller orders them; a tap reports the row position.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {
    private LayoutInflater mInflater;
    private List<String> data;
    private OnClickListener onClickListener;

    public SearchHistoryAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * null clears the list.
     */
    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching it keeps the row's layout parameters from its
        // XML and leaves attachment to the RecyclerView.
        View view = mInflater.inflate(R.layout.adapter_search_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        holder.mHistoryTv.setText(data.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // getAdapterPosition is read when the tap happens rather than capturing
                    // position at bind time, so the reported index stays correct after rows above
                    // were inserted or removed without a rebind.
                    onClickListener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView mHistoryTv;

        HistoryViewHolder(View itemView) {
            super(itemView);
            mHistoryTv = (TextView) itemView.findViewById(R.id.search_history_txt);
        }
    }

    public interface OnClickListener {
        void onClick(View view, int position);
    }
}
