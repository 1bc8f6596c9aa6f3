/*
 * Binds the four views of a favorite-number row into the holder's fields by resource id and
 * returns an unbinder that clears them again. Each lookup fails with an error naming the field
 * when the id is absent, and castView checks the view's type. The unbinder works once; a second
 * unbind throws.
 */
package net.bravidor.module.contacts.contact.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class FavoriteNumbersAdapter$ViewHolderFavoriteNumber$$ViewBinder<T extends FavoriteNumbersAdapter.ViewHolderFavoriteNumber> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so it holds the target whose fields are about to be filled.
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.icon_img, "field 'mICon'");
    target.mICon = (ImageView) finder.castView(view, R.id.icon_img, "field 'mICon'");
    view = finder.findRequiredView(source, R.id.main_content, "field 'mMainContent'");
    target.mMainContent = (TextView) finder.castView(view, R.id.main_content, "field 'mMainContent'");
    view = finder.findRequiredView(source, R.id.sub_content, "field 'mSubContent'");
    target.mSubContent = (TextView) finder.castView(view, R.id.sub_content, "field 'mSubContent'");
    view = finder.findRequiredView(source, R.id.favorite_num_img, "field 'mFavorite'");
    target.mFavorite = (ImageView) finder.castView(view, R.id.favorite_num_img, "field 'mFavorite'");
    return unbinder;
  }

  /**
   * Subclasses can override this hook to return an unbinder that clears more fields.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<T>(target);
  }

  protected static class ViewHolderUnbinder<T extends FavoriteNumbersAdapter.ViewHolderFavoriteNumber> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    protected void clearFields(T target) {
      target.mICon = null;
      target.mMainContent = null;
      target.mSubContent = null;
      target.mFavorite = null;
    }

    @Override
    public final void unbind() {
      // The target is nulled after clearing, so a repeated unbind reaches this check and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }
  }
}
