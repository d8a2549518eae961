/*
 * Feeds a RecyclerView with rows of assets, each showing the asset's name and preview icon in the
 * asset_list_item layout. The list comes in through setAssets. Binding tags each row with its
 * holder, so one shared click listener can find the row's current position. When the adapter was
 * built with an AssetsListActivity, that listener opens the activity's input dialog for the tapped
 * asset.
 */
package org.tallario.mobime.views.usage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.views.asset.AssetsListActivity;
import org.tallario.mobime.views.widgets.SmartTextView;

/**
 * Adapter for the dock selection.
 * Contains the list of Assets.
 */
public class UsageDockSelectionAdapter extends RecyclerView.Adapter<UsageDockSelectionAdapter.RecyclerViewHolder> {

    /**
     * Used to load preview icons and, in the click listener, as the AssetsListActivity that shows
     * the input dialog.
     */
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts empty, so no rows appear until setAssets is called.
     */
    private List<Asset> assets = new ArrayList<Asset>();

    public UsageDockSelectionAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = inflater.inflate(R.layout.asset_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    public void setAssets(List<Asset> assets) {
              // Keeps the caller's list itself rather than a copy, and sends no change
              // notification here.
              this.assets = assets;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Any exception while binding a row goes to Crashlytics.logException and is not rethrown, so one bad asset
        // does not stop the list from drawing.
        try {
            Asset asset = assets.get(position);

            holder.dock.setText(asset.getName());
            holder.itemView.setOnClickListener(clickListener);
            // The tag lets the shared listener read this holder back from the clicked view.
            holder.itemView.setTag(holder);
            Drawable icon = asset.getPreviewIcon(mContext, false);
            holder.icon.setImageDrawable(icon);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * One listener serves every row. Clicks are dropped when getAdapterPosition is NO_POSITION, as
     * while the row is being removed or the adapter is mid-update. Clicks are also ignored when
     * the context is not an AssetsListActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewHolder holder = (RecyclerViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            if (mContext instanceof AssetsListActivity && position != RecyclerView.NO_POSITION) {
                ((AssetsListActivity) mContext).showInputDialog(assets.get(position));
            }
        }
    };

    // Provide a reference to the views for each data item
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        SmartTextView dock;
        ImageView icon;

        RecyclerViewHolder(View v) {
            super(v);
            dock = (SmartTextView) v.findViewById(R.id.dock_name);
            icon = (ImageView) v.findViewById(R.id.dock_icon);
            // The font is applied once, when the holder is created, not on each bind.
            dock.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        }
    }
}
