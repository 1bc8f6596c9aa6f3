/*
 * Shows a looping, auto-advancing carousel of ads for one scene inside a ViewPager with a page
 * indicator. createView builds the views and starts an AdvertTask through the app's task manager.
 * The result comes back as an EventBus event on the main thread and goes through showAds, copyAds
 * and refreshPager. Those methods keep only type 0 ads, reattach the adapter and park the pager at
 * a large middle index so it can scroll either way. A Handler runnable then moves one page every 5
 * seconds in the last swiped direction. The constructor registers with EventBus, so destroy must
 * be called to unregister and stop the pending scroll runnable.
 */
package net.bravidor.module.assistant.Flipper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalneno.ad.nativeads.NativeEventListener;
import com.dalneno.common.log.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.engine.stats.SystemInfo;
import net.bravidor.module.assistant.advert.model.AdvertErrorEvent;
import net.bravidor.module.assistant.advert.model.AdvertFlag;
import net.bravidor.module.assistant.advert.model.AdvertInfo;
import net.bravidor.module.assistant.advert.task.AdvertTask;
import net.bravidor.module.assistant.business.IntentHelper;
import net.bravidor.module.assistant.ui.LoadingPageController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdFlipperView {
    private static String TAG = "AdViewFlipperView";
    private Context context;
    private int scene;
    /**
     * Created without a Looper argument, so it runs its runnables on the thread that constructed
     * this object.
     */
    private Handler handler = new Handler();
    private ViewPager pager;
    private AdPagerAdapter adapter;
    private SquarePageIndicator indicator;
    private TextView titleView;
    private Runnable autoScrollRunnable;
    private List<AdvertInfo> ads = new ArrayList<AdvertInfo>();
    /**
     * Holds the last raw, unfiltered result list; ads holds only the type 0 entries taken from it.
     */
    private List<AdvertInfo> loadedAds = new ArrayList<AdvertInfo>();
    private LoadingPageController loadingView;
    private boolean showTitle = false;
    /**
     * Number of real ads shown; the adapter maps every virtual index back into 0..pageCount-1 with
     * a modulo.
     */
    private int pageCount = 1;
    /**
     * Either 1 or -1; set from the last page change and added to the current item on each
     * auto-scroll step.
     */
    private int scrollDirection = 1;
    private boolean autoScrolling = true;
    private RelativeLayout adLayout;
    private FrameLayout loadingContainer;
    private FrameLayout adContainer;
    private AdvertTask adLoader;
    public AdFlipperView(Context context, int scene) {
        this.context = context;
        this.scene = scene;
        EventBus.getDefault().register(this);
    }
    private int adHeight = 170;
    private long cacheExpiryMillis = 7 * DateUtils.DAY_IN_MILLIS;

    /**
     * A non-empty result is filtered and shown; an empty one hides both the loading view and the
     * ad container.
     */
    private synchronized void showAds(List<AdvertInfo> adsresult) {
        if (adsresult.size() > 0) {
            loadedAds = adsresult;
            copyAds(adsresult);
            if(adContainer != null && adLayout != null) {
                if(ads == null || ads.isEmpty()){
                    // refreshPager has just set a transparent background, so this runs afterwards
                    // and shows the default card when filtering left no type 0 ad.
                    adContainer.setBackgroundResource(R.drawable.card_wallpaper_default);
                }
            }
        }else{
            setLoadingVisible(false);
            adContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Showing adds the loading view only when the container is empty, and hiding removes it, so
     * the same view is never attached twice.
     */
    private void setLoadingVisible(boolean isShow){
        if(isShow){
            loadingContainer.setVisibility(View.VISIBLE);
            if(loadingContainer.getChildCount() == 0)
                loadingContainer.addView(loadingView.getContainer());
            loadingView.showLoading();
        }else{
            loadingContainer.removeAllViews();
            loadingContainer.setVisibility(View.GONE);
        }
    }
    /**
     * 只保留类型为0的广告，并刷新ViewPager
     */
    private void copyAds(List<AdvertInfo> adsresult){
        if(adsresult != null){
            if (ads != null) {
                // The list is rebuilt and the adapter notified only when the new result differs
                // from the current ads; the pager is still refreshed either way.
                if(!adsresult.isEmpty() && !adsresult.equals(ads)){
                    ads.clear();
                    for(AdvertInfo adInfo: adsresult) {
                        if (adInfo.type == 0) {
                            ads.add(adInfo);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            refreshPager();
        }
    }

    /**
     * 刷新ViewPager
     */
    private void refreshPager() {
        if (adapter != null && pager != null && ads != null &&
                indicator != null) {
            // pageCount must be updated before setAdapter, because getCount and instantiateItem
            // both read it.
            pageCount = ads.size();
            pager.setAdapter(adapter);
            if(adContainer != null)
                adContainer.setBackgroundResource(R.drawable.transparent_full);
            if (adapter.getCount() > 1) {
                // Starts far from index 0 so the user can swipe backwards; with 3 ads the item is
                // 3000, and 3000 % 3 = 0 shows the first ad.
                pager.setCurrentItem(ads.size() * 1000);
                indicator.setVisibility(View.VISIBLE);
                indicator.setTotalPage(pageCount);
                indicator.setViewPager(pager, 0);
                startAutoScroll();
                setLoadingVisible(false);
            } else {
                indicator.setVisibility(View.GONE);
                setLoadingVisible(false);
            }
            // With one ad the current item is 0, and with several it is the middle index, so the
            // modulo picks the ad actually on screen.
            if(showTitle && titleView != null)
                titleView.setText(ads.get(pager.getCurrentItem() % ads.size()).desc);
        }
    }
    /**
     * The task is kept in adLoader so the EventBus handler can tell its own result from other
     * AdvertTask events.
     */
    private void loadAds(){
        setLoadingVisible(true);
        adLoader = new AdvertTask(context,scene);
        XPhoneApp.getInstance().getTaskManager().addTask(adLoader);
    }
    public View createView() {
        View view = null;
        if (context != null) {
            adLayout = (RelativeLayout)View.inflate(context, R.layout.ad_layout, null);
            adContainer = (FrameLayout) adLayout.findViewById(R.id.adview);
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            // The container height is set from the ad width, giving a square area.
            layoutParams.height = SystemInfo.adWidth;
            adContainer.setLayoutParams(layoutParams);
            loadingContainer = (FrameLayout) adLayout.findViewById(R.id.loadingview);
            // Reuses the same LayoutParams object, so the loading area gets the same height as the
            // ad area.
            loadingContainer.setLayoutParams(layoutParams);
            pager = (ViewPager) adLayout.findViewById(R.id.ad_pager);
            loadingView = new LoadingPageController(context);
            // 设置滑动速度
            try {
                // Replaces the pager's private scroller so every page change runs for
                // FixedDurationScroller's fixed duration instead of a distance-based one.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext(), new AccelerateInterpolator());
                mScroller.set(pager, scroller);
                Field mMinimumVelocity = ViewPager.class.getDeclaredField("mMinimumVelocity");
                mMinimumVelocity.setAccessible(true);
                int defaultValue = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
                // Halving the minimum fling velocity lets slower flings still switch page; if
                // reflection fails, the pager keeps its defaults.
                int setValue = defaultValue / 2;
                mMinimumVelocity.setInt(pager, setValue);
            } catch (Exception e) {
                // 忽略异常
            }
            indicator = (SquarePageIndicator) adLayout.findViewById(R.id.ad_indicator);
            indicator.setSnap(true);

            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Computed once when the listener is built, from whatever ads holds at that
                // moment.
                private int lastPage = ads.size() * 1000;

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            // Auto-scroll stopped while dragging, so it restarts once the pager
                            // settles back to idle.
                            if (!autoScrolling) {
                                startAutoScroll();
                            }
                            break;
                        // A user drag cancels the pending auto step, so it does not fight the
                        // finger.
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            stopAutoScroll();
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                        default:
                            if (!autoScrolling) {
                                startAutoScroll();
                            }
                    }
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // A move to a lower index flips auto-scroll to go backwards, and any other
                    // move sets it forwards, so auto-scroll follows the user's last swipe.
                    if (lastPage > i) {
                        scrollDirection = -1;
                    } else {
                        scrollDirection = 1;
                    }
                    lastPage = i;
                    int tatalPage = ads.size();
                    if (showTitle && titleView != null) {
                        if (tatalPage > 0) {
                            // The virtual index is folded back into the real list; for example,
                            // index 3001 with 3 ads shows ad 1.
                            titleView.setText(ads.get(lastPage % tatalPage).desc);
                        }
                    }
                }
            });

            adapter = new AdPagerAdapter(context);
            loadAds();

            view = adLayout;
        }
        return view;
    }

    /**
     * 自动循环滚动
     */
    public void startAutoScroll() {
        if (autoScrolling) {
            // Clearing first and removing callbacks below keeps at most one step pending, however
            // often this is called.
            stopAutoScroll();
        }
        autoScrolling = true;
        if (handler == null) {
            handler = new Handler();
        }
        if (autoScrollRunnable == null) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pager != null && handler != null) {
                        pager.setCurrentItem(pager.getCurrentItem() + scrollDirection);
                        // The runnable reposts itself, so the 5 second cycle continues until
                        // stopAutoScroll removes it.
                        handler.postDelayed(autoScrollRunnable, 5000);
                    }
                }
            };
        }
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, 5000);
    }

    /**
     * 停止循环滚动
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * Unregistering here matters because the constructor registered this object with EventBus.
     */
    public void destroy() {
        stopAutoScroll();
        EventBus.getDefault().unregister(this);
        if (pager != null) {
            pager.removeAllViews();
            pager.setAdapter(null);
            pager = null;
            ads.clear();
        }
        adapter = null;
        ads = null;
    }


    public class AdPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public AdPagerAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(View view, int i, Object object) {
            ((ViewPager) view).removeView((View) object);
        }

        @Override
        public int getCount() {
            // With more than one ad the count is effectively unbounded, which together with the
            // modulo in instantiateItem makes the pager loop.
            return (pageCount == 1 || ads.size() == 0) ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup vg, int i) {
            FrameLayout view = null;
            if (context != null && inflater != null && ads != null && pageCount != 0) {
                // For example, virtual index 3002 with pageCount 3 gives position 2.
                final int position = i % pageCount;
                view = (FrameLayout) inflater.inflate(R.layout.ad_item, null);
                final ImageView imageView = (ImageView) view.findViewById(R.id.ad_imageView1);
                final TextView text = (TextView) view.findViewById(R.id.ad_textView1);
                TextView nativeLabel = (TextView) view.findViewById(R.id.native_ad_lable);
                nativeLabel.setText(view.getContext().getResources().getString(R.string.sponsored));
                RelativeLayout adTagLayout = (RelativeLayout)view.findViewById(R.id.adTagLayout);
                ((ViewPager) vg).addView(view);
                final AdvertInfo advertInfo = ads.get(position);
                LogUtil.debug(TAG,"instantiateItem: "+i);
                if (advertInfo != null) {
                    if (advertInfo.nativeAd != null) {
                        nativeLabel.setVisibility(View.VISIBLE);
                    } else {
                        nativeLabel.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(advertInfo.title)) {
                    text.setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.VISIBLE);
                    text.setText(advertInfo.title);
                }
                // 已有图片则直接使用，否则从网络加载
                if(advertInfo.image != null) {
                    imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), advertInfo.image));
                }else {
                    Glide.with(XPhoneApp.getContext())
                            .load(advertInfo.imgUrl)
                            .asBitmap()
                            .listener(new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    if (resource != null) {
                                        // The bitmap is stored on the ad, so the next time this
                                        // page is built it takes the image branch and skips the
                                        // network load.
                                        advertInfo.exposed = true;
                                        advertInfo.image = resource;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                text.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                    // Returning false lets Glide still place the bitmap into the
                                    // ImageView itself.
                                    return false;
                                }
                            })
                            .placeholder(R.drawable.card_wallpaper_default)
                            .error(R.drawable.card_wallpaper_default)
                            .into(imageView);
                }
                if(advertInfo.nativeAd != null ){
                    //加载原生广告
                    if(adTagLayout != null && advertInfo.nativeAd.getAdChoicesView() != null) {
                        adTagLayout.removeAllViews();
                        adTagLayout.addView(advertInfo.nativeAd.getAdChoicesView());
                    }
                    // Native ads register the whole page view through prepare; other ads get a
                    // click listener on the image instead.
                    advertInfo.nativeAd.prepare(view);
                    advertInfo.nativeAd.setListener(new NativeEventListener() {
                        @Override
                        public void onAdClicked() {
                            if(scene == 1 ||
                                    scene == 4 ||
                                    scene == 5 ||
                                    scene != 6) {
                            }
                        }

                        @Override
                        public void onAdImpressed() {
                        }
                    });
                }else{
                    imageView.setOnClickListener(new AdClickListener(advertInfo, showTitle));
                }
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    class AdClickListener implements View.OnClickListener {
        AdvertInfo ad = null;
        boolean titleShown = false;

        AdClickListener(AdvertInfo ad, boolean titleShown) {
            this.ad = ad;
            this.titleShown = titleShown;
        }

        private void openAd(AdvertInfo ad) {
            if(ad.nativeAd != null ||
                    scene == 1 ||
                    scene == 4 ||
                    scene == 5 ||
                    scene != 6){
            }
            // Opens the ad through its client action, target URL and title.
            IntentHelper.jumpByAction(context, ad.clientAction,ad.targetUrl,ad.title);
        }

        @Override
        public void onClick(View view) {
            if(scene == 1 ||
                    scene == 4 ||
                    scene == 5 ||
                    scene != 6){
            }
            openAd(ad);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCheckResult(AdvertFlag flag) {
        // A flag value of 0 triggers a load only when nothing is shown yet, so existing ads are
        // not reloaded.
        if (flag.getValue() == 0 && ads.size() == 0) {
            loadAds();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCheckResult(AdvertTask task) {
        // Only the result of the task started by loadAds is handled; the loading view offers a
        // retry when that task returned no list.
        if (adLoader != null && adLoader.equals(task)) {
            List<AdvertInfo> adsresult = adLoader.getAds();
            if (adsresult != null) {
                showAds(adsresult);
            } else {
                loadingView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAds();
                    }
                });
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoadingResult(AdvertErrorEvent errorEvent){
        // Only error code 1 switches the loading view to its error state with a retry action.
        if(errorEvent != null && errorEvent.getCode() == 1){
            loadingView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAds();
                }
            });
        }
    }
}
