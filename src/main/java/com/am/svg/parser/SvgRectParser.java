/*
 * Fills a rect element from its tag: id and style, position, size and corner radii.
 */
package com.am.svg.parser;

import com.am.svg.SvgRectElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgRectParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgRectElement element) {
        SvgElementParser.parse(parser, element);
        element.setX(getFloatAttrOpt(parser, "x"));
        element.setY(getFloatAttrOpt(parser, "y"));
        element.setWidth(getFloatAttrOpt(parser, "width"));
        element.setHeight(getFloatAttrOpt(parser, "height"));
        // A missing radius gives 0; generatePath then uses the other radius, or square corners
        // when both are 0.
        element.setRx(getFloatAttrOpt(parser, "rx"));
        element.setRy(getFloatAttrOpt(parser, "ry"));
    }
}
