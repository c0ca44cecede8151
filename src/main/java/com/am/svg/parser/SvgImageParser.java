/*
 * Fills an image element from its tag: id and style, position and size, and the href.
 */
package com.am.svg.parser;

import com.am.svg.SvgImageElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgImageParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgImageElement element) {
        SvgElementParser.parse(parser, element);
        element.setX(getFloatAttrOpt(parser, "x"));
        element.setY(getFloatAttrOpt(parser, "y"));
        element.setWidth(getFloatAttrOpt(parser, "width"));
        element.setHeight(getFloatAttrOpt(parser, "height"));
        // The href is looked up under its prefixed name and is null when the tag has none.
        element.setHref(getStringAttr(parser, "xlink:href"));
    }
}
