package com.am.svg.parser;

import com.belrazo.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the attributes of the tag the parser is on.
 */
public class SvgParserBase {
    private static final String TAG = "SvgParserBase";

    /**
     * An attribute that must be there and be a number.
     */
    public static float getFloatAttr(XmlPullParser parser, String name) throws XmlPullParserException {
        String value = getStringAttr(parser, name);
        if (value == null) {
            throw new XmlPullParserException("attribute " + name + " missing", parser, null);
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("attribute " + name + " is not a number: " + value, parser, e);
        }
    }

    /**
     * An attribute that may be left out: 0 when it is missing or not a number.
     */
    public static float getFloatAttrOpt(XmlPullParser parser, String name) {
        String value = getStringAttr(parser, name);
        if (value == null) {
            return 0;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "{} of {} is not a number: {}", name, parser.getName(), value);
            return 0;
        }
    }

    /**
     * null when the attribute is missing.
     */
    public static String getStringAttr(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }
}
