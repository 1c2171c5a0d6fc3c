/*
 * Runs a four-page introduction built from the asset images in welcome and shown in a ViewPager,
 * with dot indicators only in the JXT build. The page views are built once and handed to an
 * adapter that reuses them. The user leaves by swiping past the last page, tracked by a counter in
 * the page-change listener, or by tapping the last image. When the activity is opened with
 * key_welcome_back, back is blocked and both exits lead to AppStart instead of a plain finish: the
 * tap goes through a shortcut-creation prompt, and the swipe exits only in the JXT build.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Bind;

import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;

import com.ioc.view.BaseActivity;
import com.tools.ShortcutUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IntroduceView extends BaseActivity {
	private List<View> Views;
	private PagerAdapter adtIntroduce;

	@Bind(R.id.view_introduce_viewpage)
	ViewPager viewpager;

	@Bind(R.id.view_introduce_ll)
	LinearLayout llDots;

	private FoxConfirmDialog dialogShot;

	private boolean jxtVersion;
	
	private boolean isBacekToAppStart;

	/**
	 * Asset file names, one per page in order; the page count and every last-page check derive
	 * from this array's length.
	 */
	public static final String[] welcome = { "bz001.png", "bz002.png",
			"bz003.png", "bz004.png" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTitleBar = false;
		jxtVersion = Constants.SCHOOL_TYPE == CustomVersion.JXT;
		setContentView(R.layout.view_introduce);
		isBacekToAppStart = getIntent().getBooleanExtra("key_welcome_back", false);
		showViews();
	}

	private PagerAdapter getPagerAdapter() {
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return Views.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = Views.get(position);
				// Views are reused rather than re-inflated, so this relies on destroyItem having
				// detached the view after any earlier add.
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(Views.get(position));
			}

			@Override
			public int getItemPosition(Object object) {

				// Reporting every item as moved makes the pager rebuild all pages whenever the
				// adapter is notified of a change.
				return POSITION_NONE;
			}
		};
		return pagerAdapter;
	}

	public void showRadioGroup(int totalPages) {
		llDots.removeAllViews();
		for (int i = 0; i < totalPages; i++) {
			RadioButton radioButton = createRadioButton();
			llDots.addView(radioButton);
		}
	}

	private void showViews() {
		if (Views == null) {
			Views = new ArrayList<View>();
			int pageNumber = welcome.length;
			for (int i = 0; i < pageNumber; i++) {
				Views.add(createPager(i));
			}
		}
		if(jxtVersion){
			showRadioGroup(Views.size());
			// Assumes one dot per welcome entry, which holds because Views was built from the same
			// array.
			for (int i = 0; i < welcome.length; i++) {
				((RadioButton) llDots.getChildAt(i)).setChecked(false);
			}
			((RadioButton) llDots.getChildAt(0)).setChecked(true);
		}
		
		adtIntroduce = getPagerAdapter();
		viewpager.setAdapter(adtIntroduce);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Counts idle scroll states while the last page is selected. For example, reaching the
			// last page sets it to 1 and the idle that follows makes it 2. The next drag that
			// settles on that page again brings it to 3, which triggers the exit.
			private int controllScroll = 0;
			@Override
			public void onPageSelected(int position) {
				if (jxtVersion) {
					for (int i = 0; i < welcome.length; i++) {
						((RadioButton) llDots.getChildAt(i)).setChecked(false);
					}
					((RadioButton) llDots.getChildAt(position)).setChecked(true);
				}
				// Selecting any other page resets the counter, so the exit only happens if the
				// user stays on the last page.
				if (position == welcome.length - 1) {
					controllScroll++;
				} else {
					controllScroll = 0;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (controllScroll > 0 && state == ViewPager.SCROLL_STATE_IDLE) {
					controllScroll++;
					if (controllScroll > 2) {
						controllScroll = 0;
						// When opened with key_welcome_back outside the JXT build, swiping past
						// the end only resets the counter and the activity stays open.
						if (!isBacekToAppStart) {
							finish();
							overridePendingTransition(R.anim.slide_to_left,R.anim.out_to_left);
						} else if(Constants.SCHOOL_TYPE == CustomVersion.JXT) {
							activityFinish();
						}
					}
				}
			}
		});
		viewpager.setCurrentItem(0);
	}

	private RadioButton createRadioButton() {
		RadioButton rb = (RadioButton) getLayoutInflater().inflate(
				R.layout.item_dot_guide_view, null);
		rb.setClickable(false);
		rb.setChecked(false);
		return rb;
	}

	private View createPager(final int currentPage) {
		View introduce = LayoutInflater.from(this).inflate(
				R.layout.item_introduce, null);
		ImageView ivIntroduce = (ImageView) introduce
				.findViewById(R.id.item_introduce_iv);
		ivIntroduce.setScaleType(ImageView.ScaleType.FIT_XY);
		if (currentPage==welcome.length - 1) {
			ivIntroduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!tofinish()) {  
						finish();
						overridePendingTransition(R.anim.slide_to_left,R.anim.out_to_left);
					}
				}
			});
		}

		ivIntroduce.setImageBitmap(getImageView(welcome[currentPage]));
		return introduce;
	}

	/***
	 * assets文件读取图片
	 */
	public Bitmap getImageView(String imagePath) {
		// Returns null when the asset cannot be opened or decoded, which leaves that page's image
		// empty.
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(imagePath);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Swallows back, so a user returning to AppStart must leave through the last page.
			if (isBacekToAppStart) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);

	}
	
	private void CreateShotDialog() {
		dialogShot = new FoxConfirmDialog(this, R.string.notification, R.string.create_shot);
		// Both buttons end in activityFinish, so either choice leaves for AppStart; only the
		// positive button adds the shortcut first.
		dialogShot.setOnPositiveButtonClickListener(
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CreateShot();
					activityFinish();
					dialogShot.hide();
				}
		        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activityFinish();
					dialogShot.hide();
				}
		        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		dialogShot.show();
	}

	private boolean tofinish(){
		boolean hasshot = false ;
		// Returning true tells the tap handler that the dialog will handle leaving, so the handler
		// must not finish on its own.
		if (isBacekToAppStart) {
			CreateShotDialog();
			hasshot = true;
		}
		return hasshot;
	}
	
	private void activityFinish() {
		Intent intent2 = new Intent(IntroduceView.this, AppStart.class);
		startActivity(intent2);
		IntroduceView.this.finish();
	}
	
	private void CreateShot() {
		ShortcutUtils sc = new ShortcutUtils();
		if (!sc.hasShortcut(IntroduceView.this)) {
			sc.CreateShot(IntroduceView.this, R.drawable.ic_launcher,AppStart.class);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The button handlers only hide the dialog, so it is dismissed here to release its window
		// along with the activity.
		if (dialogShot != null) {
			dialogShot.dismiss();
		}
	}
	
	
}
