/*
 * One list and one adapter serve four steps: a teacher's own classes with their codes, then the
 * school's levels, a level's grades and a grade's classes. step chooses both which list the
 * adapter reads and what a row tap does, and showStep is the only place that changes it,
 * refreshing the title, the create row and the list. Picking moves forward by one request per
 * step, while back steps down by one until the own classes. Joining by code or by a picked class,
 * and creating a class, all end on the own classes again.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinClassBuilder;
import cn.com.belterix.clover.album.model.JoinClassModel;
import cn.com.belterix.clover.album.model.JoinGradeModel;
import cn.com.belterix.clover.album.model.JoinLevelModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.task.JoinClassByCodeTask;
import cn.com.belterix.clover.album.task.JoinGetClassTask;
import cn.com.belterix.clover.album.task.JoinGetGradeTask;
import cn.com.belterix.clover.album.task.JoinGetLevelTask;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.JoinClassResult;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class codes: join a class by its code, or pick it by level, grade and class of the school; a
 * teacher also sees the codes of the own classes, to hand them to students and parents, and
 * where the school lets teachers create classes, creates one in the picked grade.
 */
public class ClassesCodeActivity extends BaseActivity {

	/** What the list shows: the own classes, or the school's levels, a level's grades, a grade's classes. */
	private static final int MINE = 0, LEVELS = 1, GRADES = 2, CLASSES = 3;

	/**
	 * Final and refilled in place, unlike the three pick lists, which each response replaces.
	 */
	private final List<ClassModel> classes = new ArrayList<>();
	private List<JoinLevelModel> levels = new ArrayList<>();
	private List<JoinGradeModel> grades = new ArrayList<>();
	private List<JoinClassModel> gradeClasses = new ArrayList<>();
	/**
	 * One of the four step constants; because they run 0 to 3, showStep can index titles by step
	 * and onBackPressed can step back with step - 1.
	 */
	private int step = MINE;
	/**
	 * level and grade hold the last picks; loadGrades, loadGradeClasses and createClass read them,
	 * so they must be set before those run.
	 */
	private JoinLevelModel level;
	private JoinGradeModel grade;
	private BaseAdapter adapter;
	private EditText etCode;
	private TextView tvStep;
	private View vCreate;
	private EditText etNewName;
	private SettingManager setting;
	/**
	 * Read from the host at start; decides whether the own classes are loaded and their title
	 * shown.
	 */
	private boolean teacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_classes_code);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.s1_class_codes);
		setting = AppContext.getInstance().getSettingManager();
		etCode = (EditText) findViewById(R.id.classes_code_input);
		tvStep = (TextView) findViewById(R.id.classes_code_mine);
		vCreate = findViewById(R.id.classes_code_create_row);
		etNewName = (EditText) findViewById(R.id.classes_code_new_name);
		findViewById(R.id.classes_code_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinClass();
			}
		});
		View vFind = findViewById(R.id.classes_code_find);
		// The find button shows only where the setting allows joining a class.
		vFind.setVisibility(setting.isCanJoinClass() ? View.VISIBLE : View.GONE);
		vFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLevels();
			}
		});
		findViewById(R.id.classes_code_create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createClass();
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Count and item both follow step, so the adapter must be notified whenever step
				// or the list it reads changes.
				return step == LEVELS ? levels.size() : step == GRADES ? grades.size()
						: step == CLASSES ? gradeClasses.size() : classes.size();
			}

			@Override
			public Object getItem(int position) {
				return step == LEVELS ? levels.get(position) : step == GRADES ? grades.get(position)
						: step == CLASSES ? gradeClasses.get(position) : classes.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_class_code, parent, false);
				}
				String name;
				// Only own-class rows show a code; pick rows set it empty so a reused row never
				// keeps an earlier code.
				String code = "";
				if (step == LEVELS) {
					name = levels.get(position).getName();
				} else if (step == GRADES) {
					name = grades.get(position).getName();
				} else if (step == CLASSES) {
					name = gradeClasses.get(position).getName();
				} else {
					name = classes.get(position).getName();
					code = classes.get(position).getClassCode();
				}
				((TextView) convertView.findViewById(R.id.class_code_name)).setText(name);
				((TextView) convertView.findViewById(R.id.class_code_value)).setText(code);
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.classes_code_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the own classes does nothing; a pick tap stores the choice and starts
				// the next request, and the step changes only when that request succeeds.
				if (step == LEVELS) {
					level = levels.get(position);
					loadGrades();
				} else if (step == GRADES) {
					grade = grades.get(position);
					loadGradeClasses();
				} else if (step == CLASSES) {
					joinClassById(gradeClasses.get(position).getId());
				}
			}
		});
		teacher = AppContext.getInstance().getHost().isTeacher();
		// Shown before the own classes are requested, so the list starts empty on MINE.
		showStep(MINE);
		if (teacher) {
			loadClasses();
		}
	}

	private void showStep(int step) {
		this.step = step;
		// Indexed by step, so this order must match the step constants.
		int[] titles = {R.string.s1_my_classes, R.string.s1_pick_level, R.string.s1_pick_grade, R.string.s1_pick_class};
		tvStep.setText(titles[step]);
		// On MINE the title shows only for a teacher; every pick step shows it.
		tvStep.setVisibility(step != MINE || teacher ? View.VISIBLE : View.GONE);
		// The create row appears only while picking a class, and only when the setting allows
		// creating one.
		vCreate.setVisibility(step == CLASSES && setting.isCanCreateClass() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void loadClasses() {
		FindClassesTask task = new FindClassesTask(this);
		task.setTaskListener(new BaseTask.TaskListener<List<ClassModel>>() {
			@Override
			public void onSucess(List<ClassModel> result) {
				classes.clear();
				// The response replaces the previous own classes in the same list object.
				classes.addAll(result);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute(AppContext.getInstance().getHost().getId(), null);
	}

	private String schoolId() {
		return AppContext.getInstance().getHost().getSchoolId();
	}

	private void loadLevels() {
		JoinGetLevelTask task = new JoinGetLevelTask(this);
		task.setTaskListener(new PickListener<JoinLevelModel>() {
			@Override
			public void onSucess(List<JoinLevelModel> result) {
				// The response list replaces the field, and showStep then switches the adapter to
				// it.
				levels = result;
				showStep(LEVELS);
			}
		});
		task.execute(schoolId());
	}

	private void loadGrades() {
		JoinGetGradeTask task = new JoinGetGradeTask(this);
		task.setTaskListener(new PickListener<JoinGradeModel>() {
			@Override
			public void onSucess(List<JoinGradeModel> result) {
				grades = result;
				showStep(GRADES);
			}
		});
		// Uses the level from the tap, so the level step must come before this request.
		task.execute(schoolId(), level.getId());
	}

	private void loadGradeClasses() {
		JoinGetClassTask task = new JoinGetClassTask(this);
		task.setTaskListener(new PickListener<JoinClassModel>() {
			@Override
			public void onSucess(List<JoinClassModel> result) {
				gradeClasses = result;
				showStep(CLASSES);
			}
		});
		task.execute(schoolId(), grade.getId());
	}

	/**
	 * Shared network-error toast for the three pick requests; each caller supplies only onSucess.
	 */
	private abstract class PickListener<T> implements BaseTask.TaskListener<List<T>> {
		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		}
	}

	private void joinClass() {
		String code = etCode.getText().toString().trim();
		// An empty code shakes the field and shows a message; nothing is sent.
		if (StringUtils.isEmpty(code)) {
			etCode.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, R.anim.shake));
			FoxToast.showException(this, R.string.s1_class_code_empty, Toast.LENGTH_SHORT);
			return;
		}
		JoinClassByCodeTask task = new JoinClassByCodeTask();
		task.setTaskListener(new JoinListener());
		task.execute(code);
	}

	private void joinClassById(final String classId) {
		BaseTask<Void, JoinClassResult> task = new BaseTask<Void, JoinClassResult>() {
			@Override
			protected JoinClassResult doInBackground(Void... params) {
				try {
					// The raw reply goes through JoinClassBuilder so the shared JoinListener gets
					// the same result type as for a code join.
					return new JoinClassBuilder().build(new ClassesApiImpl().JoinClassById(mContext, classId, null));
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new JoinListener());
		task.execute();
	}

	/** Says how joining went; once in, the own classes show again with the new one. */
	private class JoinListener implements BaseTask.TaskListener<JoinClassResult> {
		@Override
		public void onSucess(JoinClassResult result) {
			// The server's message is shown whether or not joining worked.
			FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
			if (result.isSuccess()) {
				// The joined class id is kept in settings before the screen returns to the own
				// classes.
				setting.keepClass(result.getClassId());
				etCode.setText("");
				// Back on MINE; the own list reloads only for a teacher, since no one else is
				// shown it.
				showStep(MINE);
				if (teacher) {
					loadClasses();
				}
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT);
		}
	}

	/** Creates a class of the picked name in the picked level and grade (its start year). */
	private void createClass() {
		final String name = etNewName.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			etNewName.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, R.anim.shake));
			FoxToast.showException(this, R.string.s1_class_name_empty, Toast.LENGTH_SHORT);
			return;
		}
		// Read at tap time; the create row is visible only on the CLASSES step, and level and
		// grade are both set by then.
		final String levelId = level.getId();
		final String rxnd = grade.getRxnd();
		BaseTask<Void, JoinClassResult> task = new BaseTask<Void, JoinClassResult>() {
			@Override
			protected JoinClassResult doInBackground(Void... params) {
				try {
					return new JoinClassBuilder().build(new ClassesApiImpl().createClass(mContext, levelId, rxnd, name));
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<JoinClassResult>() {
			@Override
			public void onSucess(JoinClassResult result) {
				FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				if (result.isSuccess()) {
					setting.keepClass(result.getClassId());
					etNewName.setText("");
					showStep(MINE);
					// Reloads the own classes so the new one shows with its code.
					loadClasses();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	@Override
	public void onBackPressed() {
		// Back walks one step toward MINE, e.g. from CLASSES to GRADES, showing the lists still
		// held; only on MINE does it leave the screen.
		if (step != MINE) {
			showStep(step - 1);
		} else {
			super.onBackPressed();
		}
	}
}
