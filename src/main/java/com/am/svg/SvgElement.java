package com.am.svg;

import android.graphics.Color;
import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;

/**
 * One parsed element of an SVG document: its id, its style and, once parsing is finished, the
 * shape it stands for as an android Path.
 */
public abstract class SvgElement {

    /**
     * The declarations of the "style" attribute, such as "fill:#ff0000;stroke-width:2".
     */
    public static class StyleSheet {
        private final Map<String, String> mStyles = new HashMap<>();

        /**
         * Later declarations of the same property replace earlier ones. Names and values are
         * trimmed; a declaration without a ':' is skipped.
         */
        public void parse(String style) {
            if (style == null) {
                return;
            }
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    mStyles.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }

        /**
         * null when the property isn't declared.
         */
        public String getStyle(String name) {
            return mStyles.get(name);
        }

        /**
         * The property as a color: "#rgb", "#rrggbb", "#aarrggbb" or a color name. null when it
         * isn't declared, is "none", or can't be read.
         */
        public Integer getColor(String name) {
            String value = getStyle(name);
            if (value == null || value.isEmpty() || "none".equals(value)) {
                return null;
            }
            if (value.length() == 4 && value.charAt(0) == '#') {
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                        + value.charAt(3) + value.charAt(3);
            }
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    protected String mId;
    protected final StyleSheet mStyles = new StyleSheet();
    protected SvgGroupElement mParent;
    protected final Path mPath = new Path();

    public void setId(String id) {
        mId = id;
    }

    public String getUniqueId() {
        return mId;
    }

    public StyleSheet getStyles() {
        return mStyles;
    }

    public void setParent(SvgGroupElement parent) {
        mParent = parent;
    }

    public SvgGroupElement getParent() {
        return mParent;
    }

    public Path getPath() {
        return mPath;
    }

    /**
     * Called once the element's attributes are read (and it is attached to its group): builds
     * its shape.
     */
    public void finishParser() {
        generatePath();
    }

    /**
     * Rebuilds mPath from the element's geometry.
     */
    protected abstract void generatePath();
}
