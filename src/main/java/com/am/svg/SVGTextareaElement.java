package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * A textArea element: a box (x, y, width, height) whose text is drawn inside it, wrapped to its
 * width, in the font its style names. While it has no text it shows its label (the placeholder)
 * in grey. Its fill is the text color; its stroke colors its selection outline.
 */
public class SVGTextareaElement extends SvgElement {
    /**
     * The font size of elements that have a default one (see hasDefaultWeight) and none given.
     */
    private static final float DEFAULT_WEIGHT = 12;
    /**
     * How far from a handle, in dp, a touch still selects it.
     */
    private static final float HANDLE_TOUCH_RADIUS = 16;
    /**
     * The field color of a signee, by its sequence.
     */
    private static final int[] SIGNEE_COLORS = {
            Color.parseColor("#2E7D32"), Color.parseColor("#C62828"), Color.parseColor("#6A1B9A"),
            Color.parseColor("#EF6C00"), Color.parseColor("#00838F"), Color.parseColor("#AD1457")};

    protected float mX;
    protected float mY;
    protected float mWidth;
    protected float mHeight;
    /** What was signed into a sign field on this device; empty until then. */
    protected String mLocalSignedContents;
    /** What a sign field draws while it is empty (see SvgSignTextElement). */
    protected SvgSignElement mSvgSignElement;
    /** Corner radius of the selection outline, in dp. */
    protected float mBackgroundRound;
    /** When true, the text is drawn on one line instead of being wrapped to the width. */
    protected boolean mSingleLine;
    protected Paint mStrokePaint;
    /** The handle being dragged (see selectHandle); moveHandle moves it. */
    protected PointF mSelectedHandle;

    private Paint mTextPaint;
    private Paint mLabelPaint;
    private String mLabel;
    private String mFontname;
    private String mFontWeight;
    private String mAlign;
    private String mVerticalAlign;
    private String mFontStyle;
    private float mWeight;
    private Integer mFillColor;
    private Integer mStrokeColor;
    private String mContents;

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setFontname(String fontname) {
        mFontname = fontname;
    }

    /**
     * "bold", "bolder" or a weight of 600 or more draws bold.
     */
    public void setFontWeight(String fontWeight) {
        mFontWeight = fontWeight;
    }

    /**
     * "center" or "right"; anything else aligns left.
     */
    public void setAlign(String align) {
        mAlign = align;
    }

    /**
     * "middle" or "bottom"; anything else aligns to the top.
     */
    public void setVerticalAlign(String verticalAlign) {
        mVerticalAlign = verticalAlign;
    }

    public String getVerticalAlign() {
        return mVerticalAlign;
    }

    /**
     * "italic" draws italic.
     */
    public void setFontStyle(String fontStyle) {
        mFontStyle = fontStyle;
    }

    /**
     * The font size as the document gives it. Unlike setWeight, it leaves the paints alone: they
     * are built when the element is first measured or drawn.
     */
    public void setWeight2(float weight) {
        mWeight = weight;
    }

    /**
     * Changes the font size and rebuilds the paints, so the next measure or draw uses it.
     */
    public void setWeight(float weight) {
        mWeight = weight;
        initPaint();
    }

    /**
     * 0 when no font size is given and the element has no default one: the paint's own size is
     * used then.
     */
    public float getWeight() {
        if (mWeight <= 0 && hasDefaultWeight()) {
            return DEFAULT_WEIGHT;
        }
        return mWeight;
    }

    protected boolean hasDefaultWeight() {
        return false;
    }

    public void setFillColor(Integer fillColor) {
        mFillColor = fillColor;
    }

    public Integer getFillColor() {
        return mFillColor;
    }

    public void setStrokeColor(Integer strokeColor) {
        mStrokeColor = strokeColor;
    }

    public Integer getStrokeColor() {
        return mStrokeColor;
    }

    public void setContents(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }

    /**
     * A text area without text is not kept.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mContents);
    }

    /**
     * Records what was signed into the field on this device.
     */
    public void setLocalSignedContents(String signedContents) {
        mLocalSignedContents = signedContents;
    }

    /**
     * Only sign fields are signed.
     */
    public boolean isLocalSigned() {
        return false;
    }

    /**
     * 9 for a text area; sign fields are 90.
     */
    public int getElementType() {
        return 9;
    }

    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Text;
    }

    /**
     * The paints of the text (fill color, black by default) and of the label (grey), in the
     * element's font and size.
     */
    protected void initPaint() {
        int style = Typeface.NORMAL;
        if (isBold()) {
            style |= Typeface.BOLD;
        }
        if ("italic".equals(mFontStyle)) {
            style |= Typeface.ITALIC;
        }
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTypeface(Typeface.create(mFontname, style));
        mTextPaint.setColor(mFillColor == null ? Color.BLACK : mFillColor);
        if (getWeight() > 0) {
            mTextPaint.setTextSize(getWeight());
        }
        mLabelPaint = new Paint(mTextPaint);
        mLabelPaint.setColor(Color.GRAY);
    }

    private boolean isBold() {
        if ("bold".equals(mFontWeight) || "bolder".equals(mFontWeight)) {
            return true;
        }
        try {
            return mFontWeight != null && Integer.parseInt(mFontWeight) >= 600;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void generatePath() {
        mPath.reset();
        mPath.addRect(mX, mY, mX + mWidth, mY + mHeight, Path.Direction.CW);
    }

    /**
     * The color of the signee the field with this id is assigned to, by the signee's sequence;
     * -1 when the field has no signee.
     */
    protected int getFieldColor(String uniqueId) {
        EntityBase signee = AnnotationDataMgr.getInstance().getSignee(uniqueId);
        if (!(signee instanceof BinderSignee)) {
            return -1;
        }
        return SIGNEE_COLORS[(int) (Math.abs(((BinderSignee) signee).getSequence()) % SIGNEE_COLORS.length)];
    }

    /**
     * The sign element of this field, in this element's box and its field color.
     */
    protected void generateSvgSignElement() {
        int fieldColor = getFieldColor(getUniqueId());
        mSvgSignElement = new SvgSignElement(fieldColor == -1 ? AnnotationDataMgr.getInstance().getFieldColor() : fieldColor);
        mSvgSignElement.setX(mX);
        mSvgSignElement.setY(mY);
        mSvgSignElement.setWidth(mWidth);
        mSvgSignElement.setHeight(mHeight);
        mSvgSignElement.generatePath();
    }

    /**
     * The height the text needs at the current width and font size (one line when empty).
     */
    protected float calculateTextHeight() {
        if (mTextPaint == null) {
            initPaint();
        }
        return breakLines(mContents, mTextPaint).size() * lineHeight(mTextPaint);
    }

    /**
     * The height the label needs at the current width and font size (one line when empty).
     */
    protected float calculateLabelHeight() {
        if (mTextPaint == null) {
            initPaint();
        }
        return breakLines(mLabel, mLabelPaint).size() * lineHeight(mLabelPaint);
    }

    private static float lineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * The lines the text is drawn on: one when mSingleLine (newlines become spaces), otherwise a
     * line for each newline, each broken after the last space that fits the width, or inside a
     * word longer than the width.
     */
    private List<String> breakLines(String text, Paint paint) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            text = "";
        }
        if (mSingleLine) {
            lines.add(text.replace('\n', ' '));
            return lines;
        }
        for (String rest : text.split("\n", -1)) {
            while (true) {
                int count = rest.isEmpty() ? 0 : Math.max(1, paint.breakText(rest, true, mWidth, null));
                if (count < rest.length()) {
                    int space = rest.lastIndexOf(' ', count);
                    if (space > 0) {
                        count = space + 1;
                    }
                }
                int end = count;
                while (end > 0 && rest.charAt(end - 1) == ' ') {
                    end--;
                }
                lines.add(rest.substring(0, end));
                rest = rest.substring(count);
                if (rest.isEmpty()) {
                    break;
                }
            }
        }
        return lines;
    }

    public void draw(Canvas canvas) {
        draw(canvas, false);
    }

    /**
     * Draws the text, or the label while there is no text, aligned in the box. The text is the
     * same selected or not; isSelected lets subclasses leave out their unselected outline.
     */
    public void draw(Canvas canvas, boolean isSelected) {
        if (mTextPaint == null) {
            initPaint();
        }
        boolean empty = TextUtils.isEmpty(mContents);
        Paint paint = empty ? mLabelPaint : mTextPaint;
        List<String> lines = breakLines(empty ? mLabel : mContents, paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float top = mY;
        String verticalAlign = getVerticalAlign();
        if ("middle".equals(verticalAlign)) {
            top = mY + (mHeight - lines.size() * lineHeight) / 2;
        } else if ("bottom".equals(verticalAlign)) {
            top = mY + mHeight - lines.size() * lineHeight;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float x = mX;
            if ("center".equals(mAlign)) {
                x = mX + (mWidth - paint.measureText(line)) / 2;
            } else if ("right".equals(mAlign)) {
                x = mX + mWidth - paint.measureText(line);
            }
            canvas.drawText(line, x, top + i * lineHeight - metrics.ascent, paint);
        }
    }

    /**
     * The outline in the stroke paint, the handles, then the text.
     */
    public void drawSelected(Canvas canvas) {
        float radius = mBackgroundRound * AnnotationDataMgr.getInstance().getDensity();
        canvas.drawRoundRect(new RectF(mX, mY, mX + mWidth, mY + mHeight), radius, radius, getStrokePaint());
        drawSelectPoint(canvas);
        draw(canvas, true);
    }

    /**
     * 1dp wide, in the stroke color (black when there is none).
     */
    protected Paint getStrokePaint() {
        if (mStrokePaint == null) {
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity());
            mStrokePaint.setColor(getStrokeColor() == null ? Color.BLACK : getStrokeColor());
        }
        return mStrokePaint;
    }

    /**
     * A 4dp circle on each handle.
     */
    protected void drawSelectPoint(Canvas canvas) {
        for (PointF p : getHandles()) {
            canvas.drawCircle(p.x, p.y, 4 * AnnotationDataMgr.getInstance().getDensity(), getStrokePaint());
        }
    }

    public RectF getBounds() {
        return new RectF(mX, mY, mX + mWidth, mY + mHeight);
    }

    public void translate(float deltaX, float deltaY) {
        mX += deltaX;
        mY += deltaY;
        generatePath();
    }

    /**
     * A temporary shape moves as a kept one does.
     */
    public void translate(float deltaX, float deltaY, boolean isTempShape) {
        translate(deltaX, deltaY);
    }

    /**
     * One handle, the bottom right corner.
     */
    public List<PointF> getHandles() {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(mX + mWidth, mY + mHeight));
        return list;
    }

    /**
     * Selects the handle of getHandles() under (x, y), for moveHandle to drag; false, with no
     * handle selected, when none is within the touch radius.
     */
    public boolean selectHandle(float x, float y) {
        float radius = HANDLE_TOUCH_RADIUS * AnnotationDataMgr.getInstance().getDensity();
        mSelectedHandle = null;
        for (PointF p : getHandles()) {
            if (Math.hypot(p.x - x, p.y - y) <= radius) {
                mSelectedHandle = p;
                return true;
            }
        }
        return false;
    }

    /**
     * Drags the selected handle, the bottom right corner, to (x, y): the box grows or shrinks by
     * the handle's movement.
     */
    public void moveHandle(float x, float y) {
        mWidth += x - mSelectedHandle.x;
        mHeight += y - mSelectedHandle.y;
        mSelectedHandle.set(x, y);
        generatePath();
    }
}
