/*
 * List header that shows a collapsible list of schedule entries from a SchedulerAdapter, a tips
 * text for when there are none, and a lazily inflated load-failed view. setHeaderAdapter registers
 * a data observer, so every data change redraws the list collapsed to at most three rows. Clicking
 * the image toggles between that collapsed list and all rows. Rows are rebuilt from scratch on
 * each redraw by asking the adapter for a view for each position.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.SchedulerAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;

public class PaCourseHeader extends LinearLayout {

    private SchedulerAdapter adapter;

    private LinearLayout container;

    private TextView emptyText;
    private ImageView image;
    private TextView text;
    private View loadFailedView;

    public TextView getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(TextView emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Redraws the header collapsed on every adapter change.
     */
    private class Observer extends DataSetObserver {
        @Override
        public void onChanged() {
            expand(false);
        }
    }

    /**
     * Each call registers another Observer on the adapter it is given; this code never unregisters
     * one.
     */
    public void setHeaderAdapter(SchedulerAdapter adapter) {
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(new Observer());
        expand(false);
    }

    public void updateStatus(String msg) {
        // The message is set only while there is no adapter or the adapter has no items.
        if (adapter == null || adapter.getCount() <= 0) {
            emptyText.setText(msg);
        }
    }

    public void showEmptyView() {
        // The ViewStub can be found only before its first inflate, since inflating replaces it in
        // the hierarchy; later calls just make the inflated view visible again.
        ViewStub stub = (ViewStub) findViewById(R.id.view_stup);
        if (stub != null) {
            stub.inflate();
            loadFailedView = findViewById(R.id.load_failed_view);
        } else if (loadFailedView != null) {
            loadFailedView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (loadFailedView != null) {
            loadFailedView.setVisibility(View.GONE);
        }
    }

    public void updateStatus(int resId) {
        updateStatus(getContext().getString(resId));
    }

    /**
     * With no adapter or no items the toggle image is hidden and the existing rows are left in
     * place. Example: 5 items give 3 rows collapsed and 5 expanded; 2 items give 2 rows either
     * way.
     */
    public void expand(boolean more) {
        if (adapter == null || adapter.getCount() == 0) {
            image.setVisibility(View.GONE);
            return;
        }
        image.setVisibility(View.VISIBLE);
        if (more) {
            fillContainer(adapter.getCount());
        } else {
            fillContainer(Math.min(3, adapter.getCount()));
        }
    }

    private void fillContainer(int count) {
        // Rows are cleared first and each is requested with a null convertView, so the adapter is
        // given no old view to reuse.
        container.removeAllViews();
        for (int i = 0; i < count; i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }

    public PaCourseHeader(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.view_list_bg_color));
        // AbsListView layout params let the header be added directly to a list view.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Passing this as the root attaches the inflated layout to the header itself, so the
        // lookups below find views inside it.
        View parent = View.inflate(getContext(), R.layout.pa_course_header, this);
        container = (LinearLayout) parent.findViewById(R.id.scheduler_container);
        emptyText = (TextView) parent.findViewById(R.id.empty_tips);
        image = (ImageView) parent.findViewById(R.id.course_footer_image);
        text = (TextView) parent.findViewById(R.id.course_footer_text);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UIhelper.jumpToTableView(getContext());
            }
        });
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state tracks expansion: the first click shows all rows, and the
                // next collapses back to at most three.
                if (!view.isSelected()) {
                    view.setSelected(true);
                    expand(true);
                } else {
                    view.setSelected(false);
                    expand(false);
                }
            }
        });
    }
}
