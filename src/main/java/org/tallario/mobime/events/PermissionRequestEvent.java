/*
 * Carries a request id and a permission list for whatever handles permission prompts, and offers a
 * static check for whether permissions are already granted.
 */
package org.tallario.mobime.events;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.droidparts.bus.EventBus;

public class PermissionRequestEvent extends Event {

	public static final String EVENT_NAME = "EVENT_PERMISSION_REQUEST";

	private int mRequestId;
	private String[] mPermissions;

	public PermissionRequestEvent(int requesId, String[] permissions) {
		super(EVENT_NAME, true);
		this.mRequestId = requesId;
		this.mPermissions = permissions;
	}

	public static void post(int requesId, String[] permissions) {
		EventBus.postEvent(EVENT_NAME, new PermissionRequestEvent(requesId, permissions));
	}

	public int getRequestId() {
		return mRequestId;
	}

	public String[] getPermissions() {
		return mPermissions;
	}

	/**
	 * Returns true without checking below Android M, or when context or permissions is null;
	 * otherwise it stops at the first permission not granted, so camera granted and location
	 * denied gives false, and an empty array gives true.
	 */
	public static boolean hasPermissions(Context context,
			String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
				&& permissions != null) {
			for (String permission : permissions) {
				if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
}
