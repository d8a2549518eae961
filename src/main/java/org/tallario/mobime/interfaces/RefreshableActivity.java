package org.tallario.mobime.interfaces;

/**
 * Interface used for activities which are refreshable.
 */
public interface RefreshableActivity {
    /**
     * Called to make the activity reload its data.
     */
    void onRefresh();
}
