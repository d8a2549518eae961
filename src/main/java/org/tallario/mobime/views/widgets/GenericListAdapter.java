/*
 * Base RecyclerView adapter that keeps a full list, mItems, and a displayed list, mFilteredItems.
 * Count, getItem, getPosition and notified positions all refer to the displayed list. add, remove
 * and clear change both lists and tell the RecyclerView what changed. getFilter creates its filter
 * on first use and returns that same instance after.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements Filterable {

    @SuppressWarnings("unused")
    private static final String TAG = GenericListAdapter.class.getSimpleName();

    public Context          mContext;
    public LayoutInflater   mInflater;
    public List<T>          mItems;
    public List<T>          mFilteredItems;
    private GenericListFilter mFilter;

    /**
     * mItems and mFilteredItems stay null with this constructor, so a subclass must assign them
     * before count or any mutator is used.
     */
    public GenericListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public GenericListAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
        // The displayed list starts as a separate copy, so removing from one list does not remove
        // from the other by itself.
        mFilteredItems = new ArrayList<>(mItems);
        mInflater = LayoutInflater.from(mContext);
    }

    public void add(T object) {
        mItems.add(object);
        mFilteredItems.add(object);
        // The new item is last in the displayed list, so its index is the count minus one.
        notifyItemInserted(getItemCount() - 1);
    }

    void addAll(List<T> collection) {
        // Null empties mItems and anything else is appended; neither branch changes mFilteredItems
        // or notifies observers.
        if (collection == null) {
            mItems.clear();
        }
        else {
            mItems.addAll(collection);
        }
    }

    public void clear() {
        mItems.clear();
        mFilteredItems.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    protected T getItem(int position) {
        return mFilteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPosition(T item) {
        return mFilteredItems.indexOf(item);
    }

    public void remove(T object) {
        // The index is taken before removal; only a removal from the displayed list is announced,
        // at that index.
        int removedIdx = getPosition(object);

        mItems.remove(object);
        if (mFilteredItems.remove(object)) notifyItemRemoved(removedIdx);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type.
        return -1;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new GenericListFilter();
        }
        return mFilter;
    }

    private class GenericListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(final CharSequence constraint, FilterResults results) {

        }
    }
}
