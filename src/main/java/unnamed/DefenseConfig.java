/*
 * Plain data for defense settings: three switches, a sensor input source, and two node lists whose
 * entries carry an id, a node type and attribute values.
 */
package unnamed;

import java.util.List;

/** The defense settings that ServerConnection.buildDefenseXml writes. */
public class DefenseConfig {
    public boolean defenseSwitch;
    public boolean remoteSwitch;
    public boolean sensorSwitch;
    public String inputSourceSensor;
    public List<Node> defenseNodes;
    public List<Node> remoteNodes;

    public static class Node {
        public String id;
        public String nodeType;
        /** Strings. */
        public List<Object> defenseAttrs;
    }
}
