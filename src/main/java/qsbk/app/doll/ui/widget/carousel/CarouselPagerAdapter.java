/*
 * Turns a finite list into an endless ViewPager. With more than one item it reports
 * Integer.MAX_VALUE pages and maps each page to an item by modulo. Subclasses supply the item
 * count and build the view of one item; that view must be added to the container and returned,
 * because destroyItem and isViewFromObject treat the returned object as that view.
 */
package qsbk.app.doll.ui.widget.carousel;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限循环的 PagerAdapter:第 n 页显示第 n % count 项
 */
public abstract class CarouselPagerAdapter<T extends ViewPager> extends PagerAdapter {

    protected T mViewPager;

    public CarouselPagerAdapter(T viewPager) {
        mViewPager = viewPager;
    }

    public abstract int getRealDataCount();

    public abstract Object instantiateRealItem(ViewGroup container, int position);

    @Override
    public int getCount() {
        int count = getRealDataCount();
        // One item or none is not looped, so a single banner cannot be swiped onto copies of
        // itself.
        return count > 1 ? Integer.MAX_VALUE : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 items, page 7 shows item 7 % 3 = 1; with a count of 0 getCount is 0, so
        // this is not reached.
        return instantiateRealItem(container, position % getRealDataCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The returned object must be the page view itself, or this cast fails.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据刷新后重建所有页面
        return POSITION_NONE;
    }
}
