/*
 * Pages through three image-and-text pairs in a ViewPager, with a circle indicator tracking the
 * current page. When the user drags beyond the last page, it disables its own component and
 * finishes with a fade, so it cannot be launched again. The scroll-state listener and the scroll
 * listener share mScrollState. This lets the closing check tell a finger drag apart from a settle
 * or an idle pager.
 */
package com.dalvano.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvano.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Activity for showing brief introduction of the app.
 * This activity will only be started at the first time of the application opening.
 */
public class GuideActivity extends FragmentActivity {

    /**
     * IMAGE_IDS and TEXT_IDS are parallel. getCount uses IMAGE_IDS.length, so TEXT_IDS must be at
     * least as long.
     */
    private static final int[] IMAGE_IDS = new int[] {
            R.mipmap.guide1_image, R.mipmap.guide2_image, R.mipmap.guide3_image
    };
    private static final int[] TEXT_IDS = new int[] {
            R.mipmap.guide1_text, R.mipmap.guide2_text, R.mipmap.guide3_text
    };

    /**
     * The pager's scroll state, kept so that only a drag on the last page closes the guide.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    /*
     * Create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        ViewPager guide_pager = (ViewPager) findViewById(R.id.guide_pager);

        guide_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return IMAGE_IDS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as the key, so a page matches only
                // its own view.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is inflated without a parent and then added to the container, which
                // lays it out.
                View splashLayout = View.inflate(GuideActivity.this, R.layout.item_guide, null);
                container.addView(splashLayout);

                ImageView image = (ImageView) splashLayout.findViewById(R.id.guide_image_view);
                ImageView text = (ImageView) splashLayout.findViewById(R.id.guide_text_view);

                image.setImageResource(IMAGE_IDS[position]);
                text.setImageResource(TEXT_IDS[position]);

                return splashLayout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // This removes the view that instantiateItem added; a page that is visited again
                // is inflated anew.
                container.removeView((View) object);
            }
        });

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.guide_page_indicator);
        indicator.setViewPager(guide_pager);

        // position is the leftmost visible page. On the last page (index 2 of 3) it stays at 2
        // while the user drags further, but drops to 1 as soon as the user drags back.
        guide_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // If the user drags on further from the last page...
                if (position == IMAGE_IDS.length - 1 && mScrollState == ViewPager.SCROLL_STATE_DRAGGING
                        && !isFinishing()) {
                    // isFinishing stops this from running again, since onPageScrolled fires many
                    // times during one drag.
                    PackageManager pm = getPackageManager();
                    // Disabling the component stops later intents from starting the guide.
                    // DONT_KILL_APP keeps the running process alive.
                    pm.setComponentEnabledSetting(
                            new ComponentName(GuideActivity.this, GuideActivity.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);

                    finish();
                    // Called right after finish so the fade and hold animations replace the
                    // default exit transition.
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only SCROLL_STATE_DRAGGING, meaning a finger is on the pager, allows the close
                // in onPageScrolled; settling or idle pages never close it.
                mScrollState = state;
            }
        });
    }

}
