/*
 * Turns raw touch events from a view into listener callbacks for one-finger drags, two-finger
 * moves with their pinch distance, and taps. onTouch dispatches on the masked action. The down and
 * up handlers reset the stored pointer positions and pinch distance. onTouchMove computes deltas
 * against those stored positions and then overwrites them. Between calls the class keeps the last
 * primary and secondary positions (-1 marks no second finger), the last pinch distance, the down
 * position and a tap flag that is cleared for good once the finger strays too far.
 */
package at.sfk.android.pocket.planets.toolkit;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.opengl.math.Point;

/**
 * Control input on the GLSurfaceView. Encapsulates touch operation handling.
 */
public class InputController implements View.OnTouchListener {
    private static final String LOG_CLASS = "InputController::";
    private static final String LOG_ON_ADDITIONAL_TOUCH_DOWN = LOG_CLASS + "onAdditionalTouchDown";
    private static final String LOG_ON_ADDITIONAL_TOUCH_UP = LOG_CLASS + "onAdditionalTouchUp";
    private static final String LOG_ON_TOUCH = LOG_CLASS + "onTouch - unhandled touch operation ";
    private static final String LOG_ON_TOUCH_DOWN = LOG_CLASS + "onTouchDown";
    private static final String LOG_ON_TOUCH_MOVE = LOG_CLASS + "onTouchMove";
    private static final String LOG_ON_TOUCH_MOVE_BUG = LOG_CLASS + "onTouchMove - multitouch bug (Nexus One, HTC ???)";
    private static final String LOG_ON_TOUCH_UP = LOG_CLASS + "onTouchUp";

    private static final boolean logClass = false;

    /**
     * Decides if the input is enabled
     */
    public static boolean enabled = false;

    /**
     * Interfaces up translated events.
     */
    public static interface Listener {
        public void onAdditionalTouchDown(float x, float y);

        public void onAdditionalTouchUp(float x, float y);

        public void onTouchDown(float x, float y);

        public void onTouchMove(float x, float y, float dx, float dy);

        public void onMultiTouchMove(float x0, float y0, float dx0, float dy0, float x1, float y1, float dx1, float dy1, float v, float dv);

        public void onTouchTip(float x, float y);

        public void onTouchUp(float x, float y);
    }

    // global listener
    private Listener listener = null;

    // stores last touches
    private Point lastTouch0 = null;
    /**
     * Holds -1 in both coordinates whenever no second finger was seen on the last event;
     * onTouchMove and touchInRange read x == -1 as single touch.
     */
    private Point lastTouch1 = null;

    // distance between the two touches, 0 if only one finger is on the display, -1 after a reset
    private float lastV = 0;

    // last down position
    private Point lastDown = null;
    /**
     * Set on primary down and only ever cleared afterwards, by isTouchTipInRange or
     * preventTouchTip, so a tap cannot come back once the finger has left the tap radius.
     */
    private boolean touchTipInProgress = false;

    public InputController() {
        this.lastDown = new Point();
        this.lastTouch0 = new Point();
        this.lastTouch1 = new Point();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Zoom with two fingers on GLSurfaceView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a listener or with input disabled, events are ignored but still throttled below;
        // this check is also why onTouchMove may call the listener without a null test.
        if ((listener != null) && (enabled)) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    /* primary touch down */
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    /* secondary touch down */
                    onAdditionalTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    /* primary touch up */
                    onTouchUp(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    /* secondary touch up */
                    onAdditionalTouchUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    /* movement */
                    onTouchMove(event);
                    break;
            }
        }

        // throttle the touch event rate
        SolarSystem.sleep(Settings.delay.sleepInputEvent);

        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // receives it.
        return false;
    }

    private void onTouchDown(MotionEvent event) {
        this.lastDown.x = event.getX();
        this.lastDown.y = event.getY();
        this.lastTouch0.x = this.lastDown.x;
        this.lastTouch0.y = this.lastDown.y;
        // Clearing the second pointer makes the first move after a down count as single touch.
        this.lastTouch1.x = -1;
        this.lastTouch1.y = -1;
        lastV = -1;

        touchTipInProgress = true;

        if (listener != null) {
            listener.onTouchDown(lastTouch0.x, lastTouch0.y);
        }
    }

    private void onAdditionalTouchDown(MotionEvent event) {
        // The action value carries the index of the pointer that changed in its upper bits;
        // masking and shifting extracts it so the right finger's coordinates are read.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        lastV = -1;

        if (listener != null) {
            listener.onAdditionalTouchDown(x, y);
        }
    }

    private void onTouchUp(MotionEvent event) {
        lastTouch0.x = event.getX();
        lastTouch0.y = event.getY();
        // Cleared before the tap check so a second finger that was lifted earlier does not make
        // touchInRange fail here.
        this.lastTouch1.x = -1;
        this.lastTouch1.y = -1;

        lastV = -1;

        if (listener != null) {
            listener.onTouchUp(lastTouch0.x, lastTouch0.y);

            // The tap is reported at the down position, not the release position, and after
            // onTouchUp.
            if (this.isTouchTipInRange()) {
                listener.onTouchTip(lastDown.x, lastDown.y);
            }
        }
    }

    private void onAdditionalTouchUp(MotionEvent event) {
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        if (listener != null) {
            listener.onAdditionalTouchUp(x, y);
        }
    }

    private void onTouchMove(MotionEvent event) {
        // Taken from the stored state of the previous event, while the next line reads the current
        // event; when they differ the finger count just changed.
        boolean hasMultipleTouches = lastTouch1.x != -1;
        boolean mayHaveMultipleTouches = event.getPointerCount() > 1;

        // distance between the touches
        float v = 0;

        // deviations
        float dx0 = event.getX(0) - lastTouch0.x;
        float dy0 = event.getY(0) - lastTouch0.y;

        float dx1 = 0;
        if (mayHaveMultipleTouches) {
            dx1 = event.getX(1) - lastTouch1.x;
        }

        float dy1 = 0;
        if (mayHaveMultipleTouches) {
            dy1 = event.getY(1) - lastTouch1.y;
        }

        // set new coords
        lastTouch0.x = event.getX(0);
        lastTouch0.y = event.getY(0);
        lastTouch1.x = (mayHaveMultipleTouches ? event.getX(1) : -1);
        lastTouch1.y = (mayHaveMultipleTouches ? event.getY(1) : -1);

        // calculate distance between the touches
        if (mayHaveMultipleTouches) {
            float dx = lastTouch0.x - lastTouch1.x;
            float dy = lastTouch0.y - lastTouch1.y;
            v = FloatMath.sqrt(dx * dx + dy * dy);
        }

        if (lastV == -1) {
            // no previous distance after a reset
            lastV = v;
        }

        // skip the update when switching between single and multi touch (wrong calculation of dx0, dy0)
        // and while we are still in touch tip range
        if ((hasMultipleTouches == mayHaveMultipleTouches) && !isTouchTipInRange()) {
            if (mayHaveMultipleTouches) {
                // Drops jumps in pinch distance of half the current distance or more: with v 200
                // and lastV 150, 50 < 100 passes with dv 50, but with v 100 and lastV 40, 60 is
                // not below 50, so the move is skipped while lastV still becomes 100.
                if (Math.abs(v - lastV) < (v / 2)) {
                    listener.onMultiTouchMove(lastTouch0.x, lastTouch0.y, dx0, dy0, lastTouch1.x, lastTouch1.y, dx1, dy1, v, v - lastV);
                }
            } else {
                listener.onTouchMove(lastTouch0.x, lastTouch0.y, dx0, dy0);
            }
        }

        // Updated even for skipped events, so the next move measures its distance change from this
        // event.
        lastV = v;
    }

    /**
     * If the touch is not done in a defined range (25 Pixel), it doesn't count.
     *
     * @return true if touch is in range.
     */
    private boolean isTouchTipInRange() {
        // Once false, touchInRange is no longer consulted, so moving back near the down point does
        // not revive the tap.
        if (touchTipInProgress) {
            touchTipInProgress = this.touchInRange();
        }

        return touchTipInProgress;
    }

    public boolean touchInRange() {
        final float dx = Math.abs(lastTouch0.x - this.lastDown.x);
        final float dy = Math.abs(lastTouch0.y - this.lastDown.y);
        // Any second finger also rules out a tap, because lastTouch1.x is -1 only in single touch.
        if ((FloatMath.sqrt(dx * dx + dy * dy) < Settings.input.touch.touchDistance) && (this.lastTouch1.x == -1)) {
            return true;
        }

        return false;
    }

    public Point getLastDownPosition() {
        // Hands out the stored Point itself, so changes made by the caller alter the reference
        // used for the tap test.
        return this.lastDown;
    }

    public void preventTouchTip() {
        // Lets a caller cancel a pending tap, so the next primary up only reports onTouchUp.
        this.touchTipInProgress = false;
    }
}
