/*
 * Feeds a ListView from a list of ServiceRowItem, where each item chooses its own layout and view
 * type and fills its own views. getView inflates the item's layout when there is no view to
 * recycle and lets the item set up a ViewHolderItem. Otherwise it reads the holder back from the
 * recycled view's tag. In both cases the item then populates the view.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BusinessServiceAdapter extends BaseAdapter {
    private          Context               mContext;
    private List<ServiceRowItem> mAvailableServices = new ArrayList<>();
    private LayoutInflater mInflater;

    public BusinessServiceAdapter(Context context, ViewGroup group, List<ServiceRowItem> availableServices) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAvailableServices = availableServices;
    }

    public int getLayoutResource(int position) {
        return mAvailableServices.get(position).getLayoutResource();
    }

    @Override
    public int getItemViewType(int position) {
        // ListView needs this value to lie between 0 and getViewTypeCount() minus 1, so each
        // item's type must be below NUMBER_ROW_TYPE.
        return mAvailableServices.get(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return ServiceRowItem.NUMBER_ROW_TYPE;
    }

    @Override
    public int getCount() {
        return mAvailableServices.size();
    }

    @Override
    public ServiceRowItem getItem(int position) {
        return mAvailableServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceRowItem rowItem = getItem(position);
        ServiceRowItem.ViewHolderItem holder;
        int layoutResource = getLayoutResource(position);

        if (convertView == null) {
            holder = new ServiceRowItem.ViewHolderItem();

            convertView = mInflater.inflate(layoutResource, parent, false);

            // The else branch reads the holder from the view's tag, and only this call sees both
            // the new view and the holder, so the tag has to be set here.
            rowItem.setLayoutConstraint(convertView, holder);
        }
        else {
            holder = (ServiceRowItem.ViewHolderItem) convertView.getTag();
        }

        // Runs for both new and recycled views, so the item must reset every view it uses.
        rowItem.populateLayout(mContext, convertView, holder);

        return convertView;
    }
}
