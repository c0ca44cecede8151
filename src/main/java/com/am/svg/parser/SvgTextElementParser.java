/*
 * Fills a text area from a textArea start tag in this order: the shared element attributes, then
 * position and size, the placeholder as label, text styles from the element's style sheet, and
 * last the tag's text as contents. It must be called with the parser on the start tag, because it
 * ends by reading the text up to the end tag.
 */
package com.am.svg.parser;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SvgTextElementParser extends SvgParserBase{
    public static void parse(XmlPullParser parser, SVGTextareaElement element) {
        SvgElementParser.parse(parser, element);

        element.setX(getFloatAttrOpt(parser, "x"));
        element.setY(getFloatAttrOpt(parser, "y"));
        element.setWidth(getFloatAttrOpt(parser, "width"));
        element.setHeight(getFloatAttrOpt(parser, "height"));

        element.setLabel(getStringAttr(parser, "placeholder"));

        SvgElement.StyleSheet styles = element.getStyles();
        element.setFontname(styles.getStyle("font-family"));
        element.setFontWeight(styles.getStyle("font-weight"));
        element.setAlign(styles.getStyle("text-align"));
        element.setVerticalAlign(styles.getStyle("vertical-align"));
        element.setFontStyle(styles.getStyle("font-style"));
        // A trailing "px" is stripped. "14px" gives 14 and "20.5px" gives 20.5. A value that is not a
        // number falls back to 12.
        if (styles.getStyle("font-size") != null) {
            String fontsize = styles.getStyle("font-size");
            if (fontsize.endsWith("px")) {
                fontsize = fontsize.substring(0, fontsize.length() - 2);
            }
            try {
                element.setWeight2(Float.parseFloat(fontsize));
            } catch (NumberFormatException e) {
                element.setWeight2(12.0f);
            }
        }
        element.setFillColor(styles.getColor("fill"));
        element.setStrokeColor(styles.getColor("stroke"));

        // If the text cannot be read, the error is printed and the contents are set to null
        // instead of the exception being thrown.
        String content = null;
        try {
            content = parser.nextText();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        element.setContents(content);
    }
}
