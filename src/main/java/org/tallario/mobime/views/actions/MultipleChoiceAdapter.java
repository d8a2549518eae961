/*
 * Shows one checkbox row per choice and keeps the selection in the row items themselves.
 * setPreviousSelectedItems marks rows from a separator-joined label string. Each row click flips
 * its item's flag, tells the listener and redraws the list. getSelectedItems collects the ids and
 * labels of the marked rows in list order. The listener is the context passed in, so the hosting
 * activity both owns the adapter and hears every toggle.
 */
package org.tallario.mobime.views.actions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class MultipleChoiceAdapter extends RecyclerView.Adapter<MultipleChoiceAdapter.MultipleChoiceViewHolder> {

    private Context mContext;
    private int mResourceLayout;
    private List<MultipleChoiceRowItem> mItems;
    private OnLineClickListener mListener;
    private LayoutInflater mLayoutInflater;

    public MultipleChoiceAdapter(Context c, int resourceId, List<MultipleChoiceRowItem> objects) {
        mContext = c;
        // The context must implement OnLineClickListener, or this cast throws ClassCastException.
        mListener = (OnLineClickListener) c;
        mResourceLayout = resourceId;
        mItems = objects;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // first: ids of the selected items, second: their labels
    public Pair<List<String>, List<String>> getSelectedItems() {
        List<String> selectedItemsLabels = new ArrayList<>();
        List<String> selectedItemsIds = new ArrayList<>();
        for (MultipleChoiceRowItem item : mItems) {
            if (item.isSelected()) {
                selectedItemsIds.add(item.getId());
                selectedItemsLabels.add(item.getLabel());
            }
        }
        return new Pair<>(selectedItemsIds, selectedItemsLabels);
    }

    public void setPreviousSelectedItems(String previousChoiceLabels) {
        // For example, "A; C" marks the rows labeled A and C. Rows are only ever set, never
        // cleared, so earlier selections stay. An empty string splits to one empty entry, which
        // selects nothing unless some label is empty.
        List<String> arrLabels = Arrays.asList(previousChoiceLabels.split(MultipleChoiceActivity.CHOICES_SEPARATOR));

        for (MultipleChoiceRowItem item : mItems) {
            if (arrLabels.contains(item.getLabel())) item.setSelected(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public MultipleChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mLayoutInflater.inflate(mResourceLayout, parent, false);
        return new MultipleChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MultipleChoiceViewHolder holder, final int pos) {
        holder.mSelectedLabel.setText(mItems.get(pos).getLabel());
        holder.mSelectedLabel.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        // The checkbox is set on every bind because a recycled row still carries the previous
        // row's check.
        holder.mSelectedChoice.setChecked(mItems.get(pos).isSelected());

        holder.mSelectedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultipleChoiceRowItem item = getItem(pos);
                // The flag flips before the listener runs, so the listener sees the new state; the
                // full redraw then refreshes the checkbox.
                item.setSelected(!item.isSelected());
                mListener.onLineClick(item);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return mItems != null ? mItems.size() : 0;
    }

    public MultipleChoiceRowItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Holds a choice's id, display label and selection flag. The adapter changes the flag in
     * place, so the list that was passed in reflects the selections.
     */
    public static class MultipleChoiceRowItem {
        private boolean mSelected;

        private String mId;
        private String mLabel;

        MultipleChoiceRowItem(String id, String label, boolean selected) {

            mId = id;
            mLabel = label;
            mSelected = selected;
        }

        public String getId() {
            return mId;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setId(String id) {
            mId = id;
        }

        public void setLabel(String label) {
            mLabel = label;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }
    }

    /**
     * Caches the row's container, checkbox and label; the click listener is set on the container.
     */
    class MultipleChoiceViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mSelectedContainer;
        private CheckBox mSelectedChoice;
        private SmartTextView mSelectedLabel;

        MultipleChoiceViewHolder(View itemView) {
            super(itemView);

            mSelectedContainer = (LinearLayout) itemView.findViewById(R.id.multiple_choice_row_container);
            mSelectedChoice = (CheckBox) itemView.findViewById(R.id.multiple_choice_row_checkbox);
            mSelectedLabel = (SmartTextView) itemView.findViewById(R.id.multiple_choice_row_label);
        }
    }

    /**
     * Called after a row's flag is toggled, with the toggled item.
     */
    public interface OnLineClickListener {
        void onLineClick(MultipleChoiceAdapter.MultipleChoiceRowItem item);
    }
}
