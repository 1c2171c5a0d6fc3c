package cn.com.belterix.courseelective.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.CourseBean;

/**
 * Elective courses, one row each: cover, name, teacher, places taken, and (when shown) the button
 * that chooses the course or cancels the choice.
 */
public class CourseListAdapter extends ArrayListAdapter<CourseBean> {

    private boolean showOpBtn = true;
    private Listener listener;
    private CourseElectiveApiImpl api = new CourseElectiveApiImpl();

    public CourseListAdapter(Activity context) {
        super(context);
    }

    public void showOpBtn(boolean show) {
        showOpBtn = show;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_elective, parent, false);
        }
        final CourseBean course = mList.get(position);
        api.displayCourseCoverImage(course.getCover(), (ImageView) convertView.findViewById(R.id.iv_cover));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(course.getName());
        ((TextView) convertView.findViewById(R.id.tv_author)).setText(course.getTeacherName());
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(
                mContext.getString(R.string.course_places, course.getSelectedNum(), course.getMaxNum()));
        Button op = (Button) convertView.findViewById(R.id.btn_operate);
        op.setVisibility(showOpBtn ? View.VISIBLE : View.GONE);
        op.setText(course.isSelected() ? R.string.course_cancel_select : R.string.course_select);
        op.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpBtnClick(course);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(course);
                }
            }
        });
        return convertView;
    }

    public interface Listener {
        void onItemClick(CourseBean item);

        void onOpBtnClick(CourseBean item);
    }
}
