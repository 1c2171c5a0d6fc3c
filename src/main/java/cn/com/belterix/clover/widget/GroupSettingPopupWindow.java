/*
 * Bottom popup with receive-alert, unreceive and cancel rows for a group's notification setting.
 * The first constructor inflates the layout and routes all three row clicks to the given Context,
 * which must implement View.OnClickListener. show and hide open the popup at the bottom of the
 * anchor view's window and close it. GroupInfoActivity calls noticeRefresh to mark which option is
 * current.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.GroupInfoActivity;

public class GroupSettingPopupWindow extends PopupWindow implements GroupInfoActivity.RefreshWindowState {

    private Context mContext;
    private LayoutInflater inflater;
    private View anchorView;

    /**
     * State codes accepted by noticeRefresh; any other value is shown the same way as
     * RECEIVE_ALERT.
     */
    private static final int RECEIVE_ALERT = 0;
    private static final int UNRECEIVE = 2;

    private RelativeLayout rl_receive_alert;
    private RelativeLayout rl_unreceive;
    private RelativeLayout rl_cancel;

    private ImageView img_receive_alert;
    private ImageView img_unreceive;

    public GroupSettingPopupWindow(Context c, View anchorView) {

        this.mContext = c;
        this.anchorView = anchorView;
        this.inflater = LayoutInflater.from(mContext);

        init();
        initEvent();
    }

    /**
     * Builds no content view and sets no anchor, so show and noticeRefresh depend on the other
     * constructor's setup.
     */
    public GroupSettingPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {

        View view = inflater.inflate(R.layout.popup_group_setting_layout, null);

        rl_receive_alert = (RelativeLayout) view.findViewById(R.id.ll_receive_alert);
        rl_unreceive = (RelativeLayout) view.findViewById(R.id.ll_unreceive);
        rl_cancel = (RelativeLayout) view.findViewById(R.id.ll_cancel);

        img_receive_alert = (ImageView) view.findViewById(R.id.img_receive_alert);
        img_unreceive = (ImageView) view.findViewById(R.id.img_unreceive);

        // PopupWindow needs a background drawable before outside touches and the back key can
        // dismiss it on older platform versions; an empty ColorDrawable adds nothing visible.
        setBackgroundDrawable(new ColorDrawable());
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setContentView(view);

        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.PpopupGroupSettingStyle);

        update();
    }

    private void initEvent() {
        // The cast throws ClassCastException if the Context passed to the constructor does not
        // implement View.OnClickListener.
        rl_receive_alert.setOnClickListener((View.OnClickListener) mContext);
        rl_unreceive.setOnClickListener((View.OnClickListener) mContext);
        rl_cancel.setOnClickListener((View.OnClickListener) mContext);
    }

    public void show() {
        // The isShowing check keeps repeated calls from showing the window a second time.
        if (!isShowing()) showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public void hide() {
        if (isShowing()) dismiss();
    }

    @Override
    public void noticeRefresh(int state) {

        // Only one check image is visible at a time: state 2 shows the unreceive mark, while 0 and
        // every other value show the receive-alert mark.
        switch (state) {
            case RECEIVE_ALERT:
                img_receive_alert.setVisibility(View.VISIBLE);
                img_unreceive.setVisibility(View.GONE);
                break;

            case UNRECEIVE:
                img_receive_alert.setVisibility(View.GONE);
                img_unreceive.setVisibility(View.VISIBLE);
                break;
            default:
                img_receive_alert.setVisibility(View.VISIBLE);
                img_unreceive.setVisibility(View.GONE);
                break;
        }
    }

}
