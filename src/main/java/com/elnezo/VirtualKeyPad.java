/*
 * Builds an on-screen control pad on a FrameLayout and turns touches into KeyMessage posts to the
 * game's input handler. layoutKeys places some of six keys, or a joystick and two keys, as
 * GameActivity.keyLayoutType chooses, scaled from a 1280-pixel-wide reference, and lists them in
 * keyLayouts. handleTouch hit-tests each touch against those keys and then the joystick, and
 * records the owning pointer id so the matching lift releases it. A key press posts a message
 * ending in 0 and its release one ending in 1. The joystick presses and releases up to two
 * direction keys at once.
 */
package com.elnezo;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bowarcher.man.R;

import java.util.ArrayList;
import java.util.List;

public final class VirtualKeyPad {
	/**
	 * Set by the first layoutKeys call; while true, later calls add nothing, so views are never
	 * attached twice.
	 */
	public boolean built = false;
	private KeyLayout rightKey;
	private KeyLayout leftKey;
	private KeyLayout upKey;
	private KeyLayout downKey;
	private KeyLayout testKey0;
	private KeyLayout testKey1;
	private FrameLayout container;
	/**
	 * Holds the keys of the chosen layout, in the order handleTouch tests them; where keys
	 * overlap, the earlier one wins.
	 */
	public List<VirtualKeyPad.KeyLayout> keyLayouts;
	private JoystickLayout joystick;
	/**
	 * Set only by layout 10; handleTouch ignores the joystick while this is false.
	 */
	public boolean hasJoystick;
	private int screenWidth;
	private int screenHeight;
	private GameActivity.InputHandler inputHandler;
	
	/**
	 * Creates every key and the joystick up front; nothing joins the container until layoutKeys
	 * runs.
	 */
	public VirtualKeyPad(Context c, FrameLayout container, GameActivity.InputHandler handler, DisplayMetrics metrics) {
		this.keyLayouts = new ArrayList<VirtualKeyPad.KeyLayout>();
		
		this.container = container;
		
		this.rightKey = new KeyLayout(c, KeyEvent.KEYCODE_DPAD_RIGHT, R.drawable.key_right);
		this.leftKey = new KeyLayout(c, KeyEvent.KEYCODE_DPAD_LEFT, R.drawable.key_left);
		this.upKey = new KeyLayout(c, KeyEvent.KEYCODE_DPAD_UP, R.drawable.key_up);
		this.downKey = new KeyLayout(c, KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.key_down);
		// The two extra keys reuse the down and up codes, so they send the same keys as downKey
		// and upKey.
		this.testKey0 = new KeyLayout(c, KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.key_test0);
		this.testKey1 = new KeyLayout(c, KeyEvent.KEYCODE_DPAD_UP, R.drawable.key_test1);
		
		this.joystick = new JoystickLayout(c);
		
		// Captured once: layoutKeys scales sizes by screenWidth and places the joystick using
		// screenHeight.
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		
		this.inputHandler = handler;
		this.hasJoystick = false;
	}
	
	/**
	 * One square key, with its background image, a centred label, the key code it sends, and the
	 * id of the pointer holding it, or -1 when free.
	 */
	public class KeyLayout extends FrameLayout 
	{
		private boolean pressed;
		public int keyCode;
		public int backgroundRes;
		public int pointerId;
		public float touchX;
		public float touchY;
		
		public KeyLayout(Context context, int key, int background)
		{
			super(context);
			this.pressed = false;
			this.keyCode = -1;
			this.backgroundRes = -1;
			this.pointerId = -1;
			this.keyCode = key;
			this.backgroundRes = background;
			this.setBackgroundResource(this.backgroundRes);
			// the key's word: the direction it sends
			TextView label = new TextView(context);
			// Any code other than left, right or up is labelled DOWN.
			label.setText(key == KeyEvent.KEYCODE_DPAD_LEFT ? "LEFT" : key == KeyEvent.KEYCODE_DPAD_RIGHT ? "RIGHT"
					: key == KeyEvent.KEYCODE_DPAD_UP ? "UP" : "DOWN");
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.CENTER);
			this.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		/**
		 * Only stores the state; togglePress acts on it.
		 */
		public void setClick(boolean pressed) 
		{
			this.pressed = pressed;
		}
		
		/**
		 * Callers set the flag with setClick first, and the flip at the end of each branch is
		 * overwritten on the next touch.
		 */
		public final void togglePress() 
		{
			// Drives the view's pressed drawable state from the flag.
			this.setPressed(this.pressed);
			if(this.pressed) 
			{
				// A press grows the key by 4 pixels each way and posts a message ending in 0; the
				// matching release shrinks it back, so a press and release leave the size
				// unchanged.
				LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
				params.width += 4;
				params.height += 4;
				this.setLayoutParams(params);
				(new KeyMessage(0, 0, this.keyCode, 1, 0)).sendDelayed(inputHandler);
				this.pressed = false;
			}
			else 
			{
				// A release posts the same key code with 1 as its last value.
				LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
				params.width -= 4;
				params.height -= 4;
				this.setLayoutParams(params);
				(new KeyMessage(0, 0, this.keyCode, 1, 1)).sendDelayed(inputHandler);
				this.pressed = true;
			}
		}
	}
	
	/**
	 * A 300x300 pad whose JoystickController reports one of nine directions; only direction
	 * changes become key messages.
	 */
	public class JoystickLayout extends RelativeLayout{
		private JoystickController stick;
		/**
		 * The last direction reported, 0 when none; releaseDirection reads it to know which keys
		 * are still held.
		 */
		private int direction;
		/**
		 * Id of the pointer driving the pad, -1 when free.
		 */
		public int pointerId;
		public boolean joystickActive;
		private Context context;
		private int backgroundRes;
		private int buttonRes;
		private int upKeyCode;
		private int downKeyCode;
		private int leftKeyCode;
		private int rightKeyCode;
		
		public JoystickLayout(Context context) {
			super(context);
			this.direction = 0;
			this.pointerId = -1;
			this.joystickActive = false;
			this.context = context;
			this.backgroundRes = R.drawable.image_button_bg;
			this.buttonRes = R.drawable.image_button;
			this.upKeyCode = KeyEvent.KEYCODE_DPAD_UP;
			this.downKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
			this.leftKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			this.rightKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		
		/**
		 * Must run before onJoystickTouch, which uses the controller created here; x and y go to
		 * the controller unchanged.
		 */
		public final void initJoystick(int x, int y) {
			this.setBackgroundResource(this.backgroundRes);
			
			this.setLayoutParams(new LayoutParams(300, 300));
			
			this.stick = new JoystickController(this.context, this, this.buttonRes, x, y);
			
			this.stick.initResolution();
			this.stick.initHandlePosition();
			this.stick.drawJoystick();
	
		}
		
		// Directions: 0 none, 1 up, 2 up-right, 3 right, 4 down-right,
		// 5 down, 6 down-left, 7 left, 8 up-left.
		public final boolean onJoystickTouch(MotionEvent motionEvent) {
			// The controller sees the event first, so getDirection reflects this touch.
			this.stick.onTouch(motionEvent);
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Messages go out only on a change, releasing the old keys before pressing the
                    // new ones. For example, moving from 2 to 3 releases up and right, then
                    // presses right again.
                    switch (this.stick.getDirection()) {
                        case 0:
                            if(this.direction != 0) {
                                this.releaseDirection();
                                this.direction = 0;
                            }
                            break;

                        case 1:
                            if(this.direction != 1) {
                                this.releaseDirection();
                                this.direction = 1;
                                (new KeyMessage(0, 0, this.upKeyCode, 1, 0)).sendDelayed(inputHandler);
                            }
                            break;

                        case 2:
                            if(this.direction != 2) {
                                this.releaseDirection();
                                this.direction = 2;
                                (new KeyMessage(0, 0, this.upKeyCode, 1, 0)).sendDelayed(inputHandler);
                                (new KeyMessage(0, 0, this.rightKeyCode, 1, 0)).sendDelayed(inputHandler);
                            }
                            break;

                        case 3:
                            if(this.direction != 3) {
                                this.releaseDirection();
                                this.direction = 3;
                                (new KeyMessage(0, 0, this.rightKeyCode, 1, 0)).sendDelayed(inputHandler);
                            }
                            break;

                        case 4:
                            if(this.direction != 4) {
                                this.releaseDirection();
                                this.direction = 4;
                                (new KeyMessage(0, 0, this.downKeyCode, 1, 0)).sendDelayed(inputHandler);
                                (new KeyMessage(0, 0, this.rightKeyCode, 1, 0)).sendDelayed(inputHandler);
                            }
                            break;

                        case 5:
                            if(this.direction != 5) {
                                this.releaseDirection();
                                this.direction = 5;
                                (new KeyMessage(0, 0, this.downKeyCode, 1, 0)).sendDelayed(inputHandler);
                            }
                            break;

                        case 6:
                            if(this.direction != 6) {
                                this.releaseDirection();
                                this.direction = 6;
                                (new KeyMessage(0, 0, this.downKeyCode, 1, 0)).sendDelayed(inputHandler);
                                (new KeyMessage(0, 0, this.leftKeyCode, 1, 0)).sendDelayed(inputHandler);
                            }
                            break;

                        case 7:
                            if(this.direction != 7) {
                                this.releaseDirection();
                                this.direction = 7;
                                (new KeyMessage(0, 0, this.leftKeyCode, 1, 0)).sendDelayed(inputHandler);
                            }
                            break;

                        case 8:
                            if(this.direction != 8) {
                                this.releaseDirection();
                                this.direction = 8;
                                (new KeyMessage(0, 0, this.upKeyCode, 1, 0)).sendDelayed(inputHandler);
                                (new KeyMessage(0, 0, this.leftKeyCode, 1, 0)).sendDelayed(inputHandler);
                            }
                            break;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting the pointer releases whatever is held and returns to direction 0.
                    this.releaseDirection();
                    this.direction = 0;
                    break;
            }

            return true;
		}
		
		/**
		 * Posts releases for the held keys: one for directions 1, 3, 5 and 7, two for the
		 * diagonals, and none for 0. The caller updates direction afterwards.
		 */
		private void releaseDirection() {
			switch (this.direction) {
                case 1:
                    (new KeyMessage(0, 0, this.upKeyCode, 1, 1)).sendDelayed(inputHandler);
                    break;
                case 5:
                    (new KeyMessage(0, 0, this.downKeyCode, 1, 1)).sendDelayed(inputHandler);
                    break;
                case 7:
                    (new KeyMessage(0, 0, this.leftKeyCode, 1, 1)).sendDelayed(inputHandler);
                    break;
                case 3:
                    (new KeyMessage(0, 0, this.rightKeyCode, 1, 1)).sendDelayed(inputHandler);
                    break;
                case 2:
                    (new KeyMessage(0, 0, this.upKeyCode, 1, 1)).sendDelayed(inputHandler);
                    (new KeyMessage(0, 0, this.rightKeyCode, 1, 1)).sendDelayed(inputHandler);
                    break;
                case 4:
                    (new KeyMessage(0, 0, this.downKeyCode, 1, 1)).sendDelayed(inputHandler);
                    (new KeyMessage(0, 0, this.rightKeyCode, 1, 1)).sendDelayed(inputHandler);
                    break;
                case 6:
                    (new KeyMessage(0, 0, this.downKeyCode, 1, 1)).sendDelayed(inputHandler);
                    (new KeyMessage(0, 0, this.leftKeyCode, 1, 1)).sendDelayed(inputHandler);
                    break;
                case 8:
                    (new KeyMessage(0, 0, this.upKeyCode, 1, 1)).sendDelayed(inputHandler);
                    (new KeyMessage(0, 0, this.leftKeyCode, 1, 1)).sendDelayed(inputHandler);
            }
			
		}
	}
	
	/**
	 * Attaches the keys for GameActivity.keyLayoutType once, anchored to the bottom corners. A
	 * type outside 0 to 10 adds nothing but still marks the pad as built.
	 */
	public final void layoutKeys()
	{
		if(!this.built) 
		{
			// Only this layout's keys are hit-tested.
			this.keyLayouts.clear();
			// The multiply comes before the integer divide, so results truncate; for example,
			// width 1080 and keySize 100 give 108000 / 1280 = 84.
			int unit = screenWidth * GameActivity.keySize /1280;
			int altUnit = screenWidth * GameActivity.altKeySize /1280;
			int offset = screenWidth * GameActivity.keyMargin/1280;
			switch (GameActivity.keyLayoutType) {
		// Layouts 0 to 2 form a cross on the left: left and right in the middle row, up above and
		// down below, each one unit from the others. They differ only on the right side.
		case 0: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, unit + offset));
			this.keyLayouts.add(this.leftKey);
			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					unit * 2 + offset, unit + offset));
			this.keyLayouts.add(this.rightKey);
			this.container.addView(this.upKey, createLeftParams(unit, unit,
					unit + offset, unit * 2 + offset));
			this.keyLayouts.add(this.upKey);
			this.container.addView(this.downKey, createLeftParams(unit, unit,
					unit + offset, offset));
			this.keyLayouts.add(this.downKey);

			// testKey0 stacks above testKey1 in the bottom-right corner.
			this.container.addView(this.testKey0, createRightParams(unit, unit,
					offset, offset * 2 + unit));
			this.keyLayouts.add(this.testKey0);
			this.container.addView(this.testKey1, createRightParams(unit, unit,
					offset, offset));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		case 1: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, unit + offset));
			this.keyLayouts.add(this.leftKey);
			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					unit * 2 + offset, unit + offset));
			this.keyLayouts.add(this.rightKey);
			this.container.addView(this.upKey, createLeftParams(unit, unit,
					unit + offset, unit * 2 + offset));
			this.keyLayouts.add(this.upKey);
			this.container.addView(this.downKey, createLeftParams(unit, unit,
					unit + offset, offset));
			this.keyLayouts.add(this.downKey);

			// Here testKey0 sits beside testKey1, to its left.
			this.container.addView(this.testKey0, createRightParams(unit, unit,
					offset * 2 + unit, offset));
			this.keyLayouts.add(this.testKey0);
			this.container.addView(this.testKey1, createRightParams(unit, unit,
					offset, offset));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		case 2: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, unit + offset));

			this.keyLayouts.add(this.leftKey);
			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					unit * 2 + offset, unit + offset));

			this.keyLayouts.add(this.rightKey);
			this.container.addView(this.upKey, createLeftParams(unit, unit,
					unit + offset, unit * 2 + offset));
			this.keyLayouts.add(this.upKey);
			this.container.addView(this.downKey, createLeftParams(unit, unit,
					unit + offset, offset));
			this.keyLayouts.add(this.downKey);

			// Only testKey1 on the right, sized by altKeySize instead of keySize.
			this.container.addView(this.testKey1, createRightParams(altUnit,
					altUnit, offset, offset));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		// Layouts 3 and 4 keep only left and right, half a unit apart on the bottom row; layout 3
		// sets the right keys side by side and layout 4 stacks them.
		case 3: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, offset));
			this.keyLayouts.add(this.leftKey);

			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					unit + unit / 2 + offset, offset));
			this.keyLayouts.add(this.rightKey);

			this.container.addView(this.testKey0, createRightParams(unit, unit,
					unit + offset * 2, offset));
			this.keyLayouts.add(this.testKey0);
			this.container.addView(this.testKey1, createRightParams(unit, unit,
					offset, offset));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		case 4: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, offset));
			this.keyLayouts.add(this.leftKey);

			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					unit + unit / 2 + offset, offset));
			this.keyLayouts.add(this.rightKey);

			this.container.addView(this.testKey0, createRightParams(unit, unit,
					offset, offset * 2 + unit));
			this.keyLayouts.add(this.testKey0);
			this.container.addView(this.testKey1, createRightParams(unit, unit,
					offset, offset));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		// Layouts 5 to 7 lift the bottom keys to a margin of offset*2. Layout 5 puts testKey0 on
		// the left, directly above the left key and shifted half a unit right.
		case 5: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, offset * 2));
			this.keyLayouts.add(this.leftKey);
			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					offset * 2 + unit, offset * 2));
			this.keyLayouts.add(this.rightKey);

			this.container.addView(this.testKey0, createLeftParams(unit, unit,
					unit / 2 + offset, offset * 2 + unit));
			this.keyLayouts.add(this.testKey0);
			this.container.addView(this.testKey1, createRightParams(unit, unit,
					offset, offset * 2));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		// Layouts 6 and 7 place the same keys: left and right at bottom left, and one testKey0 one
		// unit plus offset in from the right edge.
		case 6: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, offset * 2));
			this.keyLayouts.add(this.leftKey);
			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					offset * 2 + unit, offset * 2));
			this.keyLayouts.add(this.rightKey);
			this.container.addView(this.testKey0, createRightParams(unit, unit,
					unit + offset, offset * 2));
			this.keyLayouts.add(this.testKey0);
			break;
		}
		case 7: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, offset * 2));
			this.keyLayouts.add(this.leftKey);
			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					offset * 2 + unit, offset * 2));
			this.keyLayouts.add(this.rightKey);
			this.container.addView(this.testKey0, createRightParams(unit, unit,
					unit + offset, offset * 2));
			this.keyLayouts.add(this.testKey0);
			break;
		}
		// Layout 8 stacks right below left on the left side. It puts upKey on the right, beside
		// the two stacked extra keys.
		case 8: {
			this.container.addView(this.leftKey, createLeftParams(unit, unit,
					offset, offset * 2 + unit));
			this.keyLayouts.add(this.leftKey);
			this.container.addView(this.rightKey, createLeftParams(unit, unit,
					offset, offset));
			this.keyLayouts.add(this.rightKey);
			this.container.addView(this.upKey, createRightParams(unit, unit,
					offset * 2 + unit, offset));
			this.keyLayouts.add(this.upKey);

			this.container.addView(this.testKey0, createRightParams(unit,
					unit, offset, 2 * offset + unit));
			this.keyLayouts.add(this.testKey0);
			this.container.addView(this.testKey1, createRightParams(unit,
					unit, offset, offset));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		// Layout 9 has no direction keys: testKey0 on the left and testKey1 on the right.
		case 9: {
			this.container.addView(this.testKey0, createLeftParams(unit, unit,
					offset, offset * 2 + unit));
			this.keyLayouts.add(this.testKey0);
			this.container.addView(this.testKey1, createRightParams(unit,
					unit, offset, offset));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		case 10: {
			this.hasJoystick = true;
			// When the container spans the screen, x and y are the centre of the 300-pixel pad
			// with margins offset. For example, offset 20 on a 720-pixel-high screen gives x 170
			// and y 550.
			int x = offset + 150;
			int y = this.screenHeight - x;
			this.joystick.initJoystick(x, y);
			// The joystick stays a fixed 300 pixels, unlike the scaled keys, and is not listed in
			// keyLayouts; handleTouch tests it separately.
			this.container.addView(this.joystick, createLeftParams(300, 300, offset, offset));

			this.container.addView(this.testKey0, createRightParams(unit, unit,
					offset, unit + 2 * offset));
			this.keyLayouts.add(this.testKey0);
			this.container.addView(this.testKey1, createRightParams(unit, unit,
					offset, offset));
			this.keyLayouts.add(this.testKey1);
			break;
		}
		}
			this.built = true;
		}
	}
	
	/**
	 * Sizes a view and pins it to the bottom-left corner with margins from those edges;
	 * createRightParams mirrors this for the bottom-right.
	 */
	private static FrameLayout.LayoutParams createLeftParams(int width, int height, int marginLeft, int marginBottom)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = marginLeft;
		params.bottomMargin = marginBottom;
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		return params;
	}
	
	private static FrameLayout.LayoutParams createRightParams(int width, int height, int marginRight, int marginBottom)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.rightMargin = marginRight;
		params.bottomMargin = marginBottom;
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		return params;
	}
	
	/**
	 * Returns true only when a key handled the event; joystick touches leave it false.
	 */
	public final boolean handleTouch(MotionEvent motionEvent)
	{
		boolean touched = false;
		
		int x;
		int y;
		// The shift gives the index of the pointer this action concerns, which is 0 for plain
		// DOWN, UP and MOVE.
		int pointer = motionEvent.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		
		if(pointer < motionEvent.getPointerCount()) {
			int id = motionEvent.getPointerId(pointer);
			// A handled key ends the whole switch, so the joystick is not checked as well.
			touchSwitch:
			switch(motionEvent.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					x = (int)motionEvent.getX(pointer);
					y = (int)motionEvent.getY(pointer);
					
					for(int i = 0; i < this.keyLayouts.size(); ++i)
					{
						KeyLayout key = this.keyLayouts.get(i);
						// Bounds are strict and use the container's coordinates, so a touch
						// exactly on an edge misses.
						if(x > key.getLeft() && x < key.getRight() && y > key.getTop() && y < key.getBottom()) 
						{
							key.setClick(true);
							key.touchX = x;
							key.touchY = y;
							key.pointerId = id;
							key.togglePress();
							touched = true;
							break touchSwitch;
						}
					}
					
					// Only a free joystick can be claimed, so a second finger cannot take it over.
					if(this.hasJoystick && !this.joystick.joystickActive && x > this.joystick.getLeft() && x < this.joystick.getRight() && y > this.joystick.getTop() && y < this.joystick.getBottom()) 
					{
						this.joystick.pointerId = id;
						this.joystick.joystickActive = true;
						this.joystick.onJoystickTouch(motionEvent);
					}
					
					break;
				case MotionEvent.ACTION_UP:
					// ACTION_UP releases the first key in list order that still has an owner.
					for(int i = 0; i < this.keyLayouts.size(); ++i)
					{
						KeyLayout key = this.keyLayouts.get(i);
						if(key.pointerId != -1) {
							key.setClick(false);
							key.togglePress();
							key.pointerId = -1;
							touched = true;
							break touchSwitch;
						}
					}
					
					// For ACTION_UP the pointer index is 0, so id is that of the lifting pointer.
					if(this.hasJoystick && this.joystick.pointerId == id)
					{
						this.joystick.pointerId = -1;
						this.joystick.joystickActive = false;
						this.joystick.onJoystickTouch(motionEvent);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// MOVE events carry every pointer, so the joystick's pointer is looked up. A
					// missing id gives -1, which is clamped to 0 and then rejected by the id check
					// below.
					pointer = Math.max(motionEvent.findPointerIndex(this.joystick.pointerId), 0);
					x = (int)motionEvent.getX(pointer);
					y = (int)motionEvent.getY(pointer);
					// A move outside the pad is ignored, so the last direction stays held until
					// the pointer returns or lifts.
					if(this.hasJoystick && this.joystick.pointerId == motionEvent.getPointerId(pointer) &&  x > this.joystick.getLeft() && x < this.joystick.getRight() && y > this.joystick.getTop() && y < this.joystick.getBottom()) {
						this.joystick.onJoystickTouch(motionEvent);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					
					// Only the key held by the lifting pointer is released, so other fingers keep
					// their keys.
					for(int i = 0; i < this.keyLayouts.size(); ++i)
					{
						KeyLayout key = this.keyLayouts.get(i);
						if(key.pointerId == id) {
							key.setClick(false);
							key.togglePress();
							key.pointerId = -1;
							touched = true;
							break touchSwitch;
						}
					}
					if(this.hasJoystick && this.joystick.pointerId == id) {
						this.joystick.pointerId = -1;
						this.joystick.joystickActive = false;
						this.joystick.onJoystickTouch(motionEvent);
					}
				}

		}
		return touched;
	}
}
