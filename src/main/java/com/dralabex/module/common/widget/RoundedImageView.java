/*
 * An ImageView that wraps its image, and optionally its background, in RoundedDrawable objects so
 * the drawable itself draws corner radius, border width and colors, oval shape and scaling. Each
 * image setter converts the incoming content with RoundedDrawable.fromDrawable or fromBitmap,
 * stores it in imageDrawable, pushes the current attributes onto it through updateDrawableAttrs,
 * then hands it to the superclass. Attribute setters change one field and re-apply every attribute
 * to the stored image and background drawables. The background is converted and styled only while
 * mutateBackground is true.
 */
package com.dralabex.module.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralabex.module.common.R;

public class RoundedImageView extends ImageView {
    public static final String TAG = "RoundedImageView";
    public static final float DEFAULT_CORNER_RADIUS = 0;
    public static final float DEFAULT_BORDER_WIDTH = 0;
    /**
     * The order follows the integer values of the android:scaleType enum, because the constructor
     * indexes this array by the attribute's value; for example 6 selects CENTER_CROP.
     */
    private static final ScaleType[] SCALE_TYPE_VALUES = new ScaleType[]{ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};
    /**
     * Holds the requested scale type returned by getScaleType, which can differ from the type
     * actually given to the superclass.
     */
    private ScaleType scaleType;
    private float cornerRadius = DEFAULT_CORNER_RADIUS;
    private float borderWidth = DEFAULT_BORDER_WIDTH;
    private ColorStateList borderColors = ColorStateList.valueOf(-16777216);
    private boolean oval = false;
    private boolean mutateBackground = false;
    /**
     * Last id passed to setImageResource, or zero when the image came from another setter or the
     * lookup failed, so that setting the same id later still reloads it.
     */
    private int imageResourceId;
    private Drawable imageDrawable;
    private Drawable backgroundDrawable;

    /**
     * Reads no attributes, so every field keeps its initializer.
     */
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);

        // -1 marks an absent attribute; any other value is an index into SCALE_TYPE_VALUES.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPE_VALUES[index]);
        } else {
            // default scaletype to FIT_CENTER
            setScaleType(ScaleType.FIT_CENTER);
        }

        // The -1 default makes a missing attribute negative, so the checks below replace it with
        // the defaults.
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, -1);

        // don't allow negative values for radius and border
        if (cornerRadius < 0) {
            cornerRadius = DEFAULT_CORNER_RADIUS;
        }
        if (borderWidth < 0) {
            borderWidth = DEFAULT_BORDER_WIDTH;
        }

        // getColorStateList gives null when the attribute is not set, and the default colors are
        // used instead.
        borderColors = a.getColorStateList(R.styleable.RoundedImageView_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(-16777216);
        }

        mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);

        // Applies the attributes just read to any drawables already stored; the background is
        // converted here because convert is true.
        updateImageDrawable();
        updateBackgroundDrawable(true);
        // Sets the background again so the view shows the converted drawable rather than the one
        // it was built with.
        super.setBackgroundDrawable(this.backgroundDrawable);
        a.recycle();
    }

    private Drawable getResourceDrawable() {
        Resources rsrc = getResources();
        Drawable d = null;

        if (rsrc == null) return null;

        if (imageResourceId != 0) {
            try {
                d = rsrc.getDrawable(imageResourceId);
            } catch (Exception e) {
                new StringBuilder().append("Unable to find resource: ").append(imageResourceId);
                // Clearing the id lets a later call with the same id try the lookup again instead
                // of being skipped.
                imageResourceId = 0;
            }
        }
        d = RoundedDrawable.fromDrawable(d);

        return d;
    }

    private void updateDrawableAttrs(Drawable d) {
        if (d == null) {
            return;
        }
        if (d instanceof RoundedDrawable) {
            ((RoundedDrawable) d).setScaleType(scaleType).setCornerRadius(cornerRadius).setBorderWidth(borderWidth).setBorderColor(borderColors).setOval(oval);
        } else if (d instanceof LayerDrawable) {
            // loop through layers to and set drawable attrs 
            LayerDrawable ld = ((LayerDrawable) d);
            // Recurses so that each nested layer is styled; drawables that are neither rounded nor
            // layered are left unchanged.
            for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                updateDrawableAttrs(ld.getDrawable(i));
            }
        }
    }

    private void updateBackgroundDrawable(boolean convert) {
        // While mutation is off, the background is neither converted nor styled.
        if (!this.mutateBackground) {
            return;
        }

        // Only a newly set background needs converting; attribute setters pass false because the
        // stored background was already converted.
        if (convert) {
            this.backgroundDrawable = RoundedDrawable.fromDrawable(this.backgroundDrawable);
        }
        updateDrawableAttrs(this.backgroundDrawable);
    }

    private void updateImageDrawable() {
        updateDrawableAttrs(this.imageDrawable);
    }

    public boolean isMutateBackground() {
        return this.mutateBackground;
    }

    public boolean isOval() {
        return this.oval;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces a redraw so drawing reflects the view's new drawable state.
        invalidate();
    }

    public int getBorderColor() {
        // Gives only the default color of the state list and ignores colors for specific states.
        return borderColors.getDefaultColor();
    }

    public ColorStateList getBorderColors() {
        return this.borderColors;
    }

    public float getBorderWidth() {
        return this.borderWidth;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    @Override
    public ScaleType getScaleType() {
        return this.scaleType;
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Routes through setBackgroundDrawable so both entry points convert and style the
        // background.
        setBackgroundDrawable(drawable);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        this.backgroundDrawable = background;
        updateBackgroundDrawable(true);
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));

    }

    public void setBorderWidth(float width) {
        // Exact float comparison: setting the current width again does nothing.
        if (this.borderWidth == width) {
            return;
        }

        this.borderWidth = width;
        updateImageDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    public void setBorderWidthResources(int borderResId) {
        float dimension;
        // getDimension returns an unrounded pixel value, unlike the getDimensionPixelSize used in
        // the constructor.
        dimension = getResources().getDimension(borderResId);

        setBorderWidth(dimension);
    }

    public void setCornerRadius(float radius) {
        if (this.cornerRadius == radius) {
            return;
        }

        this.cornerRadius = radius;
        updateImageDrawable();
        updateBackgroundDrawable(false);
    }

    public void setCornerRadiusResources(int radiusResId) {
        float dimension;
        dimension = getResources().getDimension(radiusResId);

        setCornerRadius(dimension);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing the id means a later setImageResource with the previously used id is not
        // skipped.
        this.imageResourceId = 0;
        this.imageDrawable = RoundedDrawable.fromBitmap(bm);
        updateImageDrawable();
        super.setImageDrawable(this.imageDrawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.imageResourceId = 0;
        this.imageDrawable = RoundedDrawable.fromDrawable(drawable);
        updateImageDrawable();
        super.setImageDrawable(this.imageDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Repeating the current id does nothing; after any other image setter the id is zero, so
        // it reloads.
        if (this.imageResourceId != resId) {
            this.imageResourceId = resId;
            this.imageDrawable = getResourceDrawable();
            updateImageDrawable();
            super.setImageDrawable(this.imageDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // The superclass loads the URI, and the resulting drawable is then wrapped and styled
        // through setImageDrawable.
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    public void setMutateBackground(boolean mutate) {
        if (this.mutateBackground == mutate) {
            return;
        }

        this.mutateBackground = mutate;
        // convert is true because the background may have been left unconverted while mutation was
        // off; turning mutation off returns early and keeps the already converted background.
        updateBackgroundDrawable(true);
        super.setBackgroundDrawable(this.backgroundDrawable);
        invalidate();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        updateImageDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (this.scaleType == scaleType) {
            return;
        }

        this.scaleType = scaleType;

        // Every type except MATRIX makes the superclass stretch the drawable to the view bounds
        // with FIT_XY, and the RoundedDrawable, which received scaleType, does the requested
        // scaling itself.
        switch (scaleType) {
            case CENTER:
            case CENTER_CROP:
            case CENTER_INSIDE:
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                super.setScaleType(ScaleType.FIT_XY);
                break;
            default:
                super.setScaleType(scaleType);
                break;
        }

        updateImageDrawable();
        updateBackgroundDrawable(false);
        invalidate();
    }

    public void setBorderColor(ColorStateList colors) {
        // If colors is null, equals returns false and the default colors are stored below.
        if (this.borderColors.equals(colors)) {
            return;
        }

        this.borderColors = (colors != null) ? colors : ColorStateList.valueOf(-16777216);
        updateImageDrawable();
        updateBackgroundDrawable(false);
        // Redraws only when a border is visible, since with zero width the color change cannot be
        // seen.
        if (this.borderWidth > 0) {
            invalidate();
        }
    }
}
