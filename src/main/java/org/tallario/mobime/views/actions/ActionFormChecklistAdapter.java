/*
 * Binds checklist fields into rows that each show an icon and a label. A field whose value equals
 * its success value gets the ok drawable and one text color; any other field gets the not-ok
 * drawable and another color. Each row is inflated from one layout, the holder caches its two
 * child views, and setItems swaps the whole list and redraws every row. Each bound row view
 * carries its field as a tag.
 */
package org.tallario.mobime.views.actions;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.form.Checklist;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ActionFormChecklistAdapter extends RecyclerView.Adapter<ActionFormChecklistAdapter.ChecklistItemViewHolder> {
    public static final String TAG = ActionFormChecklistAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * This is the caller's list itself, not a copy, so a change made to it outside setItems needs
     * its own notify call.
     */
    private List<Checklist.Field> mItems;

    public ActionFormChecklistAdapter(Context context, List<Checklist.Field> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ChecklistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.action_form_checklist_item, parent, false);
        return new ChecklistItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChecklistItemViewHolder holder, int position) {
        Checklist.Field item = mItems.get(position);
        // Fields without an id get no icon or text, so a recycled row shows nothing of the field
        // it held before; the tag still names the bound field.
        if (item.getId() == null) {
            holder.mIcon.setImageDrawable(null);
            holder.mLabel.setText(null);
            holder.itemView.setTag(item);
            return;
        }

        // equals is called on the success value, so any field with an id needs a non-null success
        // value; a null current value just counts as not matching. Both branches set the image and
        // the color, so a recycled row never keeps the previous row's state.
        if (item.getSuccessValue().equals(item.getValue())) {
            holder.mIcon.setImageResource(R.drawable.checklist_ok);
            holder.mLabel.setTextColor(ContextCompat.getColor(mContext, R.color.color_14));
        } else {
            holder.mIcon.setImageResource(R.drawable.checklist_not_ok);
            holder.mLabel.setTextColor(ContextCompat.getColor(mContext, R.color.color_13));
        }

        holder.mLabel.setText(item.getName(mContext));
        holder.mLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        // The tag gives anyone holding only the row view a way back to its field.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setItems(List<Checklist.Field> items) {
        mItems = items;
        // Every row is redrawn because no per-item change is worked out.
        notifyDataSetChanged();
    }

    public static class ChecklistItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIcon;
        public SmartTextView mLabel;

        public ChecklistItemViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.action_form_checklist_item_icon);
            mLabel = (SmartTextView) itemView.findViewById(R.id.action_form_checklist_item_label);
        }
    }

}
