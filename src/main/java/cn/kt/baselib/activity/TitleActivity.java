package cn.kt.baselib.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.logistics.hs.R;

/**
 * A screen under a title bar: back (closes the screen), the title (the activity title) and a text
 * on the right that each screen may use. setContentView puts the screen's layout below the bar.
 */
public class TitleActivity extends BaseActivity {
    private View titleBar;
    private TextView backView;
    private TextView titleView;
    private TextView rightView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_title_activity);
        titleBar = findViewById(R.id.base_title_bar);
        backView = findViewById(R.id.base_back);
        titleView = findViewById(R.id.base_title);
        rightView = findViewById(R.id.tv_right);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText(getTitle());
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public View getTitleBar() {
        return titleBar;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getBackView() {
        return backView;
    }

    public TextView getTitleBackView() {
        return backView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public TextView getTvRight() {
        return rightView;
    }
}
