/*
 * Fills an ellipse element from its tag: id and style, then center and both radii.
 */
package com.am.svg.parser;

import com.am.svg.SvgEllipseElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgEllipseParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgEllipseElement element) {
        SvgElementParser.parse(parser, element);
        element.setCx(getFloatAttrOpt(parser, "cx"));
        element.setCy(getFloatAttrOpt(parser, "cy"));
        // rx and ry are read separately, and a missing one gives 0.
        element.setRx(getFloatAttrOpt(parser, "rx"));
        element.setRy(getFloatAttrOpt(parser, "ry"));
    }
}
