/*
 * Declares a callback that takes a Usage and a no-argument updateLayout callback.
 */
package org.tallario.mobime.interfaces;

import org.tallario.mobime.models.usages.Usage;

public interface UsageDetailFragmentInterface {
    public void updateUsage(Usage usage);
    public void updateLayout();
}
