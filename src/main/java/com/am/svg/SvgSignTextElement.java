/*
 * Draws and edits a sign field whose behaviour depends on the sign stage held by the
 * AnnotationDataMgr singleton. In stage 1, and in stages 2 and 3 while the contents are empty or
 * the text "null", drawing, bounds, handles and moves go to mSvgSignElement, which is built on
 * demand at the first draw. In the other cases the text-area superclass draws the text, and this
 * class adds a rounded outline that depends on the stage. Moves and handle drags are checked
 * against the manager's drawable rect and copied onto the delegate so the two shapes stay in step.
 */
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.core.R;

import java.util.ArrayList;
import java.util.List;

public class SvgSignTextElement extends SVGTextareaElement {

    /**
     * Shared by every instance and not final, so a change here recolours the selected outline and
     * the delegate's branding for all sign fields on their next draw.
     */
    @ColorInt
    public static int mSelectedStrokeColor = Color.parseColor("#5392FF");
    /**
     * Built once on first use, and its colour is fixed at that point, so a later change to the
     * field colour does not reach a paint that already exists.
     */
    private Paint signPaint;
    private Paint getSignPaint() {
        if (signPaint == null) {
            signPaint = new Paint();
            signPaint.setAntiAlias(true);
            signPaint.setStyle(Paint.Style.STROKE);
            signPaint.setStrokeWidth(1 * AnnotationDataMgr.getInstance().getDensity());
            // A field colour of -1 falls back to the manager's default field colour.
            int fieldColor = getFieldColor(getUniqueId());
            signPaint.setColor(fieldColor == -1 ? AnnotationDataMgr.getInstance().getFieldColor() : fieldColor);
        }
        return signPaint;
    }

    /**
     * True only in sign stage 2, and only when the signee that the manager maps to this field's
     * unique id equals the current signee. Either lookup returning null gives false.
     */
    private boolean isCurrentSignee() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            EntityBase signee = AnnotationDataMgr.getInstance().getSignee(getUniqueId());
            BinderSignee currentSignee = AnnotationDataMgr.getInstance().getCurrentSignee();
            if (signee != null && currentSignee != null && signee.equals(currentSignee)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, false);
    }

    @Override
    public void draw(Canvas canvas, boolean isSelected) {
        if (shouldDelegateToSignElement()) {
            if (mSvgSignElement == null) {
                generateSvgSignElement();
            }
            // The delegate is built before this check, so it already exists for later bounds and
            // handle calls even when this draw is skipped for another signee's field.
            if (AnnotationDataMgr.getInstance().getSignStage() == 2 && !isCurrentSignee()) {
                return;
            }
            mSvgSignElement.draw(canvas);
        } else {
            // The non-delegated path draws the outline only when the field is not selected,
            // because drawSelected draws its own outline and then calls back here with isSelected
            // true. The superclass draws the text in both cases.
            int defaultCorner = AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(R.dimen.e_sign_field_default_corner);
            if (!isSelected) {
                // Stage 4 outlines every field with the sign paint, and stage 2 outlines only the
                // current signee's fields. Any other stage draws no outline here.
                if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    RectF rectF = new RectF(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom);
                    canvas.drawRoundRect(rectF, defaultCorner, defaultCorner, getSignPaint());
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2 && isCurrentSignee()) {
                    canvas.drawRoundRect(getBounds(), defaultCorner, defaultCorner, getSignPaint());
                }
            }
            super.draw(canvas, isSelected);
        }
    }

    @Override
    public void drawSelected(Canvas canvas) {
        if (shouldDelegateToSignElement()) {
            if (mSvgSignElement == null) {
                generateSvgSignElement();
            }
            // The delegate's branding colour is set to the selected colour before every selected
            // draw.
            mSvgSignElement.setBrandingColor(mSelectedStrokeColor);
            mSvgSignElement.drawSelected(canvas);
        } else {
            int defaultCorner = AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(R.dimen.e_sign_field_default_corner);
            // Both branches draw the same outline with the stroke paint. Resize points are added
            // only in stage 4, and only when canDrawResizePoint allows them.
            if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                RectF rectF = new RectF(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom);
                canvas.drawRoundRect(rectF, defaultCorner, defaultCorner, getStrokePaint());
                if (canDrawResizePoint()) {
                    drawSelectPoint(canvas);
                }
            } else {
                RectF rectF = new RectF(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom);
                canvas.drawRoundRect(rectF, defaultCorner, defaultCorner, getStrokePaint());
            }
            // Draws the text over the selected outline and skips the unselected outline, so the
            // selected one is not overdrawn.
            draw(canvas, true);
        }
    }

    /**
     * Once the delegate exists and delegation applies, callers get its bounds instead of this
     * element's own x, y, width and height.
     */
    @Override
    public RectF getBounds() {
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            return mSvgSignElement.getBounds();
        }
        return super.getBounds();
    }

    /**
     * The move is dropped for both this element and the delegate when the moved rectangle would
     * leave the drawable rect. A null rect means no limit. For example, with x=10, width=50 and
     * deltaX=-20, the new left is -10, so a drawable rect that starts at 0 rejects the move.
     */
    @Override
    public void translate(float deltaX, float deltaY) {
        RectF newRectF = new RectF(mX + deltaX, mY + deltaY, mX + mWidth + deltaX, mY + mHeight + deltaY);
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(newRectF)) {
            return;
        }
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            mSvgSignElement.translate(deltaX, deltaY);
        }
        super.translate(deltaX, deltaY);
    }

    /**
     * Only temporary shapes go through the drawable-rect check. Any other move is applied to the
     * delegate and the superclass without a bounds test.
     */
    @Override
    public void translate(float deltaX, float deltaY, boolean isTempShape) {
        if (isTempShape) {
            translate(deltaX, deltaY);
        } else {
            if (shouldDelegateToSignElement() && mSvgSignElement != null) {
                mSvgSignElement.translate(deltaX, deltaY);
            }
            super.translate(deltaX, deltaY);
        }
    }

    /**
     * Stage 1 always delegates. Stages 2 and 3 delegate only while the contents are empty or the
     * literal text "null", so a field that holds text is drawn as text. The result can change
     * between calls on the same element as the stage or the contents change.
     */
    protected boolean shouldDelegateToSignElement() {
        return AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                (AnnotationDataMgr.getInstance().getSignStage() == 3
                        || AnnotationDataMgr.getInstance().getSignStage() == 2)
                        && (TextUtils.isEmpty(getContents()) || getContents().equals("null"));
    }

    @Override
    public int getElementType() {
        return 90;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * The stroke colour reported here is fixed red and is separate from the paints this class uses
     * to draw.
     */
    @Override
    public Integer getStrokeColor() {
        return Color.RED;
    }

    /**
     * Counts as signed locally as soon as mLocalSignedContents holds any non-empty text.
     */
    @Override
    public boolean isLocalSigned() {
        return !TextUtils.isEmpty(mLocalSignedContents);
    }


    protected boolean canDrawResizePoint() {
        return true;
    }

    /**
     * Fields are single-line only in stage 1. The stage is read once, here, so a later change of
     * stage does not update mSingleLine.
     */
    public SvgSignTextElement() {
        mBackgroundRound = 5;
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            mSingleLine = true;
        } else {
            mSingleLine = false;
        }

        // Sign fields use the sans-serif font by default
        setFontname("sans-serif");
    }

    /**
     * Grows the height to fit the label in stage 1 or the text in other stages, but never shrinks
     * it. A height of 40 with text needing 30 stays 40, while text needing 55 raises it to 55. The
     * path is then rebuilt for the new size.
     */
    public void adjustSize() {
        initPaint();
        float height;
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            height = calculateLabelHeight();
        } else {
            height = calculateTextHeight();
        }
        height = height > getHeight() ? height : getHeight();
        setHeight(height);
        generatePath();
    }

    /**
     * Width and colour are reset on every call, not only at creation, so a change to the density
     * or to mSelectedStrokeColor shows on the next draw.
     */
    @Override
    protected Paint getStrokePaint() {
        if (mStrokePaint == null) {
            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(1 * AnnotationDataMgr.getInstance().getDensity());
            mStrokePaint.setColor(mSelectedStrokeColor);
        }
        mStrokePaint.setStrokeWidth(1 * AnnotationDataMgr.getInstance().getDensity());
        mStrokePaint.setColor(mSelectedStrokeColor);
        return mStrokePaint;
    }

    @Override
    public void moveHandle(float x, float y) {

        float oldY = mY;
        // Taken before mY is changed below, so the ratio is that of the old size.
        float aspectRatio = mWidth / mHeight;
        float oldBottomY = mY + mHeight;
        // Width follows the handle's x movement and height its inverse y movement. With a width of
        // 100, handle.x=150 and x=170, the new width is 120. With a height of 40, handle.y=50 and
        // y=40, the new height is 50.
        float newWidth = mWidth - mSelectedHandle.x + x;
        float newHeight = mHeight + mSelectedHandle.y - y;
        // The minimum size is the sign drawer's sign size times the manager's scale. A smaller
        // drag is clamped, and the handle is placed at the clamped edge.
        float minWidth = SignDrawer.SIGN_WIDTH * AnnotationDataMgr.getInstance().getScale();
        float minHeight = SignDrawer.SIGN_HEIGHT * AnnotationDataMgr.getInstance().getScale();
        if (newWidth < minWidth) {
            newWidth = minWidth;
            mSelectedHandle.x = mX + newWidth;
        } else {
            mSelectedHandle.x = x;
        }
        // When clamped, mY is moved so that the bottom keeps its old value while the height is
        // raised to the minimum.
        if (newHeight < minHeight) {
            mY = y = oldBottomY - minHeight;
            newHeight = minHeight;
            mSelectedHandle.y = y;
        } else {
            mY = y;
            mSelectedHandle.y = y;
        }
        // When the ratio is kept, the width is recomputed from the final height and the old
        // width-to-height ratio, replacing the clamped width.
        if (shouldKeepRatio()) {
            newWidth = newHeight * aspectRatio;
        }
        RectF newBound = new RectF(mX, mY, mX + newWidth, mY + newHeight);
        // A size outside the drawable area is undone: the handle and mY are restored and nothing
        // else changes. A null drawable rect means no limit.
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(newBound)) {
            mSelectedHandle.x = mX + mWidth;
            mY = oldY;
            mSelectedHandle.y = oldY;
            return;
        }
        setWeight(getWeight());
        mWidth = newWidth;
        // The height is raised to at least what the label (stage 1) or the text needs, so a drag
        // cannot make the field shorter than its content.
        float newMinHeight = 0;
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            newMinHeight = calculateLabelHeight();
        } else {
            newMinHeight = calculateTextHeight();
        }
        if (newMinHeight > newHeight) {
            mHeight = newMinHeight;
        } else {
            mHeight = newHeight;
        }
        // Puts the handle back on the right edge of the final width.
        mSelectedHandle.x = mX + mWidth;
        generatePath();
        // The delegate is given the same frame and rebuilds its path, so both shapes keep the same
        // size and position.
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            mSvgSignElement.setX(mX);
            mSvgSignElement.setY(mY);
            mSvgSignElement.setWidth(mWidth);
            mSvgSignElement.setHeight(mHeight);
            mSvgSignElement.generatePath();
        }
    }

    protected boolean shouldKeepRatio() {
        return false;
    }

    /**
     * Offers a single handle at the top-right corner. moveHandle resizes from that corner, moving
     * the right and top edges while the left and bottom edges stay fixed. In stage 2 no handles
     * are offered unless the delegate supplies them.
     */
    @Override
    public List<PointF> getHandles() {
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            return mSvgSignElement.getHandles();
        }
        List<PointF> list = new ArrayList<PointF>();
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return list;
        }
        list.add(new PointF(mX + mWidth, mY));
        return list;
    }

    /**
     * Stage 3 shows no resize bitmaps. In other stages each bitmap is centred on its handle point
     * by offsetting it by half its width and half its height.
     */
    @Override
    protected void drawSelectPoint(Canvas canvas) {
        if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
            List<PointF> handles = getHandles();
            if (handles != null) {
                for (PointF p : handles) {
                    Bitmap b = BitmapFactory.decodeResource(AnnotationDataMgr.getInstance().getResources(), R.drawable.resize_handler);
                    canvas.drawBitmap(b, p.x - b.getWidth() / 2, p.y - b.getHeight() / 2, new Paint());
                }
            }
        }
    }

    @Override
    public float getWeight() {
        return super.getWeight();
    }

    @Override
    protected boolean hasDefaultWeight() {
        return true;
    }

    @Override
    public String getVerticalAlign() {
        return "";
    }
}
