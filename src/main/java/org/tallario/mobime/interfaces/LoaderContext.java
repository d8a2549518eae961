/*
 * Exposes a Loader; Action.executeAction sets its text and turns it on when it is not null.
 */
package org.tallario.mobime.interfaces;

import org.tallario.mobime.views.loader.Loader;

public interface LoaderContext {
    public Loader getLoader();
}
