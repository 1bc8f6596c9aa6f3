/*
 * Owns a self-contained container view that shows either a loading page or an error page, rebuilt
 * to match the current state. The container renders when it is attached to a window and drops its
 * child view references when detached. So callers can change state before the view is on screen,
 * and the change shows on the next attach. Callers add getContainer() to their layout, then switch
 * state with showLoading or showError(retryListener).
 */
package net.bravidor.module.assistant.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.bravidor.R;

public class LoadingPageController {
    private static final int STATE_LOADING = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_NOTICE = 2;

    private Context mContext;
    /**
     * Zero equals STATE_LOADING, so the first attach renders the loading page.
     */
    private int mState = 0;
    private LinearLayout mContainer;
    private View mErrorView;
    private TextView mLoadingText;

    public LoadingPageController(Context c) {
        mContext = c;
        initContainer();
    }

    private void initContainer() {
        mContainer = new StateContainer(mContext);
        mContainer.setGravity(Gravity.CENTER);
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Placeholder content shown until the first render replaces it.
        mContainer.addView(View.inflate(mContext, R.layout.view_loading, null));
    }

    private View mLoadingView;
    private String mNoticeMessage = "";
    private boolean mSimpleLoading = false;
    private View.OnClickListener mRetryListener;
    private ImageView mLoadingIcon;
    private MaterialProgressBar mProgressBar;
    private ImageView mLoadingImage;
    private TextView mNoticeText;
    private String mImageUrl = null;

    /**
     * Sets which loading-page widgets are visible, and whether tapping the container retries, for
     * the current state. It depends on the widget fields filled in by render's loading branch.
     */
    private void applyState() {
        switch (mState) {
            case STATE_LOADING:
                mLoadingView.setBackgroundDrawable(null);
                mLoadingImage.setVisibility(View.GONE);
                mLoadingIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.GONE);
                mNoticeText.setVisibility(View.GONE);
                mContainer.setOnClickListener(null);
                break;

            case STATE_ERROR:
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                mNoticeText.setVisibility(View.GONE);
                mLoadingIcon.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mContainer.setOnClickListener(mRetryListener);
                break;

            case STATE_NOTICE:
                mLoadingImage.setVisibility(View.VISIBLE);
                mLoadingText.setVisibility(View.VISIBLE);
                // The notice text color is set only here, so once this case runs the loading text
                // stays recolored until render inflates a fresh layout.
                mLoadingText.setTextColor(mContext.getResources().getColor(R.color.loading_notice_font));
                mNoticeText.setVisibility(View.GONE);
                mLoadingIcon.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mLoadingText.setText(mNoticeMessage);
                mContainer.setOnClickListener(mRetryListener);
                break;
        }
    }
    
    /**
     * Ties rendering to the view's lifecycle: views are built when the container goes on screen
     * and their references dropped when it leaves.
     */
    private class StateContainer extends LinearLayout {

        public StateContainer(Context context) {
            super(context);
        }

        @Override
        protected void onAttachedToWindow() {
            // mContainer is assigned only after this constructor returns, and render needs it.
            if (mContainer != null) {
                render();
            }
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            // After this, the widget fields are null. A later showError only records the state and
            // waits for the next attach to render it.
            release();
            super.onDetachedFromWindow();
        }
    }

    public void release() {
        if (mLoadingView != null) {
            mLoadingView.setBackgroundDrawable(null);
            mLoadingView = null;
        }
        if (mContainer != null) {
            // Removes children without requesting a new layout pass, which suits teardown during
            // detach.
            mContainer.removeAllViewsInLayout();
            mLoadingImage = null;
            mLoadingIcon = null;
            if (mProgressBar != null) {
                mProgressBar = null;
            }
            mLoadingText = null;
            mNoticeText = null;
        }
    }

    /**
     * The listener is used both on the error page's button and on the whole error view.
     */
    public void showError(View.OnClickListener l) {
        mState = STATE_ERROR;
        mRetryListener = l;
        // mLoadingImage is non-null only after the loading page was rendered and not released
        // since. Otherwise, rendering now could run while detached; the new state is rendered on
        // the next attach instead.
        if (mLoadingImage != null)
            render();
    }

    /**
     * Discards the current content and inflates fresh views for the state. In the loading branch
     * it also refills the widget fields that applyState and release use.
     */
    public void render() {
        mContainer.removeAllViews();
        if (mState == STATE_LOADING) {
            mContainer.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View root = View.inflate(mContext, R.layout.loading_page, null);
            mLoadingView = root.findViewById(R.id.loading_view);
            mContainer.addView(root, params);
            mLoadingImage = (ImageView) root.findViewById(R.id.loading_image);
            mLoadingIcon = (ImageView) root.findViewById(R.id.loading);
            mProgressBar = (MaterialProgressBar)root.findViewById(R.id.indeterminate_progress_library);
            mLoadingText = (TextView) root.findViewById(R.id.loading_text);
            mNoticeText = (TextView) root.findViewById(R.id.notic_text);
            // Must run after the widget lookups above, since applyState dereferences each of them.
            applyState();
        } else if (mState == STATE_ERROR) {
            mContainer.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mErrorView = View.inflate(mContext, R.layout.common_error, null);
            mContainer.addView(mErrorView, params);
            TextView errorText = (TextView) mErrorView.findViewById(R.id.error_text);
            TextView button = (TextView) mErrorView.findViewById(R.id.error_btn);
            button.setOnClickListener(mRetryListener);
            RelativeLayout left = (RelativeLayout) mErrorView.findViewById(R.id.error_layout);
            // Tapping anywhere on the error page retries, not only the button.
            mErrorView.setOnClickListener(mRetryListener);
        }
    }

    public View getContainer() {
        return mContainer;
    }

    /**
     * Renders at once, unlike showError, so it touches mContainer even while detached.
     */
    public void showLoading() {
        mState = STATE_LOADING;
        render();
    }

}
