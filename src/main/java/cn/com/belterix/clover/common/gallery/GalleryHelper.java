/*
 * Declares what each gallery type supplies: filling a page's view from its parameters, and taking
 * the control that shows the original.
 */
package cn.com.belterix.clover.common.gallery;

import android.view.View;

/**
 * Fills one gallery page for one kind of gallery (see GalleryType). The gallery screen hands over
 * its "view original" control once, before the first page is shown.
 */
public interface GalleryHelper {

	void showGalleryItem(View itemView, GalleryParam param);

	void attachOrginOperView(View orginOperView);
}
