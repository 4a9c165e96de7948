/*
 * Carries one input event's position, key code, type and press value, posted to a Handler as
 * message 2 with itself as the payload, at the queue's front or its back.
 */
package com.elnezo;

import android.os.Handler;

final class KeyMessage {
	public int pressed;
	public int keyCode;
	public int xPos;
	public int yPos;
	public int eventType;

	public KeyMessage(int xPos, int yPos, int keyCode, int eventType, int pressed) {
		this.xPos = xPos;
		this.yPos = yPos;
		this.keyCode = keyCode;
		this.eventType = eventType;
		this.pressed = pressed;
	}

	public final void sendFront(Handler handler) {
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(2, this));
	}

	public final void sendDelayed(Handler handler) {
		handler.sendMessageDelayed(handler.obtainMessage(2, this), 0L);
	}
}
