/*
 * Empty interface with no methods declared for implementers.
 */
package unnamed;

public interface ServerNotifier {
}
