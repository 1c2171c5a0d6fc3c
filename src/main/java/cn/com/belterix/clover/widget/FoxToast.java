/*
 * Shows short messages in a toast whose view is one inflated layout shared by all calls, tinted
 * green for plain messages and orange for warnings and exceptions. Every public method first calls
 * getInstance to build the shared view once. Most then set the text background colour and hand the
 * text to makeToast, which creates one static Toast on first use and afterwards only swaps its
 * text. showExceptionAtBottom goes through toast instead, which builds a fresh Toast anchored to
 * the bottom but still shows the same shared view.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.utils.StringUtils;

public class FoxToast {

    /**
     * Filled from AppContext in the static block; the colour and string lookups in most show
     * methods use this context, not the Context passed in.
     */
    private static Context context;

    private static FoxToast foxToast;

    private View view;

    private TextView tvContent;

    private static Toast toast;

    /**
     * Top offset in pixels that makeToast uses when y is -1; recomputed by each FoxToast
     * construction.
     */
    private static float headerHeight;

    /**
     * Both colours resolve to the same resource, so warnings and exceptions look alike.
     */
    private static final int warningColor = R.color.orange_normal;
    private static final int exceptionColor = R.color.orange_normal;

    static {
        if (context == null) {
            context = AppContext.getInstance();
        }

    }

    private FoxToast(Context context) {

        // On screens with density below 2 the offset also includes UIhelper.getNativeBarHeight();
        // e.g. density 1.5 gives the header dimension plus that height, while density 3 gives the
        // header dimension alone.
        if (UIhelper.getDensity() < 2) {
            headerHeight = context.getResources().getDimension(R.dimen.widget_header_height_dimen) + UIhelper.getNativeBarHeight();
        } else {
            headerHeight = context.getResources().getDimension(R.dimen.widget_header_height_dimen);
        }

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.widget_toast, null);
        }

        if (tvContent == null) tvContent = (TextView)view.findViewById(R.id.widget_toast_content);
    }

    /**
     * Creates the singleton once, from the application context, so the shared view, tvContent and
     * headerHeight exist before any show method touches foxToast.
     */
    private static void getInstance() {
        if (foxToast == null) {
            foxToast = new FoxToast(AppContext.getInstance());
        }
    }

    private static void toast(Context context, CharSequence charsequence, int duration) {
        getInstance();
        foxToast.tvContent.setText(charsequence);
        // A new Toast is built on every call, unlike makeToast, so duration and the bottom,
        // full-width placement apply each time.
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(foxToast.view);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    public static void showToast(Context cxt, CharSequence charsequence, int duration) {
        getInstance();
        if (!StringUtils.isEmpty(charsequence)) {
            foxToast.tvContent.setBackgroundColor(context.getResources().getColor(R.color.green));
            // A y of -1 makes makeToast place the toast headerHeight pixels from the top.
            makeToast(0, -1, charsequence.toString(), duration);
        }
    }

    public static void showToast(Context cxt, int resource, int duration) {
        getInstance();

        if (context != null) {
            String charsequence = context.getString(resource);
            foxToast.tvContent.setBackgroundColor(context.getResources().getColor(R.color.green));
            makeToast(0, -1, charsequence, duration);
        }
    }

    public static void showException(Context cxt, CharSequence charsequence, int duration) {
        getInstance();
        if (!StringUtils.isEmpty(charsequence)) {
            foxToast.tvContent.setBackgroundColor(context.getResources().getColor(exceptionColor));
            makeToast(0, -1, charsequence.toString(), duration);
        }
    }

    public static void showExceptionAtLocation(Context cxt, int x, int y, CharSequence charsequence, int duration) {
        getInstance();
        if (!StringUtils.isEmpty(charsequence)) {
            foxToast.tvContent.setBackgroundColor(context.getResources().getColor(exceptionColor));
            makeToast(x, y, charsequence.toString(), duration);
        }
    }

    public static void showExceptionAtBottom(Context cxt, CharSequence charsequence, int duration) {
        getInstance();
        foxToast.tvContent.setBackgroundColor(context.getResources().getColor(exceptionColor));
        // Unlike the other show methods, this one does not skip empty text.
        toast(context, charsequence, duration);
    }

    public static void showException(Context cxt, int resource, int duration) {
        getInstance();
        foxToast.tvContent.setBackgroundColor(context.getResources().getColor(exceptionColor));
        String charsequence = context.getString(resource);
        makeToast(0, -1, charsequence, duration);
    }

    public static void showWarning(Context cxt, CharSequence charsequence, int duration) {
        getInstance();
        if (!StringUtils.isEmpty(charsequence)) {
            foxToast.tvContent.setBackgroundColor(context.getResources().getColor(warningColor));
            makeToast(0, -1, charsequence.toString(), duration);
        }
    }

    public static void showWarning(Context cxt, int resource, int duration) {
        getInstance();
        foxToast.tvContent.setBackgroundColor(context.getResources().getColor(warningColor));
        String charsequence = context.getString(resource);
        makeToast(0, -1, charsequence, duration);
    }

    /**
     * The string is read through the passed Context here, while the other resource overloads use
     * the static context.
     */
    public static void showToastAtLocation(Context cxt, float x, float y, int resId, int duration) {
        getInstance();
        String text = cxt.getString(resId);
        showToastAtLocation(cxt, x, y, text, duration);
    }

    public static void showToastAtLocation(Context cxt, float x, float y, String text, int duration) {
        getInstance();
        makeToast(x, y, text, duration);
    }

    /**
     * Duration, padding, width and position are applied only when the static Toast is first
     * created; later calls reuse it and change only the text, so the settings from the first call
     * stay in force.
     */
    private static void makeToast(float x, float y, String text, int duration) {
        Context cxt = AppContext.getInstance();
        if (toast == null) {
            toast = new Toast(cxt);
            toast.setDuration(duration);

            DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
            // Padding is four density units per side, applied only when density is at most 2; e.g.
            // density 1.5 gives 6 px and density 2 gives 8 px.
            if (dm.density <= 2f) {
                int padding = (int) (dm.density * 4);
                foxToast.view.setPadding(padding, padding, padding, padding);
            }

            foxToast.tvContent.setText(text);
            // A minimum width equal to the screen width stretches the toast across the display.
            foxToast.view.setMinimumWidth(dm.widthPixels);
            toast.setView(foxToast.view);
            // -1 marks "no y given": the toast then sits headerHeight pixels below the top, with x
            // as the horizontal offset.
            if (y == -1) {
                toast.setGravity(Gravity.NO_GRAVITY | Gravity.TOP, (int) x, (int) FoxToast.headerHeight);
            } else {
                toast.setGravity(Gravity.NO_GRAVITY | Gravity.TOP, (int) x, (int) y);
            }

        } else {
            foxToast.tvContent.setText(text);
        }

        toast.show();
    }
}
