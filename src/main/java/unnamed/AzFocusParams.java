/*
 * Parses a channel's AZ lens answer with dom4j by walking response/content/chl and copying each
 * child's trimmed text into public fields. On malformed XML it logs the error and still returns
 * the object, with any unset fields left at their defaults.
 */
package unnamed;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's AZ lens parameters (the 4152 answer): {@code <response><content><chl id="{..}"><nodeId>…
 * <irSwitch>1</irSwitch><focusTypeList><item>auto</item>…</focusTypeList><focusType>…<timeInterval>…
 * <timeIntervalList>10,30,60</timeIntervalList></chl></content></response>}. No nodeId: no AZ lens.
 */
public class AzFocusParams {
    public String nodeId;
    /**
     * -1 marks an answer without an irSwitch element.
     */
    public int irSwitch = -1;
    public List<String> focusTypeList = new ArrayList<>();
    public String focusType;
    public String timeInterval;
    public String timeIntervalList;

    public static AzFocusParams parse(String xml) {
        AzFocusParams params = new AzFocusParams();
        try {
            Element chl = DocumentHelper.parseText(xml).getRootElement().element("content").element("chl");
            // elementTextTrim gives null for an absent child, so nodeId stays null when the
            // channel has no AZ lens.
            params.nodeId = chl.elementTextTrim("nodeId");
            String irSwitch = chl.elementTextTrim("irSwitch");
            if (irSwitch != null) {
                params.irSwitch = Integer.parseInt(irSwitch);
            }
            Element focusTypeList = chl.element("focusTypeList");
            if (focusTypeList != null) {
                // Items keep document order; a missing or empty focusTypeList leaves the list
                // empty.
                for (Element item : focusTypeList.elements("item")) {
                    params.focusTypeList.add(item.getTextTrim());
                }
            }
            params.focusType = chl.elementTextTrim("focusType");
            params.timeInterval = chl.elementTextTrim("timeInterval");
            // Kept as the raw comma-separated text, e.g. "10,30,60", not split into numbers.
            params.timeIntervalList = chl.elementTextTrim("timeIntervalList");
        } catch (DocumentException e) {
            // Fields set before the failure keep their values, and the rest keep their defaults.
            AppLogger.warn("AzFocusParams", "bad lens parameters: " + e.getMessage());
        }
        return params;
    }
}
