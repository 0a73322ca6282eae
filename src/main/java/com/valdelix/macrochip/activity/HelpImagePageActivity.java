/*
 * Shows a full-screen, swipeable set of help images with a page indicator and a back button that
 * closes the screen. onCreate picks one four-image drawable set, first by the drone model in
 * MyApplication.droneEnum and then by locale language tests. It hands that array to the pager
 * adapter and sizes the indicator from it. The inner adapter turns each drawable id into an
 * ImageView once and serves those cached views as pages.
 */
package com.valdelix.macrochip.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @desc 帮助页面
 */
public class HelpImagePageActivity extends BaseActivity {

    @BindView(R.id.content_vp)
    ViewPager contentVp;
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.indicatorView)
    IndicatorView indicatorView;

    /**
     * Help page drawable ids; every branch in onCreate assigns a four-element array, so it is
     * non-null after onCreate and the pager always has four pages.
     */
    private int[] imageArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_help_image_page);
        ButterKnife.bind(this);

        // The model check comes first: drone14 gets the _zc family, and drone33 or drone64 get the
        // _jx family with no language test. Other models get the plain family, and language only
        // picks among variants inside the _zc and plain families.
        String language = Locale.getDefault().getLanguage();

        // 小飞机14 使用 _zc 系列的图
        if (MyApplication.droneEnum == DroneEnum.drone14) {
            if (language.contains("")) {
                imageArray = new int[]{R.drawable.img_help1_zc,
                        R.drawable.img_help2_zc,
                        R.drawable.img_help3_zc,
                        R.drawable.img_help4_zc};
            } else if (language.contains("")) {
                imageArray = new int[]{R.drawable.img_ja_help1_zc,
                        R.drawable.img_ja_help2_zc,
                        R.drawable.img_ja_help3_zc,
                        R.drawable.img_ja_help4_zc};
            } else {
                imageArray = new int[]{R.drawable.img_en_help1_zc,
                        R.drawable.img_en_help2_zc,
                        R.drawable.img_en_help3_zc,
                        R.drawable.img_en_help4_zc};
            }

        } else {
            // 小飞机33、64 显示 _jx 系列的图, 不区分语言
            if ((MyApplication.droneEnum == DroneEnum.drone33) || (MyApplication.droneEnum == DroneEnum.drone64)) {
                imageArray = new int[]{R.drawable.img_help1_jx,
                        R.drawable.img_help2_jx,
                        R.drawable.img_help3_jx,
                        R.drawable.img_help4_jx};
            } else {
                if (language.contains("")) {
                    imageArray = new int[]{R.drawable.img_help1,
                            R.drawable.img_help2,
                            R.drawable.img_help3,
                            R.drawable.img_help4};
                } else if (language.contains("")) {
                    imageArray = new int[]{R.drawable.img_ja_help1,
                            R.drawable.img_ja_help2,
                            R.drawable.img_ja_help3,
                            R.drawable.img_ja_help4};
                }else {
                    imageArray = new int[]{R.drawable.img_en_help1,
                            R.drawable.img_en_help2,
                            R.drawable.img_en_help3,
                            R.drawable.img_en_help4};
                }
            }
        }


        // The adapter and the indicator are fed from the same imageArray, so the indicator size
        // matches getCount().
        contentVp.setAdapter(new MyViewPagerAdapter(imageArray));
        indicatorView.setSize(imageArray.length);
        indicatorView.bindViewPager(contentVp);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds every page view in the constructor and keeps them for the adapter's lifetime, so
     * swiping never recreates an ImageView and every image stays loaded while the screen is open.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews = new ArrayList<>();

        public MyViewPagerAdapter(int[] imageIds) {
            for (int imageId : imageIds) {
                ImageView iv = new ImageView(getContext());
                // Applied as a background rather than as image content, so the drawable is
                // stretched to the view's full bounds with no scale type involved.
                iv.setBackgroundResource(imageId);
                mListViews.add(iv);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            // Returns the cached view itself as the page key, which isViewFromObject matches by
            // identity. Since a view can have only one parent, re-adding it relies on destroyItem
            // having removed it before the same position is instantiated again.
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
