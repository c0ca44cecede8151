/*
 * Builds an SvgImage from SVG XML in one pass of a pull parser. Each recognised start tag creates
 * the matching element, fills it through that tag's static parser, attaches it to the open group
 * or to the image root, and calls finishParser on it. The root svg tag sets only the image width
 * and height. The parent variable does the work of a group stack by walking up through getParent
 * at each closing g tag.
 */
package com.am.svg.parser;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioElement;
import com.am.svg.SvgCircleElement;
import com.am.svg.SvgEllipseElement;
import com.am.svg.SvgGroupElement;
import com.am.svg.SvgImage;
import com.am.svg.SvgImageElement;
import com.am.svg.SvgLineElement;
import com.am.svg.SvgPathElement;
import com.am.svg.SvgPolygonElement;
import com.am.svg.SvgPolylineElement;
import com.am.svg.SvgRectElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgParser extends SvgParserBase{

    /**
     * Encodes the string as UTF-8, which matches the encoding the stream overload declares to the
     * pull parser.
     */
    public static SvgImage parse(String svg) throws XmlPullParserException, IOException {
        return SvgParser.parse(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Parser and stream exceptions are passed to the caller unchanged. Elements are appended in
     * document order, so each list keeps the order of its tags.
     */
    public static SvgImage parse(InputStream inputStream) throws XmlPullParserException, IOException {
        SvgImage ret = new SvgImage();
        // A new factory and parser are made on every call, so separate calls share no parser
        // state.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(inputStream, "utf-8");

        // Elements are read at their start tags, and a group's end tag closes it. The pull loop
        // still visits every nested event, so children of unknown tags are reached too.
        int type = parser.getEventType();
        SvgGroupElement parent = null;
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("svg".equals(name)) {
                        // Only width and height are read from this tag. A nested svg tag would
                        // overwrite them.
                        ret.setWidth(getFloatAttr(parser, "width"));
                        ret.setHeight(getFloatAttr(parser, "height"));
                    } else if ("path".equals(name)) {
                        SvgPathElement element = new SvgPathElement();
                        SvgPathParser.parse(parser, element);
                        // Attached to the innermost open group when there is one, otherwise to the
                        // image root. setParent lets the chain of groups be walked back at end
                        // tags.
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("rect".equals(name)) {
                        SvgRectElement element = new SvgRectElement();
                        SvgRectParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("circle".equals(name)) {
                        SvgCircleElement element = new SvgCircleElement();
                        SvgCircleParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("ellipse".equals(name)) {
                        SvgEllipseElement element = new SvgEllipseElement();
                        SvgEllipseParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("line".equals(name)) {
                        SvgLineElement element = new SvgLineElement();
                        SvgLineParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("polyline".equals(name)) {
                        SvgPolylineElement element = new SvgPolylineElement();
                        SvgPolylineParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("polygon".equals(name)) {
                        SvgPolygonElement element = new SvgPolygonElement();
                        SvgPolygonParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("textArea".equals(name)) {
                        SVGTextareaElement element = new SVGTextareaElement();
                        // This parser reads the element's text with nextText, which leaves the
                        // pull parser on the textArea end tag, so the loop's next call moves past
                        // it.
                        SvgTextElementParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("image".equals(name)) {
                        SvgImageElement element = new SvgImageElement();
                        SvgImageParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        element.finishParser();
                    } else if ("audio".equals(name)) {
                        // For audio, finishParser runs before the element is attached, unlike the
                        // other tags.
                        SvgAudioElement element = new SvgAudioElement();
                        SvgAudioParser.parse(parser, element);
                        element.finishParser();
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                    } else if ("g".equals(name)) {
                        SvgGroupElement element = new SvgGroupElement();
                        SvgGroupParser.parse(parser, element);
                        if (parent == null) {
                            ret.addElement(element);
                        } else {
                            parent.getChildrens().add(element);
                            element.setParent(parent);
                        }
                        // The group's children list is set to a new empty list after its own
                        // parser has run, so its children are only the elements attached below it.
                        element.setChildens(new ArrayList<>());
                        element.finishParser();
                        // Elements up to this group's end tag attach to it.
                        parent = element;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Later siblings of a closed group attach to the group that holds it, or to
                    // the image root.
                    if ("g".equals(parser.getName()) && parent != null) {
                        parent = parent.getParent();
                    }
                    break;
                default:
                    break;
            }
            // next returns every event, including text and comments. Any event that is not a start
            // or end tag falls to the default case and is ignored.
            type = parser.next();
        }

        // Input with no recognised tags gives an image with no elements, and the width and height
        // keep whatever SvgImage starts with.
        return ret;
    }

}
