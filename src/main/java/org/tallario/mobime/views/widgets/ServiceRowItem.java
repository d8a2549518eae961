/*
 * Models the rows of a services panel list, where each ServiceRowItem subclass tells the list
 * which layout to inflate and how to fill it. A caller inflates getLayoutResource, calls
 * setLayoutConstraint to look up the child views into a ViewHolderItem and tag the view with it,
 * and then calls populateLayout with that holder. populateLayout reads holder fields that only
 * setLayoutConstraint sets, so the calls must come in that order. All item rows share one item
 * layout and all label rows share one label layout, so a reused view can carry state left by
 * another subclass of the same kind. That is why each populateLayout resets caps, the click
 * listener, the view id or the minimum height.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.models.common.BusinessService;

/**
 * Represents a row item class and its ViewHolder.
 */
public abstract class ServiceRowItem {

    private static final String TAG = "ServiceRowItem";

    /**
     * Row kinds returned by getItemType; NUMBER_ROW_TYPE equals the count of these two kinds.
     */
    public static final int ROW_LABEL = 0;
    public static final int ROW_ITEM = 1;
    public static final int NUMBER_ROW_TYPE = 2;

    /**
     * Set by each subclass constructor and consistent with its layout: ROW_ITEM rows use the item
     * layout and ROW_LABEL rows use the label layout.
     */
    private int mItemType;

    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public abstract int getLayoutResource();

    /**
     * Must run on a freshly inflated view before populateLayout. It fills the holder and stores it
     * as the view's tag, so the holder can be read back with getTag.
     */
    public abstract void setLayoutConstraint(View convertView,
                                             ViewHolderItem mViewHolder);

    public abstract void populateLayout(
            Context context,
            View convertView,
            ViewHolderItem holder);

    /**
     * Label-layout rows fill only namePlaceholder and containerPlaceHolder and leave
     * iconPlaceholder null; only item rows set all three fields.
     */
    public static class ViewHolderItem {
        ImageView iconPlaceholder;
        SmartTextView namePlaceholder;
        LinearLayout containerPlaceHolder;
    }

    /**
     * A service row with a fixed title and icon resource. It clears the click listener a reused
     * view may carry and sets none.
     */
    public static class AdvancedFilterService extends ServiceRowItem {
        private String mTitle;
        private int mIcon;

        public AdvancedFilterService(String title, int icon) {
            mTitle = title;
            mIcon = icon;
            setItemType(ROW_ITEM);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.services_sliding_panel_service_item;
        }

        @Override
        public void setLayoutConstraint(View convertView, ViewHolderItem mViewHolder) {
            mViewHolder.containerPlaceHolder = (LinearLayout) convertView.findViewById(R.id.service_container);
            mViewHolder.iconPlaceholder = (ImageView) convertView.findViewById(R.id.service_icon);
            mViewHolder.namePlaceholder = (SmartTextView) convertView.findViewById(R.id.service_title);
            convertView.setTag(mViewHolder);
        }

        @Override
        public void populateLayout(
                Context context,
                View convertView,
                ViewHolderItem holder) {

            holder.namePlaceholder.setText(mTitle);
            holder.namePlaceholder.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            // Caps are forced on here and off in the other item rows, because they share the same
            // item layout.
            holder.namePlaceholder.setAllCaps(true);
            holder.iconPlaceholder.setImageResource(mIcon);
            // A reused item view may still hold a listener from an External or Internal row;
            // clearing it means a tap on this row does nothing.
            convertView.setOnClickListener(null);
            // The id is reset to the container id because an InternalService row that used this
            // view earlier set it to its service's id.
            convertView.setId(R.id.service_container);
        }
    }

    /**
     * Item row for a business service drawn with its external drawable; a tap calls the service's
     * onClick with the context argument and the row view.
     */
    public static class ExternalService extends ServiceRowItem {

        private BusinessService mBusinessService;

        public ExternalService(BusinessService businessService) {
            mBusinessService = businessService;
            setItemType(ROW_ITEM);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.services_sliding_panel_service_item;
        }

        @Override
        public void setLayoutConstraint(View convertView, ViewHolderItem mViewHolder) {
            mViewHolder.containerPlaceHolder = (LinearLayout) convertView.findViewById(R.id.service_container);
            mViewHolder.iconPlaceholder = (ImageView) convertView.findViewById(R.id.service_icon);
            mViewHolder.namePlaceholder = (SmartTextView) convertView.findViewById(R.id.service_title);
            convertView.setTag(mViewHolder);
        }

        @Override
        public void populateLayout(
                Context context,
                View convertView,
                ViewHolderItem holder) {

            // The title and drawable are resolved from the view's own context, while the click
            // handler passes the context argument instead.
            String title = mBusinessService.getTitle(convertView.getContext());
            Drawable drawable = mBusinessService.getExternalDrawable(convertView.getContext());

            holder.namePlaceholder.setText(title);
            holder.namePlaceholder.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            holder.namePlaceholder.setAllCaps(false);
            holder.iconPlaceholder.setImageDrawable(drawable);
            convertView.setId(R.id.service_container);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBusinessService.onClick(context, convertView);
                }
            });
        }
    }

    /**
     * Item row whose title turns bold when its service is selected and whose view id is the
     * service's id.
     */
    public static class InternalService extends ServiceRowItem {

        BusinessService mBusinessService;

        public InternalService(BusinessService businessService) {
            mBusinessService = businessService;
            setItemType(ROW_ITEM);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.services_sliding_panel_service_item;
        }

        @Override
        public void setLayoutConstraint(View convertView, ViewHolderItem mViewHolder) {
            mViewHolder.containerPlaceHolder = (LinearLayout) convertView.findViewById(R.id.service_container);
            mViewHolder.iconPlaceholder = (ImageView) convertView.findViewById(R.id.service_icon);
            mViewHolder.namePlaceholder = (SmartTextView) convertView.findViewById(R.id.service_title);
            convertView.setTag(mViewHolder);
        }

        @Override
        public void populateLayout(
                Context context,
                View convertView,
                ViewHolderItem holder) {

            String title = mBusinessService.getTitle(convertView.getContext());
            Drawable drawable = mBusinessService.getDrawable(convertView.getContext());

            holder.namePlaceholder.setText(title);
            holder.iconPlaceholder.setImageDrawable(drawable);
            holder.namePlaceholder.setText(title);
            // Both branches set a typeface, so a reused view never keeps the bold face of a
            // previously selected row.
            holder.namePlaceholder.setTypeface((mBusinessService.isSelected()) ? "fonts/Roboto/Roboto-Bold.ttf" : "fonts/Roboto/Roboto-Light.ttf");
            holder.namePlaceholder.setAllCaps(false);
            // Unlike the other item rows, which use the container id, this row's view takes the
            // service's id.
            convertView.setId(mBusinessService.getId());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBusinessService.onClick(context, convertView);
                }
            });
        }
    }

    /**
     * Blank spacer row that reuses the label layout with empty text, disabled, and a minimum
     * height of mHeight pixels.
     */
    public static class ServiceEmptySpace extends ServiceRowItem {

        int mHeight;

        public ServiceEmptySpace(int height) {
            mHeight = height;
            setItemType(ROW_LABEL);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.services_sliding_panel_service_item_label;
        }

        @Override
        public void setLayoutConstraint(View convertView, ViewHolderItem mViewHolder) {
            mViewHolder.containerPlaceHolder = (LinearLayout) convertView.findViewById(R.id.service_container_label);
            mViewHolder.namePlaceholder = (SmartTextView) convertView.findViewById(R.id.service_item_label);
            convertView.setTag(mViewHolder);
        }

        @Override
        public void populateLayout(
                Context context,
                View convertView,
                ViewHolderItem holder) {
            // The minimum height stays on the view, which is why Label resets it to 0 when it
            // reuses the same label layout.
            holder.containerPlaceHolder.setMinimumHeight(mHeight);
            holder.namePlaceholder.setText("");
            Utils.setEnableView(holder.containerPlaceHolder, false);
        }
    }

    public static class Label extends ServiceRowItem {

        String mLabel;
        ViewHolderItem mViewHolder;

        public Label(String label) {
            mLabel = label;
            setItemType(ROW_LABEL);
        }

        /**
         * Changes only the stored text, which appears once populateLayout runs again for this row.
         */
        public void updateLabel(String label) {
            mLabel = label;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.services_sliding_panel_service_item_label;
        }

        @Override
        public void setLayoutConstraint(View convertView, ViewHolderItem mViewHolder) {
            // Also keeps a reference to the holder on the row object itself.
            this.mViewHolder = mViewHolder;
            mViewHolder.namePlaceholder = (SmartTextView) convertView.findViewById(R.id.service_item_label);
            mViewHolder.containerPlaceHolder = (LinearLayout) convertView.findViewById(R.id.service_container_label);
            convertView.setTag(mViewHolder);
        }

        @Override
        public void populateLayout(
                Context context,
                View convertView,
                ViewHolderItem holder) {

            holder.namePlaceholder.setText(mLabel);
            // Clears any minimum height a ServiceEmptySpace may have left on this reused label
            // view.
            holder.containerPlaceHolder.setMinimumHeight(0);
            holder.containerPlaceHolder.setClickable(false);
            holder.containerPlaceHolder.setEnabled(false);
            Utils.setEnableView(holder.containerPlaceHolder, false);
        }
    }
}
