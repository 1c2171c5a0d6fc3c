/*
 * Binds the four filter TextViews of a TaWeikFragment to their layout ids through ButterKnife's
 * Finder, and nulls them again on unbind. findRequiredView fails if an id is missing from the
 * layout instead of leaving a null field.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class TaWeikFragment$$ViewBinder<T extends TaWeikFragment> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tvLevelSort, "field 'tvLevelSort'");
		target.tvLevelSort = finder.castView(view, R.id.tvLevelSort, "field 'tvLevelSort'");
		view = finder.findRequiredView(source, R.id.tvGradeSort, "field 'tvGradeSort'");
		target.tvGradeSort = finder.castView(view, R.id.tvGradeSort, "field 'tvGradeSort'");
		view = finder.findRequiredView(source, R.id.tvSubjectSort, "field 'tvSubjectSort'");
		target.tvSubjectSort = finder.castView(view, R.id.tvSubjectSort, "field 'tvSubjectSort'");
		view = finder.findRequiredView(source, R.id.tvVersionSort, "field 'tvVersionSort'");
		target.tvVersionSort = finder.castView(view, R.id.tvVersionSort, "field 'tvVersionSort'");
		
	}

	@Override
	public void unbind(T target) {
		// Clearing every bound field means the fragment keeps no reference to views from a
		// destroyed layout after unbind.
		target.tvLevelSort = null;
		target.tvGradeSort = null;
		target.tvSubjectSort = null;
		target.tvVersionSort = null;
	}

}
