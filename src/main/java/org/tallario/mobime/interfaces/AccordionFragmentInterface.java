/*
 * Declares one callback, onRemoveFragment, taking no arguments and returning nothing.
 */
package org.tallario.mobime.interfaces;

public interface AccordionFragmentInterface {
	void onRemoveFragment();
}
