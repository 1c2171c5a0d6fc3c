package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.task.JoinClassByCodeTask;
import cn.com.belterix.clover.entity.JoinClassResult;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class codes: join a class by its code; a teacher also sees the codes of the own classes, to
 * hand them to students and parents.
 */
public class ClassesCodeActivity extends BaseActivity {

	private final List<ClassModel> classes = new ArrayList<>();
	private BaseAdapter adapter;
	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_classes_code);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.s1_class_codes);
		etCode = (EditText) findViewById(R.id.classes_code_input);
		findViewById(R.id.classes_code_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinClass();
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return classes.size();
			}

			@Override
			public Object getItem(int position) {
				return classes.get(position);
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
				ClassModel model = classes.get(position);
				((TextView) convertView.findViewById(R.id.class_code_name)).setText(model.getName());
				((TextView) convertView.findViewById(R.id.class_code_value)).setText(model.getClassCode());
				return convertView;
			}
		};
		((ListView) findViewById(R.id.classes_code_list)).setAdapter(adapter);
		boolean teacher = AppContext.getInstance().getHost().isTeacher();
		findViewById(R.id.classes_code_mine).setVisibility(teacher ? View.VISIBLE : View.GONE);
		if (teacher) {
			loadClasses();
		}
	}

	private void loadClasses() {
		FindClassesTask task = new FindClassesTask(this);
		task.setTaskListener(new BaseTask.TaskListener<List<ClassModel>>() {
			@Override
			public void onSucess(List<ClassModel> result) {
				classes.clear();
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

	private void joinClass() {
		String code = etCode.getText().toString().trim();
		if (StringUtils.isEmpty(code)) {
			etCode.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, R.anim.shake));
			FoxToast.showException(this, R.string.s1_class_code_empty, Toast.LENGTH_SHORT);
			return;
		}
		JoinClassByCodeTask task = new JoinClassByCodeTask();
		task.setTaskListener(new BaseTask.TaskListener<JoinClassResult>() {
			@Override
			public void onSucess(JoinClassResult result) {
				FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				if (result.isSuccess()) {
					etCode.setText("");
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute(code);
	}
}
