package slidingtablayout.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Objects;

/**
 * Row of tab views that draws an indicator under the selected tab and a
 * bottom border.
 */
public final class SlidingTabStrip extends LinearLayout {

    /**
     * Zero dips give a zero-height border rectangle, so onDraw paints no visible border.
     */
    private static final int BOTTOM_BORDER_THICKNESS_DIPS = 0;

    private final int bottomBorderThickness;

    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;

    private final Paint selectedIndicatorPaint;

    private final SimpleTabColorizer defaultTabColorizer;

    private final static int DEFAULT_SELECTED_COLOR = 0xFF33b5e5;

    private final static int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    private final int defaultBottomBorderColor;

    private SlidingTabLayout.TabColorizer tabColorizer;

    private int selectedPosition;

    private float positionOffset;

    /**
     * 0x26 is 38 of 255. It is passed as a byte, so values above 0x7F would turn negative.
     */
    private final static byte DEFAULT_ALPHA = 0x26;

    /**
     * Color helpers for the indicator and the bottom border.
     */
    public static final class ColorUtils {

        private ColorUtils() {
        }

        /**
         * Blend {@code color1} and {@code color2} using the given ratio.
         *
         * @param ratio of which to blend. {@code 1.0} will return {@code color1}, {@code 0.5} will return half of {@code color1} and half of {@code color2}, and {@code 0.0} will return {@code color2}.
         */
        public static int blendColors(int color1, int color2, float ratio) {
            // Channels are truncated to int and the result is always opaque, so any input alpha is
            // dropped. For example, red 200 and 100 at ratio 0.3 give 0.3 * 200 + 0.7 * 100 = 130.
            final float inverseRatio = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
            return Color.rgb((int) r, (int) g, (int) b);
        }

        /**
         * Set the alpha value of the {@code color} to be the given {@code alpha} value.
         */
        public static int withAlpha(int color, byte alpha) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so without this the indicator and border would
        // never be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // The theme foreground at low alpha is used only as the bottom border color.
        defaultBottomBorderColor = ColorUtils.withAlpha(themeForegroundColor, DEFAULT_ALPHA);

        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_COLOR);

        bottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        // Dips become pixels by density and are truncated. For example, 3 dips at density 2.75
        // give 8 px.
        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();
    }

    /**
     * position must name an existing child, because onDraw reads getChildAt(position) with no null
     * check. positionOffset is the fraction, from 0 to 1, moved toward the next tab.
     */
    public void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer != null ? this.tabColorizer : defaultTabColorizer;

        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            Integer color = tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition) : null;

            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                Integer nextColor = tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition + 1) : null;
                if (!Objects.equals(color, nextColor)) {
                    // The color blends toward the next tab as the offset grows. At 0.25 it is 25%
                    // next and 75% current.
                    color = ColorUtils.blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Edges are interpolated the same way. For example, left 0 and next left 200 at
                // offset 0.25 give 50.
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }
            selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Set the custom {@link SlidingTabLayout.TabColorizer} to be used.
     * <p/>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        // Passing null falls back to the default colorizer.
        tabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        tabColorizer = null;
        // The copy keeps later changes to the caller's array from affecting drawing. At least one
        // color is needed, because getIndicatorColor takes the position modulo the length.
        defaultTabColorizer.setIndicatorColors(Arrays.copyOf(colors, colors.length));
        invalidate();
    }

    /**
     * A simple {@link SlidingTabLayout.TabColorizer} which has a list of
     * colors which are cycled through when returning the
     * {@link SlidingTabLayout.TabColorizer#getIndicatorColor(int)} value.
     */
    private static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public int getIndicatorColor(int position) {
            // Colors repeat in a cycle. For example, with three colors, position 5 uses colors[2].
            return colors[position % colors.length];
        }

        public void setIndicatorColors(int... colors) {
            this.colors = colors;
        }

    }
}
