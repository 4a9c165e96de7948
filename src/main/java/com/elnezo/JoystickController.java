/*
 * Moves an on-screen joystick's handle with one tracked finger and turns the handle's offset into
 * one of eight directions. initResolution must run first, since drawJoystick and the clamping in
 * onTouch use the radius and handle size it derives from the layout's width. onTouch reads the
 * pointer whose id the layout keeps in pointerId and measures its offset from the stored centre.
 * It clamps that offset to the radius, stores it as the handle offset and redraws; a finger
 * lifting or a cancel puts the handle back at the centre. getDirection reads only that stored
 * offset.
 */
package com.elnezo;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// Moves the joystick's handle with the finger and tells the direction it points to.
public final class JoystickController {
	private Context context;
	private VirtualKeyPad.JoystickLayout layout;
	private int buttonRes;
	/**
	 * The centre is compared directly with MotionEvent.getX/getY, so it must be in the same
	 * coordinates as the events passed to onTouch.
	 */
	private int centerX;
	private int centerY;
	private int radius;
	private int handleSize;
	/**
	 * Handle offset from the centre in pixels; after onTouch each axis lies within plus or minus
	 * radius, and (0, 0) means centred.
	 */
	private int handleX;
	private int handleY;
	private ImageView handle;

	// (x, y): the stick's centre in window coordinates
	public JoystickController(Context context, VirtualKeyPad.JoystickLayout layout, int buttonRes, int x, int y) {
		this.context = context;
		this.layout = layout;
		this.buttonRes = buttonRes;
		this.centerX = x;
		this.centerY = y;
	}

	public final void initResolution() {
		// A layout 300 pixels wide gives radius 150 and handleSize 100; the stick is treated as a
		// square of side 2 times radius.
		this.radius = this.layout.getLayoutParams().width / 2;
		this.handleSize = this.layout.getLayoutParams().width / 3;
	}

	public final void initHandlePosition() {
		this.handleX = 0;
		this.handleY = 0;
	}

	public final void drawJoystick() {
		// The handle view is created and added to the layout only on the first draw; later draws
		// just give it new layout params.
		if (this.handle == null) {
			this.handle = new ImageView(this.context);
			this.handle.setImageResource(this.buttonRes);
			this.layout.addView(this.handle);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.handleSize, this.handleSize);
		// The margins put the handle's centre at the layout's centre plus the offset: with radius
		// 150, size 100 and offset 0, leftMargin = 150 + 0 - 50 = 100.
		params.leftMargin = this.radius + this.handleX - this.handleSize / 2;
		params.topMargin = this.radius + this.handleY - this.handleSize / 2;
		this.handle.setLayoutParams(params);
	}

	public final void onTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
			// Lifting or cancelling recentres the handle; ACTION_POINTER_UP is treated the same
			// whichever pointer went up.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				initHandlePosition();
				break;
			default:
				// Relies on the layout's pointerId being one of this event's pointers.
				int index = event.findPointerIndex(this.layout.pointerId);
				float dx = event.getX(index) - this.centerX;
				float dy = event.getY(index) - this.centerY;
				double distance = Math.hypot(dx, dy);
				// Beyond the radius the offset keeps its direction but is scaled to length radius:
				// dx 300, dy 0 with radius 150 becomes (150, 0).
				if (distance > this.radius) {
					dx = (float) (dx * this.radius / distance);
					dy = (float) (dy * this.radius / distance);
				}
				this.handleX = Math.round(dx);
				this.handleY = Math.round(dy);
		}
		drawJoystick();
	}

	// 0 none, 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left, 8 up-left
	public final int getDirection() {
		// Dead zone of a quarter radius: with radius 150, offset (15, -15) has length about 21.2,
		// below 37.5, so it gives 0.
		if (Math.hypot(this.handleX, this.handleY) < this.radius / 4.0)
			return 0;
		// clockwise from up; screen y grows downwards
		double angle = Math.toDegrees(Math.atan2(this.handleX, -this.handleY));
		// atan2(x, -y) gives 0 for up, 90 right, 180 down and -90 left; adding 360 keeps the value
		// positive. Offset (100, -100) gives 45 degrees, 405 / 45 = 9, 9 % 8 + 1 = 2 (up-right);
		// (-100, 0) gives -90, 270 / 45 = 6, so 7 (left).
		return (int) Math.round((angle + 360) / 45) % 8 + 1;
	}
}
