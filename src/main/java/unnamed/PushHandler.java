/*
 * Empty interface; implementers have nothing to provide here.
 */
package unnamed;

public interface PushHandler {
}
