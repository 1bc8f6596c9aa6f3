/*
 * Shows theme preview images full-screen in a pager, taking the URLs from the intent's
 * "preview_url_list" extra and the start page from "current_index". The adapter reports
 * Integer.MAX_VALUE pages and maps each position back with a modulo, so swiping wraps around in
 * both directions. A SquarePageIndicator tracks the real page, and tapping any image closes the
 * screen.
 */
package net.bravidor.module.setting.theme;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.base.BaseActivity;
import net.bravidor.module.assistant.Flipper.SquarePageIndicator;

public class ThemePreviewActivity extends BaseActivity<ThemePreviewPresenter> implements PreviewView {

    @BindView(R.id.preview_pager)
    ViewPager mPager;
    @BindView(R.id.ad_indicator)
    SquarePageIndicator mIndicator;

    ArrayList<String> previewUrls = new ArrayList<String>();

    @Override
    protected void init() {
        presenter = new ThemePreviewPresenter(this, this);
        presenter.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.theme_preivew_layout;
    }

    @Override
    public void onReady() {
        previewUrls = getIntent().getStringArrayListExtra("preview_url_list");
        int currentIndex = getIntent().getIntExtra("current_index", 0);
        pagerAdapter = new PreviewPagerAdapter(this);
        mPager.setAdapter(pagerAdapter);
        // getCount is 1 only for a missing or empty list, so any non-empty list, even one URL,
        // enters here; e.g. 3 URLs with index 1 start at item 3001, and 3001 % 3 = 1.
        if (pagerAdapter.getCount() > 1) {
            // Start far from position 0 so the pager can be swiped both ways endlessly
            mPager.setCurrentItem(previewUrls.size() * 1000 + currentIndex);
        }
        mIndicator.setTotalPage(previewUrls.size());
        mIndicator.setSnap(true);
        mIndicator.setViewPager(mPager, currentIndex);
    }

    /**
     * Assigned in onReady before it is handed to the pager.
     */
    PreviewPagerAdapter pagerAdapter;

    public class PreviewPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // With no URLs there is a single page, and instantiateItem returns null for it.
            if (previewUrls == null || previewUrls.size() == 0)
                return 1;

            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removes the ImageView that instantiateItem added; isViewFromObject works because the
         * item object is that view itself.
         */
        @Override
        public void destroyItem(View v, int position, Object obj) {
            ((ViewPager) v).removeView((View) obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (inflater == null || previewUrls == null || previewUrls.size() == 0)
                return null;

            // Maps the virtual page position to a real URL index, e.g. position 3001 with 3 URLs
            // gives 1.
            position %= previewUrls.size();

            final ImageView iv = new ImageView(context);
            ((ViewPager) container).addView(iv);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            String imageUrl = previewUrls.get(position);
            // Loading with the application context ties the request to the app lifecycle, not the
            // activity; the same drawable serves as both placeholder and error image.
            Glide.with(XPhoneApp.getAppContext()).load(imageUrl).asBitmap().centerCrop().placeholder(R.drawable.theme_snap_default)
                    .error(R.drawable.theme_snap_default).into(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return iv;
        }
    }
}
