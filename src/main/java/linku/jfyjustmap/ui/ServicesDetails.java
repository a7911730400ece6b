/*
 * Shows the details of one service, chosen by the int extra "details". That index picks the same
 * entry from three parallel resource arrays: the image array for the logo, the title array for the
 * name, and the content array for the body text. The title bar's back button and the Back key both
 * finish the screen with a left-slide transition. Each time the window gains focus, the title logo
 * shakes after a short delay.
 */
package linku.jfyjustmap.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 业务详细
 */
public class ServicesDetails extends Activity implements View.OnClickListener {
    private ImageView About_Logo, w_title_logo_img;
    private TextView Service_Name, Substance, w_title_name_txt;
    private String[] titles, matters;
    /**
     * 定义应用返回按钮
     */
    private Button w_title_back_btn;
    private Animation mAnimation;
    private TypedArray imges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_servicesdetails);

        // Defaults to 0 when the extra is absent. The same index is read from all three arrays
        // below, so it must be in range for each of them.
        int Index = getIntent().getIntExtra("details", 0);

        w_title_back_btn = (Button) findViewById(R.id.w_title_back_btn);
        w_title_back_btn.setText(R.string.servicelist);
        w_title_back_btn.setVisibility(View.VISIBLE);
        w_title_back_btn.setOnClickListener(this);

        w_title_logo_img = (ImageView) findViewById(R.id.w_title_logo_img);
        // Loaded once here and replayed by onWindowFocusChanged.
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);

        w_title_name_txt = (TextView) findViewById(R.id.w_title_name_txt);
        w_title_name_txt.setText(R.string.servicesdetails);

        About_Logo = (ImageView) findViewById(R.id.about_logo);
        // The resource id is read before recycle(), because the TypedArray must not be used after
        // it is recycled. getResourceId falls back to 0 if the entry is not a resource.
        imges = getResources().obtainTypedArray(R.array.service_list_str_arr_img);
        About_Logo.setImageResource(imges.getResourceId(Index, 0));
        imges.recycle();

        // Parallel to the image array: entry Index of titles and of matters belongs to the same
        // service as image Index.
        titles = getResources().getStringArray(R.array.service_list_str_arr);
        matters = getResources().getStringArray(R.array.distinct_str_arr);

        Service_Name = (TextView) findViewById(R.id.service_name);
        Service_Name.setText(titles[Index]);
        Substance = (TextView) findViewById(R.id.substance);
        Substance.setText(matters[Index]);
    }

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.w_title_back_btn:
                this.finish();
                // Called right after finish() so that closing uses left_in/left_out instead of the
                // default transition.
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;

        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The Handler is created on the UI thread, so the shake runs there 500 ms after focus.
            // Focus can return several times, for example after a dialog or on resuming, and each
            // time posts another shake.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    w_title_logo_img.startAnimation(mAnimation);
                }
            }, 500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        // Back is consumed; other keys, such as volume, get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
