/*
 * Binds the splash_screen view to the target's ivSplashScreen field in bind and clears that field
 * in unbind.
 */
package cn.com.belterix.clover;

import android.view.View;

import butterknife.ButterKnife;

public class AppStart$$ViewBinder<T extends cn.com.belterix.clover.AppStart> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_screen, "field 'ivSplashScreen'");
    target.ivSplashScreen = finder.castView(view, R.id.splash_screen, "field 'ivSplashScreen'");
  }

  @Override public void unbind(T target) {
    target.ivSplashScreen = null;
  }
}
