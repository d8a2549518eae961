/*
 * Shows assets as rows with an icon, a title and an optional subtitle, and opens AssetActivity for
 * the tapped asset. One click listener serves every row: binding stores each row's holder as its
 * view tag, and the listener reads that holder's current adapter position to find the asset.
 * Before the detail opens, the hosting context cancels its requests if it listens for them, and a
 * MoveActivity host starts the detail for a result. The asset list is replaced only through
 * setAssets.
 */
package org.tallario.mobime.views.asset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetsListAdapter extends RecyclerView.Adapter<AssetsListAdapter.RecyclerViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<Asset> assets = new ArrayList<>();


    /**
     * The position is read at tap time rather than bind time, so a listener shared by all rows
     * still finds the right asset after rows move.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RecyclerViewHolder holder = (RecyclerViewHolder) view.getTag();

            int position = holder.getAdapterPosition();
            // A row being removed, or one tapped before the layout pass after a data change, has
            // no position.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            Intent detailIntent = new Intent(context, AssetActivity.class);
            // Only the asset's id is passed in the intent.
            detailIntent.putExtra(AssetActivity.EXTRA_ASSET, assets.get(position).getId());

            if (context instanceof ServiceRequestEvent.RequestListener) {
                ((ServiceRequestEvent.RequestListener) context).onCancelRequests();
            }

            // A MoveActivity host starts the detail with request code ASSET_ACTIVITY_REQUEST to
            // get a result back; any other context just starts it.
            if (context instanceof MoveActivity) {
                ((Activity) context).startActivityForResult(detailIntent, MoveActivity.ASSET_ACTIVITY_REQUEST);
            } else {
                context.startActivity(detailIntent);
            }

        }
    };

    public AssetsListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored as given, without notifying, so callers must notify the adapter for the
     * rows to change.
     */
    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.assets_list_item, parent, false);

        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Any failure while binding is logged to Crashlytics and swallowed, leaving the row with
        // whatever it showed before.
        try {

            Asset asset = assets.get(position);

            Drawable icon = asset.getPreviewIcon(context, false);

            // The icon is cleared when missing, so a recycled row does not keep an earlier asset's
            // icon.
            if (icon != null) {
                holder.icon.setImageDrawable(icon);
            } else {
                holder.icon.setImageDrawable(null);
            }

            holder.itemView.setOnClickListener(clickListener);
            // The tag lets the shared click listener find this row's holder.
            holder.itemView.setTag(holder);

            String title = asset.getListTitle();
            holder.title.setText(title);

            String subtitle = asset.getListSubtitle(context);

            // Visibility is set in both branches because a recycled row may have had its subtitle
            // hidden for an earlier asset.
            if (TextUtils.isEmpty(subtitle)) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(subtitle);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }


    /**
     * @category inner classes
     */

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public SmartTextView title;
        public SmartTextView subtitle;

        /**
         * Views are looked up and given their typeface once per inflated row, so binding only has
         * to set content.
         */
        public RecyclerViewHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.assets_list_item_icon);
            title = (SmartTextView) view.findViewById(R.id.assets_list_item_title);
            title.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            subtitle = (SmartTextView) view.findViewById(R.id.assets_list_item_subtitle);
            subtitle.setTypeface("fonts/Roboto/Roboto-Light.ttf");

        }

    }
}
