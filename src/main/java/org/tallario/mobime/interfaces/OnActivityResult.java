/*
 * Lets an implementer register a listener that receives activity results as a request code, a
 * result code and an Intent.
 */
package org.tallario.mobime.interfaces;

import android.content.Intent;

public interface OnActivityResult {

	interface OnActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	void setOnActivityResultListener(OnActivityResultListener onActivityResultListener);
}
