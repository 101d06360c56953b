package unnamed;

/** What a pinch on the video asks for. */
public interface TouchListener {
    void onTouchUp();

    /** zoomOut: the fingers move together; isComplete: the pinch ended. */
    void onZoom(boolean zoomOut, boolean isComplete);
}
