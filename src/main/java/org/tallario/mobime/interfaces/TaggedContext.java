/*
 * Exposes a String tag; Action.executeAction copies a non-empty tag onto its Request.
 */
package org.tallario.mobime.interfaces;

public interface TaggedContext {
    public String getTag();
}
