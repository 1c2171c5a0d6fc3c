/*
 * Lists the courses available for the current filter and opens a course's resource files in
 * MaterialListFragment. The list API and the sift screen depend on app.isNewStructCourse(). The
 * old structure keeps GradeDTO and SubjectDTO, while the new one keeps NewSiftView's whole result
 * Bundle and reads the ids from its four keys. onFilterBtnClick starts the sift screen, and
 * onActivityResult stores its answer, relabels the filter text and starts a refresh.
 * MaterialListFragment pages the files, and openOrDownload drives each file through status 0 (not
 * downloaded), 2 (downloading) and 1 (downloaded).
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.CourseResourceListAdapter;
import cn.com.belterix.clover.adapter.TextRowAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.entity.ClassCourse;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.CourseMaterialResult;
import cn.com.belterix.clover.manager.dto.CourseResult;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.view.NewSiftView;
import cn.com.belterix.clover.view.SiftView;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses a parent can follow (CourseApi course list, new or old course structure as the
 * school uses), filtered through the sift screens like the micro-lesson list; a course opens its
 * resource files (MaterialListFragment).
 */
public class CourseListFragment extends ListFragment<ArrayList<ClassCourse>, ClassCourse> {

	private TextRowAdapter<ClassCourse> adapter;
	private TextView filterTv;

	/** Standard structure filters. */
	private GradeDTO gradeDTO;
	private SubjectDTO subjectDTO;
	/** New structure: the last sift result, handed back to NewSiftView to restore its choice. */
	private Bundle newSift;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_course_list;
	}

	@Override
	protected BaseAdapter getAdapter() {
		if (adapter == null) {
			// Only the name and the teacher are bound. The date view is left untouched.
			adapter = new TextRowAdapter<ClassCourse>(getActivity()) {
				@Override
				protected void bind(ClassCourse item, TextView name, TextView date, TextView content) {
					name.setText(item.getName());
					content.setText(item.getTeacherName());
				}
			};
			adapter.setList(datas);
		}
		return adapter;
	}

	@Override
	protected void onCreateView(BaseLayoutInflater inflater, View container) {
		filterTv = (TextView) container.findViewById(R.id.tv_filter);
	}

	@Override
	public void onRefresh() {
		page = 1;
		load(LOAD_REFRESH);
	}

	@Override
	public void onLoadMore() {
		page++;
		load(LOAD_MORE);
	}

	private void load(int type) {
		BaseTask<Void, ArrayList<ClassCourse>> task = new BaseTask<Void, ArrayList<ClassCourse>>() {
			@Override
			protected ArrayList<ClassCourse> doInBackground(Void... params) {
				try {
					CourseApiImpl api = new CourseApiImpl();
					CourseResult result;
					// New structure: four sift ids taken from newSift, each null if not chosen.
					// Old structure: subject id, grade and level id from the DTOs, each null when
					// its DTO is unset.
					if (app.isNewStructCourse()) {
						result = api.getNewStructCourseList(siftId("curLevel"), siftId("curSubject"),
								siftId("curVersion"), siftId("curGrade"), null, page, pageLimit);
					} else {
						result = api.getOldStructCourseList(subjectDTO == null ? null : subjectDTO.getSubjectId(),
								gradeDTO == null ? null : gradeDTO.getGrade(),
								gradeDTO == null ? null : gradeDTO.getLevelId(), null, page, pageLimit);
					}
					// A failed result is thrown and then caught below, so it reaches the listener
					// like any other error.
					if (!result.isSuccess()) {
						throw new AlbumConnectException(result.getMsg());
					}
					// The result is copied into a fresh ArrayList, and a null list becomes an
					// empty one.
					return result.getList() == null ? new ArrayList<ClassCourse>()
							: new ArrayList<ClassCourse>(result.getList());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new TaskListenerAdapter(type));
		task.asynExecute();
	}

	private String siftId(String key) {
		SiftDTO dto = newSift == null ? null : (SiftDTO) newSift.getSerializable(key);
		return dto == null ? null : dto.getId();
	}

	/** The header's "sort": opens the sift screen of the school's course structure. */
	public void onFilterBtnClick() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if (app.isNewStructCourse()) {
			intent.setAction(Constants.ACTION_CUSTOM);
			intent.setClass(getActivity(), NewSiftView.class);
			// The previous result Bundle is passed back so that NewSiftView can show the earlier
			// choice.
			if (newSift != null) {
				b.putAll(newSift);
			}
		} else {
			intent.setClass(getActivity(), SiftView.class);
			// The old sift screen receives ClassFlag 1001, the current DTOs (which may be null)
			// and isMyWeik=false.
			b.putInt("ClassFlag", 1001);
			b.putParcelable("GradeDTO", gradeDTO);
			b.putParcelable("SubjectDTO", subjectDTO);
			b.putBoolean("isMyWeik", false);
		}
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen closed without a result Intent changes nothing.
		if (data == null) {
			return;
		}
		Bundle b = data.getExtras();
		StringBuilder names = new StringBuilder();
		// Result code 0 carries the old-structure DTOs, and 10001 carries the new-structure
		// Bundle. Any other code returns before the label or the list is touched.
		if (resultCode == 0) {
			gradeDTO = (GradeDTO) b.get("GradeDTO");
			subjectDTO = (SubjectDTO) b.get("SubjectDTO");
			append(names, gradeDTO == null ? null : gradeDTO.getLevelGradeName());
			append(names, subjectDTO == null ? null : subjectDTO.getSubjectName());
		} else if (resultCode == 10001) {
			// The whole Bundle is kept, since siftId and the next sift screen both read from it.
			newSift = b;
			for (String key : new String[] { "curLevel", "curSubject", "curVersion", "curGrade" }) {
				SiftDTO dto = (SiftDTO) b.getSerializable(key);
				append(names, dto == null ? null : dto.getName());
			}
		} else {
			return;
		}
		filterTv.setText(names);
		// For example, the names "A" and "B" give "A  B". With nothing chosen the label is empty
		// and hidden.
		filterTv.setVisibility(names.length() == 0 ? View.GONE : View.VISIBLE);
		// Asks the list to refresh so the next load uses the new filters.
		mListView.startRefresh();
	}

	private static void append(StringBuilder names, String name) {
		if (name != null) {
			// The two-space separator goes only between names, never before the first one.
			names.append(names.length() == 0 ? "" : "  ").append(name);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Header rows shift the position, so they are subtracted first, and a tap outside the
		// course rows is ignored.
		int index = position - l.getHeaderViewsCount();
		if (index >= 0 && index < datas.size()) {
			ClassCourse course = datas.get(index);
			UIhelper.addFragmentToStack(getActivity(),
					MaterialListFragment.newInstance(course.getId(), course.getName()));
		}
	}

	/**
	 * Resource files: a course's (arguments KEY_COURSE_ID and KEY_COURSE_TITLE, from CourseApi) or,
	 * without arguments, the host's own course resources (ClassRoomApi.loadTaResource). A file is
	 * downloaded into the files folder, then opened; an online document opens in the web view.
	 */
	public static class MaterialListFragment extends ListFragment<ArrayList<ClassFileDTO>, ClassFileDTO> {

		private CourseResourceListAdapter adapter;

		public static MaterialListFragment newInstance(long courseId, String courseName) {
			MaterialListFragment f = new MaterialListFragment();
			Bundle args = new Bundle();
			args.putLong(Constants.KEY_COURSE_ID, courseId);
			args.putString(Constants.KEY_COURSE_TITLE, courseName);
			f.setArguments(args);
			return f;
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.s6_list_plain;
		}

		@Override
		protected BaseAdapter getAdapter() {
			if (adapter == null) {
				adapter = new CourseResourceListAdapter(getActivity());
				adapter.setButtonImtemClickListener(new CourseResourceListAdapter.ButtonImtemClickListener() {
					@Override
					public void onclick(View v, ClassFileDTO classFile) {
						openOrDownload(getActivity(), adapter, classFile);
					}
				});
			}
			return adapter;
		}

		/** The adapter copies its rows: it gets the page (refresh) or the rows so far plus it. */
		@Override
		protected ArrayList<ClassFileDTO> filter(ArrayList<ClassFileDTO> result) {
			// Page 1 gives the adapter only the new rows. A later page gives a copy of datas plus
			// the new rows, for example 20 rows plus 10 gives 30. The result itself goes back to
			// the base class unchanged.
			List<ClassFileDTO> rows = new ArrayList<ClassFileDTO>(page == 1 ? new ArrayList<ClassFileDTO>() : datas);
			rows.addAll(result);
			adapter.setList(rows);
			return result;
		}

		@Override
		public void onRefresh() {
			page = 1;
			load(LOAD_REFRESH);
		}

		@Override
		public void onLoadMore() {
			page++;
			load(LOAD_MORE);
		}

		private void load(int type) {
			// Read once on the UI thread. With no arguments, the host's own resources are loaded
			// instead of a course's.
			final Bundle args = getArguments();
			BaseTask<Void, ArrayList<ClassFileDTO>> task = new BaseTask<Void, ArrayList<ClassFileDTO>>() {
				@Override
				protected ArrayList<ClassFileDTO> doInBackground(Void... params) {
					try {
						List<ClassFileDTO> list;
						if (args != null) {
							CourseMaterialResult result = new CourseApiImpl().getCourseMaterialList(
									args.getLong(Constants.KEY_COURSE_ID), args.getString(Constants.KEY_COURSE_TITLE),
									page, pageLimit);
							if (!result.isSuccess()) {
								throw new AlbumConnectException(result.getMsg());
							}
							list = result.getList();
						} else {
							// The page and limit are passed as strings, and the third argument is
							// null.
							String json = new ClassRoomApiImpl().loadTaResource(mContext,
									String.valueOf(page), String.valueOf(pageLimit), null);
							JSONArray array = new JSONObject(json).optJSONArray("list");
							list = new ArrayList<ClassFileDTO>();
							// The null check in the loop condition turns a missing "list" into an
							// empty result.
							for (int i = 0; array != null && i < array.length(); i++) {
								list.add(new Gson().fromJson(array.getJSONObject(i).toString(), ClassFileDTO.class));
							}
						}
						// A null list from the course API also becomes an empty ArrayList.
						return list == null ? new ArrayList<ClassFileDTO>() : new ArrayList<ClassFileDTO>(list);
					} catch (Exception e) {
						publishProgress(new AlbumConnectException(e.getMessage()));
					}
					return null;
				}
			};
			task.setTaskListener(new TaskListenerAdapter(type));
			task.asynExecute();
		}

		/**
		 * A downloaded file (status 1) opens; an online document opens in the web view; any other
		 * is downloaded to Constants.buildFilePath() as "id.suffix" and then opened.
		 */
		static void openOrDownload(final Activity activity, final BaseAdapter adapter, final ClassFileDTO file) {
			// Only statuses 1 and 0 lead anywhere, plus the online case. A file already
			// downloading (status 2) does nothing when tapped again.
			if (file.getNotityStatus() == 1) {
				open(activity, file.getSavePath());
			} else if (file.isOnline()) {
				UIhelper.goToWebView(activity, file.getUrl(), file.getResName(), false);
			} else if (file.getNotityStatus() == 0) {
				HttpUtils http = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
				String savePath = Constants.buildFilePath();
				// For example, id 42 with suffix pdf gives "42.pdf". filePath joins
				// buildFilePath() and the name without adding a separator.
				String saveName = file.getId() + "." + file.getSuffix();
				file.setName(file.getResName());
				file.setUrl(Constants.buildFileUrl(http.getHost(), file.getId()));
				file.setSavePath(savePath);
				file.setSaveName(saveName);
				file.setFilePath(savePath + saveName);
				file.setAction(RemoteJob.ACTION_DOWNLOAD);
				file.setModelId(RemoteJob.RESOURCES_MODE);
				// Status 2 is set and redrawn before the window opens, so further taps fall
				// through until the download ends.
				file.setNotityStatus(2);
				adapter.notifyDataSetChanged();
				OpusFileLoadingWindow window = new OpusFileLoadingWindow(activity, RemoteJob.RESOURCES_MODE);
				window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
					@Override
					public void onFinished(OpusFileLoadingWindow w) {
						file.setNotityStatus(1);
						// savePath now holds the full file path, which the status-1 branch opens
						// on the next tap.
						file.setSavePath(file.getFilePath());
						adapter.notifyDataSetChanged();
						open(activity, file.getFilePath());
					}

					@Override
					public void onCancled() {
						// A cancelled download drops back to status 0, so the next tap downloads
						// again.
						file.setNotityStatus(0);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError() {
						// An error also resets to status 0 to allow a retry, and shows a warning.
						file.setNotityStatus(0);
						adapter.notifyDataSetChanged();
						FoxToast.showWarning(activity, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
					}
				});
				window.download(file);
				// The download is started before the window is shown, and the window is anchored
				// to the activity's decor view.
				window.show(activity.getWindow().getDecorView());
			}
		}

		private static void open(Activity activity, String path) {
			try {
				// Any exception from opening, such as a missing file or no app to open it, shows
				// ex_file_not_open instead of propagating.
				FileUtils.openFile(path, activity);
			} catch (Exception e) {
				FoxToast.showWarning(activity, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
			}
		}
	}
}
