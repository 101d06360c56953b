/*
 * Holds a channel's video parameters and fills them from device XML by reflection. Each child
 * element's name is looked up as a public field, and a default attribute or a defaults element
 * fills the matching default-prefixed field. parseFromXml and parseFromLegacyXml share
 * channelElement, which parses the document and records the chl id. Both pass every value through
 * set, which converts it by field type and logs, rather than fails, on unknown names or bad
 * numbers.
 */
package unnamed;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel's video parameters. The XML element of each value is named after its field, in the device's
 * answers and in the items sent back: {@code <brightness>50</brightness>}. Ints are -1 and strings null
 * when the device does not give the value.
 */
public class LensParams {
    /**
     * The chl id attribute with braces removed, e.g. "{ABC-1}" becomes "ABC-1"; null when absent.
     */
    public String channelId;
    public int brightness = -1;
    public int contrast = -1;
    public int hue = -1;
    public int saturation = -1;
    public int mirror = -1;
    public int flip = -1;
    public int shift = -1;
    public int shiftLevel = -1;
    public int wdr = -1;
    public int wdrLevel = -1;
    public int denoise = -1;
    public int sharpen = -1;
    public int sharpenLevel = -1;
    public String blcMode;
    public String blcLevel;
    public String blcSetting;
    public String balanceMode;
    /**
     * Filled from item children only, and stays null when the answer has no balanceModeList.
     */
    public List<String> balanceModeList;
    public int balanceX = -1;
    public int balanceY = -1;
    public String irMode;
    public int irOnLightLevel = -1;
    public int irOffLightLevel = -1;

    /**
     * Defaults copy the value names with a "default" prefix and a capitalised first letter, as
     * defaultName builds them. blcMode and balanceModeList have no default field, so their
     * defaults are logged and dropped.
     */
    public int defaultBrightness = -1;
    public int defaultContrast = -1;
    public int defaultHue = -1;
    public int defaultSaturation = -1;
    public int defaultMirror = -1;
    public int defaultFlip = -1;
    public int defaultShift = -1;
    public int defaultShiftLevel = -1;
    public int defaultWdr = -1;
    public int defaultWdrLevel = -1;
    public int defaultDenoise = -1;
    public int defaultSharpen = -1;
    public int defaultSharpenLevel = -1;
    public String defaultBlcLevel;
    public String defaultBlcSetting;
    public String defaultBalanceMode;
    public int defaultBalanceX = -1;
    public int defaultBalanceY = -1;
    public String defaultIrMode;
    public int defaultIrOnLightLevel = -1;
    public int defaultIrOffLightLevel = -1;

    /** One item of an edit request: the value's element. */
    public static String element(String name, Object value) {
        // For example, element("hue", 50) gives "<hue>50</hue>"; the value goes in through string
        // concatenation.
        return "<" + name + ">" + value + "</" + name + ">";
    }

    /**
     * Device type 7: {@code <response><content><chl id="{..}"><brightness default="50">40</brightness>…}, each
     * default in the element's default attribute.
     */
    public static LensParams parseFromXml(String xml) {
        LensParams params = new LensParams();
        Element chl = channelElement(xml, params);
        if (chl != null) {
            // Every direct child of chl is tried, and set logs and skips those with no matching
            // field.
            for (Element value : chl.elements()) {
                params.set(value.getName(), value);
                // The attribute string is passed, not an Element, so set parses it directly. For
                // example, <brightness default="50">40</brightness> sets brightness to 40 and
                // defaultBrightness to 50.
                if (value.attributeValue("default") != null) {
                    params.set(defaultName(value.getName()), value.attributeValue("default"));
                }
            }
        }
        return params;
    }

    /**
     * Device types 10 and 11: the values in content/chl and the defaults in content/defaults, under the
     * same element names.
     */
    public static LensParams parseFromLegacyXml(String xml) {
        LensParams params = new LensParams();
        Element chl = channelElement(xml, params);
        if (chl != null) {
            for (Element value : chl.elements()) {
                params.set(value.getName(), value);
            }
            // defaults is a sibling of chl under content, not a child of chl.
            Element defaults = chl.getParent().element("defaults");
            if (defaults != null) {
                for (Element value : defaults.elements()) {
                    // Each defaults child is mapped through defaultName, e.g. <hue>30</hue> under
                    // defaults sets defaultHue to 30.
                    params.set(defaultName(value.getName()), value);
                }
            }
        }
        return params;
    }

    private static Element channelElement(String xml, LensParams params) {
        try {
            Document document = DocumentHelper.parseText(xml);
            Element content = document.getRootElement().element("content");
            // A document without content or chl yields null, which both parse methods treat as
            // having no values.
            Element chl = content == null ? null : content.element("chl");
            // Every brace is removed, wherever it appears in the id.
            if (chl != null && chl.attributeValue("id") != null) {
                params.channelId = chl.attributeValue("id").replace("{", "").replace("}", "");
            }
            return chl;
        } catch (DocumentException e) {
            AppLogger.warn("LensParams", "bad video parameters: " + e.getMessage());
            return null;
        }
    }

    private static String defaultName(String name) {
        // Capitalises only the first character, so "irMode" becomes "defaultIrMode"; an empty name
        // would throw StringIndexOutOfBoundsException.
        return "default" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** Sets the field named name from an Element (lists take its item children) or a String. */
    private void set(String name, Object value) {
        try {
            // getField sees only public fields, so every field declared here can be reached by
            // element name.
            Field field = LensParams.class.getField(name);
            // A list field is rebuilt from the item children, replacing any earlier list rather
            // than adding to it.
            if (field.getType() == List.class) {
                List<String> items = new ArrayList<>();
                for (Element item : ((Element) value).elements("item")) {
                    items.add(item.getTextTrim());
                }
                field.set(this, items);
                return;
            }
            // Element text is trimmed; attribute values are used exactly as given.
            String text = value instanceof Element ? ((Element) value).getTextTrim() : (String) value;
            if (field.getType() == int.class) {
                // Empty or non-numeric text throws NumberFormatException, leaving the field at -1
                // or at its earlier value.
                field.setInt(this, Integer.parseInt(text));
            } else {
                // Every String field takes the text as it is, including an empty string.
                field.set(this, text);
            }
        } catch (NoSuchFieldException | IllegalAccessException | NumberFormatException e) {
            // Unknown names and bad numbers are only logged at debug level, and parsing goes on
            // with the next element.
            AppLogger.debug("LensParams", "ignored " + name + ": " + e);
        }
    }
}
