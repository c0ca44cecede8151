/*
 * Fills a circle element from its tag: id and style, then center and radius.
 */
package com.am.svg.parser;

import com.am.svg.SvgCircleElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgCircleParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgCircleElement element) {
        SvgElementParser.parse(parser, element);
        // A missing or unreadable value gives 0.
        element.setCx(getFloatAttrOpt(parser, "cx"));
        element.setCy(getFloatAttrOpt(parser, "cy"));
        element.setR(getFloatAttrOpt(parser, "r"));
    }
}
