/*
 * Empty interface; it declares no callbacks for implementers.
 */
package unnamed;

public interface PlaybackListener {
}
