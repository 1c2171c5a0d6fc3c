/*
 * Hooks a global layout listener onto the activity's root content view. On every layout pass it
 * measures the window area still visible. Only when that height has changed does it set the
 * content's height and ask for a new layout.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps an input box above the soft keyboard in a screen whose window does not resize for it:
 * while the keyboard is up and the target's view has the focus, the content is shrunk to the
 * part of the window the keyboard leaves free; otherwise it fills the window again.
 */
public class InputHelper {

	/** The view whose input the keyboard must not cover. */
	public interface FocusTarget {
		View getFocusView();
	}

	private final View content;
	private int usableHeightPrevious;
	private FocusTarget target;

	public static InputHelper assistActivity(Activity activity) {
		return new InputHelper(activity);
	}

	private InputHelper(Activity activity) {
		FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
		// The first child of the content frame is the view given to setContentView.
		content = frame.getChildAt(0);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeContent();
			}
		});
	}

	public void setTarget(FocusTarget target) {
		this.target = target;
	}

	private void resizeContent() {
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		int usableHeight = visible.bottom - visible.top;
		// Skipping unchanged heights stops the requestLayout below from re-running this listener
		// without end.
		if (usableHeight == usableHeightPrevious) {
			return;
		}
		usableHeightPrevious = usableHeight;
		int fullHeight = content.getRootView().getHeight();
		View focus = target == null ? null : target.getFocusView();
		// The keyboard counts as up when it hides more than a quarter of the root. Example: root
		// 1920 with 1000 visible hides 920 > 480, while a 72-pixel status bar alone does not.
		boolean keyboardUp = fullHeight - usableHeight > fullHeight / 4;
		ViewGroup.LayoutParams params = content.getLayoutParams();
		// With no target, the content shrinks whenever the keyboard is up. A target whose view
		// lacks focus keeps the full height. A target set later takes effect only on the next
		// height change.
		params.height = keyboardUp && (focus == null || focus.hasFocus())
				? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
		content.requestLayout();
	}
}
