/*
 * Hosts a single exam-list fragment in a plain container. The fragment reuses ExamResultsFragment
 * and changes only the title and the screen a tapped exam opens.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ExamDTO;
import cn.com.belterix.clover.view.fragment.ExamResultsFragment;

import com.ioc.view.BaseActivity;

/**
 * The exams of the host's classes, opened from an exam message; an exam opens its answer sheet
 * (ExamQuestionView).
 */
public class ExamView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_fragment_container);
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing one, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_container, new ExamListFragment());
			ft.commit();
		}
	}

	/** The exam list, whose rows open the answer sheet instead of the score report. */
	public static class ExamListFragment extends ExamResultsFragment {

		@Override
		protected int getTitle() {
			return R.string.exam_list_title;
		}

		@Override
		protected void onExamClick(ExamResult exam) {
			ExamDTO dto = new ExamDTO();
			// exam.id is a string parsed as a long, so a non-numeric id throws here. The DTO
			// carries only the id and name, which are the fields ExamQuestionView reads.
			dto.setId(Long.parseLong(exam.id));
			dto.setExamName(exam.name);
			Intent intent = new Intent(getActivity(), ExamQuestionView.class);
			intent.putExtra("ExamDTO", dto);
			startActivity(intent);
		}
	}
}
