/*
 * Binds the activity's pager and page indicator by id into its package-visible fields, and returns
 * an unbinder that sets both fields back to null.
 */
package net.bravidor.module.setting.theme;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;
import net.bravidor.module.assistant.Flipper.SquarePageIndicator;

public class ThemePreviewActivity$$ViewBinder<T extends ThemePreviewActivity>
        implements ViewBinder<T> {
          @Override
          public Unbinder bind(Finder finder, T target, Object source) {
            ViewUnbinder<T> viewBinding = createUnbinder(target);
            View view;
            // findRequiredView throws if the id is absent from the source; the quoted text names
            // the field in that error.
            view = finder.findRequiredView(source, R.id.preview_pager, "field 'mPager'");
            target.mPager = finder.castView(view, R.id.preview_pager, "field 'mPager'");
            view = finder.findRequiredView(source, R.id.ad_indicator, "field 'mIndicator'");
            target.mIndicator = finder.castView(view, R.id.ad_indicator, "field 'mIndicator'");
            return viewBinding;
          }
        
          protected ViewUnbinder<T> createUnbinder(T target) {
            return new ViewUnbinder<>(target);
          }
        
          protected static class ViewUnbinder<T extends ThemePreviewActivity> implements Unbinder {
            private T target;
        
            protected ViewUnbinder(T target) {
              this.target = target;
            }
        
            @Override
            public final void unbind() {
              // Unbinding works once; a second call throws because target was cleared by the
              // first.
              if (target == null) throw new IllegalStateException("Bindings already cleared.");
              resetViews(target);
              target = null;
            }
        
            protected void resetViews(T target){
              target.mPager = null;
              target.mIndicator = null;
            }
          }
        }
