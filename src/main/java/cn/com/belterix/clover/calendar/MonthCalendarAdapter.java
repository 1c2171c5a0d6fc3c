/*
 * Binds one calendar grid cell per CalendarBean. Each cell shows the day of the month and one
 * small circle per event, and is coloured by priority: selected first, then today, then whether
 * the date falls in the highlighted month. The highlighted month is derived from calStartDate, so
 * setCalStartDate must be called before binding any cell that is neither selected nor today.
 * Colours and sizes are resolved once in the constructor, and the cell height depends on the
 * screen height.
 */
package cn.com.belterix.clover.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthCalendarAdapter extends QuickAdapter<CalendarBean> {
    private int selectedColor;
    private int todayBgColor;
    private int itemHeight;
    /**
     * Screen height in pixels above which the cell height is computed from the screen instead of
     * taken from the dimension resource.
     */
    private static final int LIMIT = 900;
    private int screenHeight;
    private int iconSize;
    private Calendar calStartDate;

    public void setCalStartDate(Calendar start) {
        calStartDate = start;
    }

    public MonthCalendarAdapter(Context context, int res, List<CalendarBean> list) {
        super(context, res, list);
        this.itemHeight = context.getResources().getDimensionPixelSize(R.dimen.calendar_item_height);
        this.selectedColor = context.getResources().getColor(R.color.calendar_month_back_select);
        this.todayBgColor = context.getResources().getColor(R.color.calendar_month_back_today);
        this.screenHeight = UIhelper.getScreenHeight();
        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, CalendarBean item) {
        Date date = item.getDate();
        List<CalendarEventDTO> events = item.getEvents();
        TextView dateTv = helper.getView(R.id.calendar_month_date);
        // Date.getDate() gives the day of the month, so only that number is shown.
        dateTv.setText(String.valueOf(date.getDate()));
        LinearLayout container = helper.getView(R.id.eventContainer);
        // A null event list hides the container, while an empty list leaves it visible with no
        // icons.
        if (events != null) {
            container.setVisibility(View.VISIBLE);
            // Cells are recycled, so icons left from a previously bound date are removed before
            // this date's icons are added.
            container.removeAllViews();
            for (int i = 0; i < events.size(); i++) {
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.drawable.calendar_month_count_circle);
                // Each icon is a square of iconSize pixels taken from the padding_small dimension.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconSize, iconSize);
                container.addView(iv, param);
            }
        } else {
            container.setVisibility(View.GONE);
        }

        if (item.isSelected()) {
            helper.getView().setBackgroundColor(selectedColor);
            dateTv.setTextColor(Color.WHITE);
        }else if (CalendarHelper.isToday(date)) {
            helper.getView().setBackgroundColor(todayBgColor);
            dateTv.setTextColor(Color.WHITE);
        }else {
            // Calendar.MONTH is zero-based, so one is added to get a month from 1 to 12 before
            // calling isHighlight.
            Calendar calCalendar = Calendar.getInstance();
            calCalendar.setTime(date);
            int iMonth = calCalendar.get(Calendar.MONTH) + 1;
            if (isHighlight(iMonth)) {
                helper.getView().setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_yes));
                dateTv.setTextColor(context.getResources().getColor(R.color.calendar_month_text_back_yes));
            }else {
                helper.getView().setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_no));
                dateTv.setTextColor(context.getResources().getColor(R.color.calendar_month_text_back_no));
            }
        }
        if (screenHeight > LIMIT) {
            // Twelve rows share the screen height less 95 pixels. For example, a 1920-pixel screen
            // gives (1920 - 95) / 12 = 152 pixels.
            dateTv.setHeight((screenHeight - 95) / 12);
        } else {
            dateTv.setHeight(itemHeight);
        }
    }

    /**
     * Compares the item's 1-based month with calStartDate's zero-based month, so the matching
     * month is the one before calStartDate's. A start in March (MONTH 2) highlights February (2),
     * and a January start (MONTH 0) is mapped to 12 so that December matches.
     */
    private boolean isHighlight(int iMonth) {
        int keyMonth;
        if (calStartDate.get(Calendar.MONTH) == 0) {
            keyMonth = 12;
        } else {
            keyMonth = calStartDate.get(Calendar.MONTH);
        }
        return iMonth == keyMonth;
    }
}
