/*
 * Carries either a string-resource id or literal text plus a duration for display as a toast;
 * every instance is sticky, and the static show helpers post one at once.
 */
package org.tallario.mobime.events;

public class ToastEvent extends Event {

	public final static String EVENT_NAME = "EVENT_TOAST";

	/**
	 * messageId stays -1 when the text constructors are used, and message stays null when the id
	 * constructors are used; duration is 1 unless one is given.
	 */
	private Integer messageId = -1;
	private String message;
	private int duration = 1;

	public ToastEvent(Integer messageId) {
		super(EVENT_NAME, true);
		this.messageId = messageId;
	}

	public ToastEvent(Integer messageId, int duration) {
		super(EVENT_NAME, true);
		this.messageId = messageId;
		this.duration = duration;
	}

	public ToastEvent(String message) {
		super(EVENT_NAME, true);
		this.message = message;
	}

	public ToastEvent(String message, int duration) {
		super(EVENT_NAME, true);
		this.message = message;
		this.duration = duration;
	}

	public static void show(String message) {
		new ToastEvent(message).post();
	}

	public static void show(int messageId) {
		new ToastEvent(messageId).post();
	}

	public Integer getMessageId() {
		return messageId;
	}

	public String getMessage() {
		return message;
	}

	public int getDuration() {
		return duration;
	}
}
