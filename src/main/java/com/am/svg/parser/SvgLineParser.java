/*
 * Fills a line element from its tag: id and style, then the two end points.
 */
package com.am.svg.parser;

import com.am.svg.SvgLineElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgLineParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgLineElement element) {
        SvgElementParser.parse(parser, element);
        // Each coordinate that is missing or not a number gives 0.
        element.setX1(getFloatAttrOpt(parser, "x1"));
        element.setY1(getFloatAttrOpt(parser, "y1"));
        element.setX2(getFloatAttrOpt(parser, "x2"));
        element.setY2(getFloatAttrOpt(parser, "y2"));
    }
}
