/*
 * Declares one call that takes a boolean for toggling a services sliding panel.
 */
package org.tallario.mobime.interfaces;

public interface ServicesSlidingPanel {
    void toggleServicesSlidingPanel(boolean isToggled);
}
