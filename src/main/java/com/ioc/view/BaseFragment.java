/*
 * Routes the platform's onCreateView to a version that takes a BaseLayoutInflater. That wrapper is
 * created fresh for each call, so its bound flag starts false every time the view is built, and
 * the fields bind again to the new view.
 */
package com.ioc.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments. Subclasses build their view in
 * {@link #onCreateView(BaseLayoutInflater, ViewGroup, Bundle)}; the first view inflated there is
 * bound with ButterKnife, so the bound fields can be used right after the inflate call.
 */
public class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(new BaseLayoutInflater(inflater), container, savedInstanceState);
	}

	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A subclass that does not override this has no view.
		return null;
	}

	/** Back and other keys forwarded by the host activity; true when consumed. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/** Makes the given fragment the one this fragment reports its result to. */
	public void setTarget(Fragment target) {
		setTargetFragment(target, 0);
	}

	/**
	 * Inflates layouts for the fragment; the first layout inflated binds the fragment's fields.
	 * Later calls (rows, extra parts added to the root) only inflate.
	 */
	public class BaseLayoutInflater {
		private final LayoutInflater inflater;
		private boolean bound;

		BaseLayoutInflater(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public View inflate(int resource, ViewGroup root) {
			// With a non-null root, LayoutInflater attaches the layout and returns root, so the
			// binding then runs against root.
			View view = inflater.inflate(resource, root);
			if (!bound) {
				bound = true;
				ButterKnife.bind(BaseFragment.this, view);
			}
			return view;
		}
	}
}
