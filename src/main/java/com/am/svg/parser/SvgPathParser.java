/*
 * Fills a path element from its tag: id and style, then d as unparsed text, null when missing.
 */
package com.am.svg.parser;

import com.am.svg.SvgPathElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgPathParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgPathElement element) {
        SvgElementParser.parse(parser, element);
        element.setData(getStringAttr(parser, "d"));
    }
}
