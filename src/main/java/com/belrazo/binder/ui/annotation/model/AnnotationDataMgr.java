package com.belrazo.binder.ui.annotation.model;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The state the annotations of the page being shown read while they draw: resources, page scale,
 * e-sign stage and signees, and the rect they must stay inside.
 */
public class AnnotationDataMgr {
    private static final AnnotationDataMgr sInstance = new AnnotationDataMgr();

    private Resources mResources;
    private float mScale = 1;
    private int mFieldColor = Color.parseColor("#5392FF");
    private int mSignStage = 1;
    private final Map<String, EntityBase> mSignees = new HashMap<>();
    private BinderSignee mCurrentSignee;
    private RectF mDrawableRectF;

    private AnnotationDataMgr() {
    }

    public static AnnotationDataMgr getInstance() {
        return sInstance;
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }

    public Resources getResources() {
        return mResources;
    }

    /**
     * The display density of the resources.
     */
    public float getDensity() {
        return mResources.getDisplayMetrics().density;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * The color of sign fields that have none of their own.
     */
    public void setFieldColor(int fieldColor) {
        mFieldColor = fieldColor;
    }

    public int getFieldColor() {
        return mFieldColor;
    }

    /**
     * 1 to 4: 1 while fields are placed, 2 while signees sign (SvgSignTextElement says what each
     * stage draws).
     */
    public void setSignStage(int signStage) {
        mSignStage = signStage;
    }

    public int getSignStage() {
        return mSignStage;
    }

    /**
     * Names the signee a field, by its id, is assigned to.
     */
    public void setSignee(String fieldId, EntityBase signee) {
        mSignees.put(fieldId, signee);
    }

    public EntityBase getSignee(String fieldId) {
        return mSignees.get(fieldId);
    }

    public void setCurrentSignee(BinderSignee currentSignee) {
        mCurrentSignee = currentSignee;
    }

    public BinderSignee getCurrentSignee() {
        return mCurrentSignee;
    }

    /**
     * null for no limit.
     */
    public void setDrawableRectF(RectF drawableRectF) {
        mDrawableRectF = drawableRectF;
    }

    public RectF getDrawableRectF() {
        return mDrawableRectF;
    }
}
