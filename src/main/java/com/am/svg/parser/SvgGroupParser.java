package com.am.svg.parser;

import com.am.svg.SvgGroupElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * A group has only what every element has.
 */
public class SvgGroupParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgGroupElement element) {
        SvgElementParser.parse(parser, element);
    }
}
