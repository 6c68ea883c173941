/*
 * Guide pager with eight pages, each an image plus a title and a description string. onCreate
 * prebuilds one ImageView and one indicator dot per image, fills the bottom texts from the first
 * entry, and attaches MyAdapter, which hands out the prebuilt views. A page-change listener then
 * keeps the bottom texts and the selected dot in step with the current page. The three arrays are
 * read by the same index, so they must keep equal length and matching order.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
    private ViewPager viewPager;
    private LinearLayout pointGroup;
    /**
     * Page order follows these arrays: mImages[i] pairs with title[i] and value[i].
     */
    private int mImages[] = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4, R.mipmap.guide5,R.mipmap.guide6,R.mipmap.guide7,R.mipmap.guide8};
    private int title[] = {R.string.guide_title1,R.string.guide_title2,R.string.guide_title3,R.string.guide_title4,R.string.guide_title5,R.string.guide_title6,R.string.guide_title7,R.string.guide_title8};
    private int value[] = {R.string.guide_value1,R.string.guide_value2,R.string.guide_value3,R.string.guide_value4,R.string.guide_value5,R.string.guide_value6,R.string.guide_value7,R.string.guide_value8};
    private List<ImageView> mList;
    private Handler mHandler = new Handler();
    private TextView guide_bottom_title;
    private TextView guide_bottom_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) findViewById(R.id.pointgroup);
        guide_bottom_title = (TextView)findViewById(R.id.guide_bottom_title);
        guide_bottom_title.getPaint().setFakeBoldText(true);
        guide_bottom_value = (TextView)findViewById(R.id.guide_bottom_value);

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //预创建图片控件，放在集合中方便适配器使用
        mList = new ArrayList<ImageView>();
        for (int i = 0; i < mImages.length; i++) {
            //创建图片控件，并且添加到集合中
            ImageView view = new ImageView(this);
            view.setImageResource(mImages[i]);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            mList.add(view);
            //动态创建小圆点
            ImageView pointView = new ImageView(this);
            pointView.setImageResource(R.drawable.shape_point_selector);
            // The same dimension is used for both width and height, so each dot is square.
            int size = getResources().getDimensionPixelSize(R.dimen.point_size);
            //初始化布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Only dots after the first get a left margin, which puts the spacing between dots.
            // The first dot starts selected and supplies the initial texts, because the page
            // listener is added only after this loop.
            if (i > 0) {
                //设置小圆点距离
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.point_margin);
                //设置默认为不可用状态
                pointView.setSelected(false);
            } else {
                //设置第一个小圆点可用状态
                pointView.setSelected(true);
                guide_bottom_title.setText(title[i]);
                guide_bottom_value.setText(value[i]);
            }

            pointView.setLayoutParams(params);
            pointGroup.addView(pointView);
        }

        viewPager.setAdapter(new MyAdapter());

        //设置页面切换监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at 0 to match the dot selected in the loop, so the first swipe clears that
            // dot.
            private int lastPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //更新文字信息
                int newPosition = position % mList.size();
                guide_bottom_title.setText(title[newPosition]);
                guide_bottom_value.setText(value[newPosition]);
                //获取当前滑到焦点的点点
                pointGroup.getChildAt(newPosition).setSelected(true);
                //上一次的点点不可选中
                pointGroup.getChildAt(lastPosition).setSelected(false);
                lastPosition = newPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //创建适配器
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        //创建当前页面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = position % mList.size();
            // A view can have only one parent, so destroyItem removes the prebuilt view before it
            // is added again here when its page returns.
            container.addView(mList.get(realPosition));
            return mList.get(realPosition);
        }

        //销毁的页面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //object仅仅是一个指向对象的引用
            View pageView = (View) object;
            //移除父容器
            container.removeView(pageView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so an identity check matches a page to its
            // key.
            return view == object;
        }
    }
}
