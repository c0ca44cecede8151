/*
 * Turns SVG path data into the element's Path. generatePath reads commands and their numbers
 * through Reader, keeping the current point, the subpath start and the last control point across
 * commands so relative coordinates, Z and smooth curves resolve. Arcs go to arcTo, which finds the
 * ellipse's centre and emits cubic segments. The first malformed piece stops parsing: what was
 * drawn before it stays, and a warning is logged.
 */
package com.am.svg;

import com.belrazo.util.Log;

/**
 * A path element: its path data ("d"), turned into a Path by the SVG path grammar (M, L, H, V,
 * C, S, Q, T, A, Z, upper case absolute, lower case relative).
 */
public class SvgPathElement extends SvgElement {
    private static final String TAG = "SvgPathElement";

    private String mData;

    public void setData(String data) {
        mData = data;
    }

    /**
     * As SVG renders a path up to its first error, a malformed command ends the path there.
     */
    @Override
    protected void generatePath() {
        mPath.reset();
        // No data leaves the path empty.
        if (mData == null) {
            return;
        }
        Reader reader = new Reader(mData);
        // x, y is the current point, startX, startY the subpath start Z returns to, and ctrlX,
        // ctrlY the last control point S and T reflect.
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char cmd = 0;
        // The previous command's upper-case letter; S and T reflect only after a curve of their
        // own kind.
        char last = 0;
        try {
            while (reader.skipSeparators()) {
                char c = mData.charAt(reader.pos);
                // Reader consumes exponent letters inside numbers, so a letter here is a command;
                // a number instead repeats the current command, e.g. "L 1 2 3 4" draws two lines.
                if (Character.isLetter(c)) {
                    cmd = c;
                    reader.pos++;
                } else if (cmd == 0) {
                    throw new IllegalArgumentException("number without command at " + reader.pos);
                }
                boolean relative = Character.isLowerCase(cmd);
                // Relative commands offset from the current point: at (10, 5), "l 3 4" goes to
                // (13, 9).
                float ox = relative ? x : 0;
                float oy = relative ? y : 0;
                char upper = Character.toUpperCase(cmd);
                switch (upper) {
                    case 'M':
                        x = ox + reader.number();
                        y = oy + reader.number();
                        mPath.moveTo(x, y);
                        startX = x;
                        startY = y;
                        // Further pairs after a moveto are lineto commands.
                        cmd = relative ? 'l' : 'L';
                        break;
                    case 'L':
                        x = ox + reader.number();
                        y = oy + reader.number();
                        mPath.lineTo(x, y);
                        break;
                    // H moves only x and keeps y; V does the reverse.
                    case 'H':
                        x = ox + reader.number();
                        mPath.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + reader.number();
                        mPath.lineTo(x, y);
                        break;
                    case 'C':
                    case 'S': {
                        float x1;
                        float y1;
                        if (upper == 'C') {
                            x1 = ox + reader.number();
                            y1 = oy + reader.number();
                        } else {
                            // The first control point mirrors the previous curve's second one.
                            x1 = last == 'C' || last == 'S' ? 2 * x - ctrlX : x;
                            y1 = last == 'C' || last == 'S' ? 2 * y - ctrlY : y;
                        }
                        ctrlX = ox + reader.number();
                        ctrlY = oy + reader.number();
                        x = ox + reader.number();
                        y = oy + reader.number();
                        mPath.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'Q':
                    case 'T':
                        if (upper == 'Q') {
                            ctrlX = ox + reader.number();
                            ctrlY = oy + reader.number();
                        } else {
                            // The reflected control is stored in ctrlX, ctrlY, so a chain of T
                            // commands keeps reflecting.
                            ctrlX = last == 'Q' || last == 'T' ? 2 * x - ctrlX : x;
                            ctrlY = last == 'Q' || last == 'T' ? 2 * y - ctrlY : y;
                        }
                        x = ox + reader.number();
                        y = oy + reader.number();
                        mPath.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    case 'A': {
                        // Radii and rotation are never offset; only the endpoint is relative.
                        float rx = reader.number();
                        float ry = reader.number();
                        float rotation = reader.number();
                        boolean largeArc = reader.flag();
                        boolean sweep = reader.flag();
                        float toX = ox + reader.number();
                        float toY = oy + reader.number();
                        arcTo(x, y, rx, ry, rotation, largeArc, sweep, toX, toY);
                        x = toX;
                        y = toY;
                        break;
                    }
                    case 'Z':
                        mPath.close();
                        x = startX;
                        y = startY;
                        // Z takes no numbers: a number right after it is an error.
                        cmd = 0;
                        break;
                    default:
                        throw new IllegalArgumentException("unknown command " + cmd);
                }
                last = upper;
            }
        } catch (IllegalArgumentException e) {
            // The path keeps every segment added before the bad data.
            Log.w(TAG, "path {} ends at bad data: {}", mId, e.getMessage());
        }
    }

    /**
     * The elliptical arc from (x1, y1) to (x2, y2), centred as SVG's implementation notes say and
     * drawn as cubic curves of at most 90 degrees each.
     */
    private void arcTo(float x1, float y1, float rx, float ry, float rotation, boolean largeArc,
                       boolean sweep, float x2, float y2) {
        // A zero radius draws a straight line to the endpoint.
        if (rx == 0 || ry == 0) {
            mPath.lineTo(x2, y2);
            return;
        }
        // Equal endpoints draw nothing.
        if (x1 == x2 && y1 == y2) {
            return;
        }
        double phi = Math.toRadians(rotation);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0;
        double dy = (y1 - y2) / 2.0;
        // Half the chord, rotated into the ellipse's own axes.
        double px = cos * dx + sin * dy;
        double py = -sin * dx + cos * dy;
        double a = Math.abs(rx);
        double b = Math.abs(ry);
        // lambda above 1 means the radii can't span the endpoints, so both grow by its root: from
        // (0, 0) to (4, 0) with radii 1, lambda is 4 and both radii become 2.
        double lambda = px * px / (a * a) + py * py / (b * b);
        if (lambda > 1) {
            a *= Math.sqrt(lambda);
            b *= Math.sqrt(lambda);
        }
        double num = a * a * b * b - a * a * py * py - b * b * px * px;
        double den = a * a * py * py + b * b * px * px;
        // The sign picks one of the two possible centres; max(0, …) keeps rounding from making the
        // root negative once the radii were scaled to fit exactly. den is zero only for equal
        // endpoints, which returned above.
        double coef = (largeArc == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
        double cpx = coef * a * py / b;
        double cpy = -coef * b * px / a;
        double cx = cos * cpx - sin * cpy + (x1 + x2) / 2.0;
        double cy = sin * cpx + cos * cpy + (y1 + y2) / 2.0;
        // theta is the start angle and delta the sweep, corrected so its sign matches the sweep
        // flag.
        double theta = Math.atan2((py - cpy) / b, (px - cpx) / a);
        double delta = Math.atan2((-py - cpy) / b, (-px - cpx) / a) - theta;
        if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        } else if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        }
        // Each segment spans at most 90 degrees: a sweep of pi gives 2, and the small epsilon
        // keeps an exact quarter turn at 1.
        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-6);
        double step = delta / segments;
        // The handle length of a cubic approximating one segment of the arc.
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double t1 = theta + i * step;
            double t2 = t1 + step;
            // p and d are the point and its derivative on the rotated ellipse at each end of the
            // segment.
            double[] p1 = {cx + a * Math.cos(t1) * cos - b * Math.sin(t1) * sin, cy + a * Math.cos(t1) * sin + b * Math.sin(t1) * cos};
            double[] d1 = {-a * Math.sin(t1) * cos - b * Math.cos(t1) * sin, -a * Math.sin(t1) * sin + b * Math.cos(t1) * cos};
            double[] p2 = {cx + a * Math.cos(t2) * cos - b * Math.sin(t2) * sin, cy + a * Math.cos(t2) * sin + b * Math.sin(t2) * cos};
            double[] d2 = {-a * Math.sin(t2) * cos - b * Math.cos(t2) * sin, -a * Math.sin(t2) * sin + b * Math.cos(t2) * cos};
            // Controls sit k along each end's tangent, inward from p2.
            mPath.cubicTo((float) (p1[0] + k * d1[0]), (float) (p1[1] + k * d1[1]),
                    (float) (p2[0] - k * d2[0]), (float) (p2[1] - k * d2[1]), (float) p2[0], (float) p2[1]);
        }
    }

    /**
     * Reads the numbers and flags of path data: separators are white space and commas, and a
     * sign or a second decimal point starts a new number.
     */
    private static final class Reader {
        private final String mText;
        /**
         * generatePath reads characters at this same position, so both walk the data in step.
         */
        int pos;

        Reader(String text) {
            mText = text;
        }

        /**
         * false at the end of the data.
         */
        boolean skipSeparators() {
            // Commas and white space are equivalent, so "10,20" and "10 20" read alike.
            while (pos < mText.length() && (Character.isWhitespace(mText.charAt(pos)) || mText.charAt(pos) == ',')) {
                pos++;
            }
            return pos < mText.length();
        }

        float number() {
            if (!skipSeparators()) {
                throw new IllegalArgumentException("number missing at end");
            }
            int start = pos;
            // A sign is accepted only at the start, so "10-5" reads as 10 then -5.
            if (mText.charAt(pos) == '-' || mText.charAt(pos) == '+') {
                pos++;
            }
            boolean dot = false;
            while (pos < mText.length()) {
                char c = mText.charAt(pos);
                // A second dot ends the number: "0.5.5" reads as 0.5 then .5.
                if (c == '.' && !dot) {
                    dot = true;
                } else if (c == 'e' || c == 'E') {
                    // The sign after an exponent belongs to the number, as in 1e-3.
                    if (pos + 1 < mText.length() && (mText.charAt(pos + 1) == '-' || mText.charAt(pos + 1) == '+')) {
                        pos++;
                    }
                } else if (!Character.isDigit(c)) {
                    break;
                }
                pos++;
            }
            try {
                return Float.parseFloat(mText.substring(start, pos));
            } catch (NumberFormatException e) {
                // A lone sign or an empty token becomes the error that ends the path.
                throw new IllegalArgumentException("bad number at " + start);
            }
        }

        /**
         * An arc flag is one character, "0" or "1", so flags may be written without separators.
         */
        boolean flag() {
            if (!skipSeparators() || (mText.charAt(pos) != '0' && mText.charAt(pos) != '1')) {
                throw new IllegalArgumentException("bad flag at " + pos);
            }
            // "11 10 10" in an arc reads as two true flags, then 10 and 10.
            return mText.charAt(pos++) == '1';
        }
    }
}
