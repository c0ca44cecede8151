package com.am.svg.parser;

import com.am.svg.SvgAudioElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgAudioParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgAudioElement element) {
        SvgElementParser.parse(parser, element);
        element.setX(getFloatAttrOpt(parser, "x"));
        element.setY(getFloatAttrOpt(parser, "y"));
        element.setWidth(getFloatAttrOpt(parser, "width"));
        element.setHeight(getFloatAttrOpt(parser, "height"));
        element.setHref(getStringAttr(parser, "xlink:href"));
    }
}
