/*
 * Counts available against total plugs of one plug type. The icon and title are found at runtime
 * by building resource names from the type string, which is why a Context is stored. A missing
 * resource falls back to a generic schuko icon or plug title.
 */
package org.tallario.mobime.models.metrics;

import android.content.Context;
import android.os.Parcelable;

import org.tallario.mobime.R;

/**
 * Model representing a PlugHighLight
 */

public class PlugHighLight extends ContableMetric implements Parcelable {

    Context context;
    String plugType;

    public PlugHighLight(int available, int total, String plugType, Context context) {
        super(available, total);
        this.context = context;
        this.plugType = plugType;
    }

    @Override
    public int getIconResource() {
        // getIdentifier returns 0 when no drawable has that name. For example, plugType "type2"
        // looks up metrics_plug_type2_ended.
        int resource = context.getResources().getIdentifier("metrics_plug_" +
                plugType + "_ended", "drawable", context.getPackageName());
        return resource == 0 ? R.drawable.metrics_schuko_ended : resource;
    }

    @Override
    public int getTitleResource() {
        int resource = context.getResources().getIdentifier("asset_detail_plug_type_" +
                plugType, "string", context.getPackageName());
        return resource == 0 ? R.string.asset_plug : resource;
    }

}
