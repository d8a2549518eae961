/*
 * Models the entries of a RecyclerView list of components. An abstract base holds the component, a
 * title, a state string and a header flag. Three kinds each bind themselves to the shared
 * RecyclerViewHolder: available rows are clickable and open ComponentActivity, unavailable rows
 * are greyed and inert, and header rows show only a title. Since holders are recycled across
 * kinds, each populateLayout sets the visibility, enabled state and click listener itself, so
 * nothing carries over from the previous row. HeaderItem.isHeaderOf decides which components fall
 * under a header by state.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.views.asset.ComponentActivity;

public abstract class ComponentItem {
    private Component mComponent;
    private String mTitle;
    private String mState;
    private boolean isHeader;

    public String getTitle() {
        return mTitle;
    }

    public String getState() {
        return mState;
    }

    public Component getComponent() {
        return mComponent;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setComponent(Component mComponent) {
        this.mComponent = mComponent;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    /**
     * Binds this item's data onto a holder that may have last shown another kind of item.
     */
    public abstract void populateLayout(final Context context, RecyclerViewHolder holder);

    public static class AvailableItem extends ComponentItem {
        public AvailableItem(Component component)
        {
            setComponent(component);
            setTitle(component.getName());
            setState(component.getState());
            setHeader(false);
        }

        public void populateLayout(final Context context, final RecyclerViewHolder holder)
        {
            holder.mComponentName.setText(getTitle());

            final Component component = getComponent();
            Drawable iconDrawable = component.getListIcon(context, InterfaceIcon.Availability.AVAILABLE);
            holder.mComponentIcon.setImageDrawable(iconDrawable);

            holder.mComponentIcon.setVisibility(View.VISIBLE);

            holder.mComponentName.setTextColor(ContextCompat.getColor(context, R.color.color_2));
            // Descriptions are shown lower-cased.
            holder.mComponentDescription.setText(component.getDescription(context).toLowerCase());
            holder.mComponentDescription.setVisibility(View.VISIBLE);

            // Only available rows show the arrow; unavailable rows hide it but keep its space, and
            // headers remove it.
            holder.mComponentArrow.setVisibility(View.VISIBLE);

            // Re-enabled here because a recycled holder may come from an unavailable row or a
            // header that disabled it.
            holder.itemView.setEnabled(true);
            // The component is read when the click happens. Its id goes to ComponentActivity under
            // the EXTRA_COMPONENT extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ComponentActivity.class);
                    intent.putExtra(ComponentActivity.EXTRA_COMPONENT, getComponent().getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    public static class UnavailableItem extends ComponentItem {
        public UnavailableItem(Component component)
        {
            setComponent(component);
            setTitle(component.getName());
            setState(component.getState());
            setHeader(false);
        }

        public void populateLayout(final Context context, RecyclerViewHolder holder)
        {
            holder.mComponentName.setText(getTitle());

            final Component component = getComponent();
            Drawable iconDrawable = component.getListIcon(context, InterfaceIcon.Availability.UNAVAILABLE);
            holder.mComponentIcon.setImageDrawable(iconDrawable);

            holder.mComponentIcon.setVisibility(View.VISIBLE);

            holder.mComponentName.setTextColor(ContextCompat.getColor(context, R.color.color_8));
            holder.mComponentDescription.setText(component.getDescription(context).toLowerCase());
            holder.mComponentDescription.setVisibility(View.VISIBLE);

            // INVISIBLE keeps the arrow's space so the text lines up with available rows; headers
            // use GONE instead.
            holder.mComponentArrow.setVisibility(View.INVISIBLE);

            holder.itemView.setEnabled(false);
            // Clears any listener left by an available row that used this holder before.
            holder.itemView.setOnClickListener(null);
        }
    }

    public static class HeaderItem extends ComponentItem {
        public HeaderItem(String title, String state)
        {
            setTitle(title);
            setState(state);
            setHeader(true);
        }

        public void populateLayout(Context context, RecyclerViewHolder holder)
        {
            holder.mComponentName.setText(getTitle());
            holder.mComponentName.setTextColor(ContextCompat.getColor(context, R.color.color_8));
            holder.mComponentDescription.setVisibility(View.GONE);

            holder.mComponentIcon.setVisibility(View.GONE);

            holder.mComponentArrow.setVisibility(View.GONE);

            // Headers are disabled and have no listener, so tapping them does nothing.
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
        }

        /**
         * True when the states match, or when neither state is IDLE; so one non-IDLE header covers
         * all non-IDLE components. Example: a header in some non-IDLE state and a component in a
         * different non-IDLE state gives true; an IDLE header and a non-IDLE component give false.
         * Both states must be non-null.
         */
        public boolean isHeaderOf(Component component)
        {
            return getState().equals(component.getState()) ||
                    (!component.getState().equals(Component.State.IDLE.toString())
                            && !getState().equals(Component.State.IDLE.toString()));
        }
    }

    public static class RecyclerViewHolder  extends RecyclerView.ViewHolder {

        SmartTextView mComponentName;
        SmartTextView mComponentDescription;
        ImageView     mComponentIcon;
        LinearLayout  mComponentArrow;

        /**
         * The item view must contain all four ids with these view types, or the casts fail.
         */
        public RecyclerViewHolder(View v) {
            super(v);

            mComponentName        = (SmartTextView) v.findViewById(R.id.dock_name);
            mComponentDescription = (SmartTextView) v.findViewById(R.id.dock_description);
            mComponentIcon        = (ImageView) v.findViewById(R.id.dock_icon);
            mComponentArrow       = (LinearLayout) v.findViewById(R.id.dock_arrow_container);

            mComponentName.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            mComponentDescription.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        }
    }
}
