/*
 * Draws page indicator dots as plain colored Views in a row. setDotCount rebuilds the children and
 * marks the first one. setSelectedDot then recomputes every dot's size, margin and color. The size
 * and margin setters take effect only at the next setSelectedDot or setDotCount call.
 */
package qsbk.app.doll.ui.widget.carousel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 轮播图指示点:选中的点宽为 dotWide,其余为圆点
 */
public class DotView extends LinearLayout {

    private int mLeftMargin;
    /**
     * Sizes are raw pixels, since they go straight into LayoutParams.
     */
    private int mDotHeight = 8;
    private int mDotWide = 16;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
    }

    public void setDotHeight(int dotHeight) {
        mDotHeight = dotHeight;
    }

    public void setDotWide(int dotWide) {
        mDotWide = dotWide;
    }

    /**
     * Rebuilds all dots, so it must be called again whenever the page count changes.
     */
    public void setDotCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(new View(getContext()));
        }
        setSelectedDot(0);
    }

    public void setSelectedDot(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean selected = i == index;
            // With the defaults the selected dot is 16 x 8 px and the others are 8 x 8 px.
            LayoutParams params = new LayoutParams(selected ? mDotWide : mDotHeight, mDotHeight);
            // The first dot has no left margin, so the row has no leading gap.
            params.leftMargin = i == 0 ? 0 : mLeftMargin;
            dot.setLayoutParams(params);
            // Unselected dots are white at half alpha (0x80).
            dot.setBackgroundColor(selected ? Color.WHITE : 0x80FFFFFF);
        }
    }
}
