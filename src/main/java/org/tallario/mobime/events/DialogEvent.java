/*
 * Describes a two-button dialog as an event: the title, message, button labels and button click
 * listeners are set through chained with-methods that each return the same instance, and are read
 * back through the getters. The caller picks stickiness in the constructor, and the event is
 * posted through Event.post under EVENT_DIALOG.
 */
package org.tallario.mobime.events;

import android.content.DialogInterface;

public class DialogEvent extends Event {

	public final static String EVENT_NAME = "EVENT_DIALOG";

	/**
	 * The four int fields stay 0 until their with-method is called, so 0 means the value was never
	 * set or was set to 0.
	 */
	private int title = 0;
	private int message = 0;
	private int positiveText = 0;
	private int negativeText = 0;
	/**
	 * Listeners are null unless set, and the getters return them as stored.
	 */
	private DialogInterface.OnClickListener positiveOnClickListener;
	private DialogInterface.OnClickListener negativeOnClickListener;

	public DialogEvent(boolean sticky) {
		super(EVENT_NAME, sticky);
	}

	public int getTitle() {
		return title;
	}

	public DialogEvent withTitle(int title) {
		this.title = title;
		return this;
	}

	public int getMessage() {
		return message;
	}

	public DialogEvent withMessage(int message) {
		this.message = message;
		return this;
	}

	public int getPositiveText() {
		return positiveText;
	}

	public DialogEvent withPositiveText(int positiveText) {
		this.positiveText = positiveText;
		return this;
	}

	public int getNegativeText() {
		return negativeText;
	}

	public DialogEvent withNegativeText(int negativeText) {
		this.negativeText = negativeText;
		return this;
	}

	public DialogInterface.OnClickListener getPositiveOnClickListener() {
		return positiveOnClickListener;
	}

	public DialogEvent withPositiveOnClickListener(
			DialogInterface.OnClickListener positiveOnClickListener) {
		this.positiveOnClickListener = positiveOnClickListener;
		return this;
	}

	public DialogInterface.OnClickListener getNegativeOnClickListener() {
		return negativeOnClickListener;
	}

	public DialogEvent withNegativeOnClickListener(
			DialogInterface.OnClickListener negativeOnClickListener) {
		this.negativeOnClickListener = negativeOnClickListener;
		return this;
	}
}
