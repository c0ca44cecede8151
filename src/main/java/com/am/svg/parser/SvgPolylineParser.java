package com.am.svg.parser;

import com.am.svg.SvgPolylineElement;
import com.belrazo.util.Log;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class SvgPolylineParser extends SvgParserBase {
    private static final String TAG = "SvgPolylineParser";

    public static void parse(XmlPullParser parser, SvgPolylineElement element) {
        SvgElementParser.parse(parser, element);
        element.setPoints(parsePoints(getStringAttr(parser, "points")));
    }

    /**
     * "points" is a list of numbers separated by white space and/or commas. As in SVG, the points
     * before an unreadable number are kept.
     */
    static float[] parsePoints(String points) {
        if (points == null || points.trim().isEmpty()) {
            return new float[0];
        }
        String[] numbers = points.trim().split("[\\s,]+");
        float[] ret = new float[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            try {
                ret[i] = Float.parseFloat(numbers[i]);
            } catch (NumberFormatException e) {
                Log.w(TAG, "points end at bad number {}", numbers[i]);
                return Arrays.copyOf(ret, i);
            }
        }
        return ret;
    }
}
