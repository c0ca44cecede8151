/*
 * Reads a polygon tag as a polyline tag; the shape is closed only when its path is generated.
 */
package com.am.svg.parser;

import com.am.svg.SvgPolygonElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * A polygon has a polyline's attributes.
 */
public class SvgPolygonParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgPolygonElement element) {
        SvgPolylineParser.parse(parser, element);
    }
}
