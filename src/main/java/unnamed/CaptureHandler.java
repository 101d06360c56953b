/*
 * Empty interface; implementers have no methods to provide here.
 */
package unnamed;

public interface CaptureHandler {
}
