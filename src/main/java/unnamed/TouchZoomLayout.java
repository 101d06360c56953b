/*
 * Touches go from the view's OnTouchListener into the ScaleGestureDetector, whose begin, scale and
 * end callbacks reset and track the pinch direction and report it to the listener. build() must
 * run before the first enabled touch, because onTouch feeds the detector that build() creates.
 * enabled starts false, so enable() is also needed; until then touches return false and never
 * reach the detector. directionKnown and zoomOut are shared between the scale callbacks of a
 * single pinch.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Turns pinches on a view into zoom calls while enabled: onZoom(zoomOut, false) when the direction is first
 * known or changes, onZoom(zoomOut, true) at the pinch's end, onTouchUp() when the last finger lifts.
 */
public class TouchZoomLayout implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    public Context context;
    public View view;
    public TouchListener listener;
    public ScaleGestureDetector detector;
    public boolean enabled;
    /** Whether this pinch's direction is known yet, and which it is. */
    public boolean directionKnown;
    public boolean zoomOut;

    public TouchZoomLayout(Context context, View view, TouchListener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    public TouchZoomLayout build() {
        detector = new ScaleGestureDetector(context, this);
        if (view != null) {
            attachTo(view);
        }
        return this;
    }

    public void attachTo(View view) {
        this.view = view;
        view.setOnTouchListener(this);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        // The detector gets the event before the ACTION_UP check, so any end callback it fires for
        // this event, with its onZoom(..., true), comes before onTouchUp.
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onTouchUp();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        directionKnown = false;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A factor of exactly 1 has no direction; otherwise only a pinch's first direction or a
        // reversal is reported. For example, factors 1.05, 1.10 and 0.97 give onZoom(false,
        // false), then nothing, then onZoom(true, false).
        if (factor != 1f && (!directionKnown || (factor < 1f) != zoomOut)) {
            directionKnown = true;
            zoomOut = factor < 1f;
            listener.onZoom(zoomOut, false);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // If every factor in the pinch was exactly 1, zoomOut still holds the last pinch's
        // direction (false before any pinch), and that value is sent.
        listener.onZoom(zoomOut, true);
    }
}
