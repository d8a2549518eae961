/*
 * Lets an implementer register a listener that receives permission results as a request code,
 * permission names and grant codes.
 */
package org.tallario.mobime.interfaces;

public interface OnPermissionResult {

	interface OnPermissionResultListener {
		void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
	}

	void setOnPermissionResultListener(OnPermissionResultListener onPermissionResultListener);
}
