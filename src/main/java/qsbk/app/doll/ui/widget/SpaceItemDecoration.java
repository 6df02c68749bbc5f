/*
 * Adds spacing between cells of a grid RecyclerView: items spanning more than one column get no
 * offsets, and each single-span item gets a bottom gap of the space value plus side gaps that
 * depend on whether it sits in the first column. With the outside border on, the outer edges get
 * the full space and the inner edges half each, so two neighbouring halves add up to one full gap.
 */
package qsbk.app.doll.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import qsbk.app.core.utils.ScreenUtils;

/**
 * RecyclerView 布局间隔设置
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = SpaceItemDecoration.class.getSimpleName();

    private int mSpace;
    private boolean mHasOutsideBorder = true;//是否需要有外边框

    public SpaceItemDecoration(){
        //默认间隔为8dp
        mSpace = ScreenUtils.dp2Px(8);
    }

    public SpaceItemDecoration(int space){
        mSpace = space;
    }


    /**
     * mSpace keeps its field default of 0 with this constructor, so every offset it produces is
     * zero.
     */
    public SpaceItemDecoration(boolean hasOutsideBorder){
        this.mHasOutsideBorder = hasOutsideBorder;
    }

    public SpaceItemDecoration(int space, boolean hasOutsideBorder){
        this.mSpace = space;
        this.mHasOutsideBorder = hasOutsideBorder;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int adapterPosition = parent.getChildAdapterPosition(view);

        // The cast requires the RecyclerView to use a GridLayoutManager; any other layout manager
        // throws ClassCastException here.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();

        //跨多列的项不加间隔
        boolean isFullSpan = spanSizeLookup.getSpanSize(adapterPosition) != 1;
        if (isFullSpan){
            outRect.set(0,0,0,0);
        }else {
            //左右间隔取决于当前是第几列，底部间隔为 mSpace
            int spanIndex = spanSizeLookup.getSpanIndex(adapterPosition, layoutManager.getSpanCount());

            // Every column other than index 0 is handled as the second column, which fits a
            // two-column grid; e.g. with mSpace 16px and the border on, column 0 gets left 16 and
            // right 8, column 1 gets left 8 and right 16, giving 16 at the outer edges and 8 + 8 =
            // 16 between.
            if (mHasOutsideBorder) {
                //第1列
                if (spanIndex == 0) {
                    outRect.set(mSpace, 0, mSpace / 2, mSpace);
                }

                //第2列
                else {
                    outRect.set(mSpace / 2, 0, mSpace, mSpace);
                }
            }else{
                //第1列
                if (spanIndex == 0) {
                    outRect.set(0, 0, mSpace / 2, mSpace);
                }

                //第2列
                else {
                    outRect.set(mSpace / 2, 0, 0, mSpace);
                }
            }
        }
    }
}
