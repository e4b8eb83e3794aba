/*
 * Shows orders in a RecyclerView through ListAdapter, which diffs each submitted list off the main
 * thread with the callback below and rebinds only the rows that changed.
 */
package com.zalteno.silverstar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.models.Order;

/**
 * Order rows: the order's number, date and total.
 */
public class OrderAdapter extends ListAdapter<Order, OrderAdapter.OrderHolder> {

    /**
     * Rows match by order id. A matching row counts as changed only when its total differs, so a
     * new date alone does not rebind it.
     */
    static DiffUtil.ItemCallback<Order> diffCallback = new DiffUtil.ItemCallback<Order>() {
        @Override
        public boolean areItemsTheSame(Order oldItem, Order newItem) {
            return oldItem.getOrder_id() == newItem.getOrder_id();
        }

        @Override
        public boolean areContentsTheSame(Order oldItem, Order newItem) {
            return oldItem.getTotal() == newItem.getTotal();
        }
    };

    public OrderAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        return new OrderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        Order order = getItem(position);
        // For example, order 17 shows as "#17".
        holder.number.setText("#" + order.getOrder_id());
        holder.date.setText(order.getCreated_at());
        // The total is cut to an int, not rounded: 1499.9 shows as 1499, followed by the fixed
        // suffix.
        holder.total.setText((int) order.getTotal() + " ل.س ");
    }

    /**
     * Holds the three text views, found once per inflated row, so binding does no lookups.
     */
    class OrderHolder extends RecyclerView.ViewHolder {
        TextView number, date, total;

        public OrderHolder(View view) {
            super(view);
            number = view.findViewById(R.id.number);
            date = view.findViewById(R.id.date);
            total = view.findViewById(R.id.total);
        }
    }
}
