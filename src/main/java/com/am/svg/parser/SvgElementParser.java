package com.am.svg.parser;

import com.am.svg.SvgElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads what every element has: its id and its style.
 */
public class SvgElementParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgElement element) {
        element.setId(getStringAttr(parser, "id"));
        element.getStyles().parse(getStringAttr(parser, "style"));
    }
}
