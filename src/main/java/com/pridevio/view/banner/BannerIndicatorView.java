/*
 * Draws a row of dots for a ViewPager backed by a BannerPagerAdapter. The dot for the current real
 * page uses the darker paint and the rest use the lighter one. setViewPager must receive a pager
 * whose adapter is already set; it registers this view as the pager's page-change listener, so
 * every page selection triggers a redraw. onMeasure sizes the view to the dot row plus padding
 * unless the parent fixes the size, and onDraw lays the dots out left to right from the top-left
 * padding corner.
 */
package com.pridevio.view.banner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pridevio.cuotiben.R;

/**
 * 广告条指示器视图
 */
public class BannerIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Radius and gap are raw canvas pixels set in the constructor and are not scaled by screen
     * density; dotSpacing is the gap between the edges of neighbouring dots.
     */
    private float dotRadius;
    private float dotSpacing;

    public BannerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = getResources();
        int inactiveColor = res.getColor(R.color.light_gray);
        int activeColor =  res.getColor(R.color.gray);

        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(inactiveColor);

        activePaint.setAntiAlias(true);
        activePaint.setColor(activeColor);

        dotRadius = 8;
        dotSpacing = 12;
    }

  

    /**
     * count position because of virtual positions.
     *
     * @param position the virtual position
     * @return the real position
     */
    private int toRealPosition(int position) {
        // Folds the adapter's virtual position back to an image index: with 3 images, virtual item
        // 1000 gives 1000 % 3 = 1. realCount must be nonzero because modulo by zero throws, so
        // onDraw checks the count before calling this.
        int realCount = ((BannerPagerAdapter)viewPager.getAdapter()).getRealCount();
        return position % realCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a pager there is no count or current item, so nothing is drawn.
        if(viewPager == null) {
            return;
        }

        final int count = ((BannerPagerAdapter)viewPager.getAdapter()).getRealCount();
        if(count == 0) {
            return;
        }
        final int realPosition = toRealPosition(viewPager.getCurrentItem());

        // x is the left edge of the current dot and each step adds one diameter plus the gap, so
        // with radius 8 and spacing 12 the centers fall at 8, 36 and 64 before padding is added.
        float x = 0;
        for (int i = 0; i < count; i++) {            
                float dotCenterX = x + dotRadius;
                float dotCenterY = dotRadius;
                if (i == realPosition) {
                    canvas.drawCircle(dotCenterX + getPaddingLeft(), dotCenterY + getPaddingTop(), dotRadius, activePaint);
                } else {                
                    canvas.drawCircle(dotCenterX + getPaddingLeft(), dotCenterY + getPaddingTop(), dotRadius, inactivePaint);
                }
                x += dotRadius * 2 + dotSpacing;
            
        }
    }

    public void setViewPager(ViewPager view) {
        if (view == null) {
            throw new IllegalArgumentException(ERROR_NULL_VIEW_PAGER);
        }
        // The pager's adapter must be set before this call; a null or different adapter fails the
        // instanceof test and throws.
        if(!(view.getAdapter() instanceof BannerPagerAdapter)) {
            throw new RuntimeException(ERROR_INVALID_ADAPTER);
        }
        this.viewPager = view;
        // This setter replaces any listener previously set on the pager through the same method.
        this.viewPager.setOnPageChangeListener(this);
    }

   
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // A fixed size from the parent wins; in any other mode the width is computed from the dot
        // count once a pager is attached.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (viewPager == null) {
               result = specSize;
            } else {
                int count = ((BannerPagerAdapter)viewPager.getAdapter()).getRealCount();
                if(count == 0) {
                    result = 0;
                } else {
                    // Example: 3 dots and no padding give 3*2*8 + 2*12 = 72, plus 1 so the int
                    // cast does not cut off a fractional pixel, for 73.
                    result = (int)((getPaddingLeft() + getPaddingRight()
                            + (count * 2 * dotRadius) + (count - 1) * dotSpacing) + 1.0f);
                }
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (viewPager == null) {
                result = specSize;
            } else {
                int count = ((BannerPagerAdapter)viewPager.getAdapter()).getRealCount();
                if(count == 0) {
                    result = 0;
                } else {
                    // One dot diameter plus vertical padding and the same +1 rounding guard, so
                    // radius 8 with no padding gives 17.
                    result = (int) (getPaddingTop() + getPaddingBottom()
                            + (2 * dotRadius) + 1.0f);
                }
            }
        }
        return result;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
           // Redraw so onDraw reads the new current item; onPageScrolled does nothing, so the
           // active dot jumps rather than slides.
           invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

 

    public static final String ERROR_NULL_VIEW_PAGER = "view pager can not be null";
    public static final String ERROR_INVALID_ADAPTER = "view pager adapter should be BannerPagerAdapter";
}
