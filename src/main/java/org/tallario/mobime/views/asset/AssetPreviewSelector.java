/*
 * A fixed-size tile standing for one asset or a group of assets, showing the first asset's preview
 * icon, a count for groups and a selection arrow. Either constructor inflates and binds the layout
 * before filling it, since the fill methods write to the bound views. The selected flag is kept in
 * this class and drives the arrow's visibility and the count's color. getAssets lets others read
 * which assets the tile holds.
 */
package org.tallario.mobime.views.asset;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetPreviewSelector extends RelativeLayout {

    @BindView(R.id.textview_number_assets)
    SmartTextView textviewNumberAssets;

    @BindView(R.id.imageview_asset_icon)
    ImageView imageviewAssetIcon;
    private boolean selected = false;

    private Context mContext;

    private List<Asset> assets;

    @BindView(R.id.imageview_selected_arrow)
    ImageView selectedArrow;

    public AssetPreviewSelector(Context context, ArrayList<Asset> assets) {
        super(context);

        mContext = context;

        setContentParams();
        setMultipleAssets(assets);
    }

    public AssetPreviewSelector(Context context, Asset asset) {
        super(context);

        mContext = context;

        setContentParams();
        setSingleAsset(asset);
    }

    /**
     * Must run before any setter, because the bound fields stay null until ButterKnife.bind fills
     * them.
     */
    private void setContentParams() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.asset_preview_selector, this, true);
        int width = getResources().getDimensionPixelOffset(R.dimen.asset_preview_selector_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.asset_preview_selector_height);
        LayoutParams params = new LayoutParams(width, height);

        setLayoutParams(params);

        ButterKnife.bind(this, this);

        textviewNumberAssets.setTypeface("fonts/Roboto/Roboto-Bold.ttf");
    }

    /**
     * A null list clears the stored assets but leaves the shown count and icon as they were. A
     * list of three shows "3", while an empty list shows no count and keeps the current icon.
     */
    public void setMultipleAssets(List<Asset> assets) {

        this.assets = assets;

        if (assets != null) {
            textviewNumberAssets.setText((assets.size() > 0) ? assets.size() + "" : "");
            setIcon();

        }
    }

    /**
     * A single asset never shows a count. A null asset is still stored as the only entry, and
     * setIcon then skips it.
     */
    public void setSingleAsset(Asset asset) {
        assets = new ArrayList<>();
        assets.add(asset);
        textviewNumberAssets.setText("");
        setIcon();
    }

    public List<Asset> getAssets() {
        return assets;
    }

    /**
     * The flag is stored here and not passed to the superclass, so isSelected below reads this
     * field. The icon is reloaded after each change.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        if (selected) {
            selectedArrow.setVisibility(View.VISIBLE);
            textviewNumberAssets.setTextColor(Utils.getColor(mContext, R.color.asset_preview_selected));
        } else {
            selectedArrow.setVisibility(View.GONE);
            textviewNumberAssets.setTextColor(Utils.getColor(mContext, R.color.asset_preview_unselected));
        }

        setIcon();
    }

    /**
     * Only the first asset's icon is shown. If that asset has no preview icon, the image view
     * keeps whatever drawable it had.
     */
    private void setIcon() {
        if(assets != null && assets.size() > 0) {
            Asset asset = assets.get(0);
            if (asset != null) {
                Drawable previewIcon = asset.getPreviewIcon(mContext, false);
                if (previewIcon != null)
                    imageviewAssetIcon.setImageDrawable(previewIcon);
            }
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
