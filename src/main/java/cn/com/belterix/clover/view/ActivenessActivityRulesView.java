/*
 * Shows the activeness rules screen. It loads the intro layout, shows its header with the rule
 * title, and makes the header back button, the enter_activeness_tv text and the hardware back key
 * all close the activity.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;

import com.ioc.view.BaseActivity;

/**
 * 活跃规则详情
 */
public class ActivenessActivityRulesView extends BaseActivity{

    @Bind(R.id.enter_activeness_tv)
    TextView enter_activeness_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activeness_intro);
        initHeader();
        // enter_activeness_tv must already be bound here, otherwise this call throws
        // NullPointerException.
        enter_activeness_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivenessActivityRulesView.this.finish();
            }
        });
    }

    private void initHeader(){
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivenessActivityRulesView.this.finish();
            }
        });
        findViewById(R.id.activeness_intro_header).setVisibility(View.VISIBLE);
        TextView title = (TextView)findViewById(R.id.header_title);
        title.setText(R.string.activity_rule);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK){
            // finish() runs first and the event is still passed to super, so default back handling
            // also happens.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
