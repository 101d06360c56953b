/*
 * Holds only a nested Callback interface, which declares no methods.
 */
package unnamed;

public class ConfigManager {
    public interface Callback {
    }
}
