package com.am.svg.parser;

import com.am.svg.SvgAudioElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgAudioParser extends SvgParserBase {
    /**
     * An audio element has the attributes of an image element.
     */
    public static void parse(XmlPullParser parser, SvgAudioElement element) {
        SvgImageParser.parse(parser, element);
    }
}
