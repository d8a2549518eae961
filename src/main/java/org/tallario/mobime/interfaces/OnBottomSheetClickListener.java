/*
 * Declares calls that expand, collapse or hide a bottom sheet, and one that reads its state as an
 * int.
 */
package org.tallario.mobime.interfaces;

public interface OnBottomSheetClickListener {
    void bottomSheetExpand();
    void bottomSheetCollapse();
    void bottomSheetHide();
    int getBottomSheetState();
}
