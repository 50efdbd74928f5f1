/*
 * Shows the first-run screen and picks its layout from the phase string resource. When phase is
 * "1", a start button records initFlg "1" in the default shared preferences, closes this screen
 * and opens ActivityHome. Otherwise a ViewPager backed by FragmentPagerAdapterInit shows the
 * pages, and three marker images follow the selected page. onTouch darkens a pressed view and
 * restores it on release or cancel.
 */
package com.lansatec.android.thermostorage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

public class ActivityInit
        extends AppCompatActivity
        implements View.OnTouchListener {

    /**
     * Assigned only in the non-phase-1 branch of ready(); the page listener that uses them exists
     * only in that branch.
     */
    private ImageView pagerFirst;
    private ImageView pagerSecond;
    private ImageView pagerThird;

    private TextView initLinkFirst;
    private TextView initLinkSecond;
    private TextView initLinkThird;

    /**
     * 初期画面の表示
     * @param savedInstanceState The saved instance state from last showing
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ready() calls setContentView itself, because the layout depends on the phase resource.
        ready();
    }

    /**
     *　　ActivityInitのリソースの展開
     */
    private void setViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        FragmentPagerAdapterInit fragmentPagerAdapterInit =
                new FragmentPagerAdapterInit(fragmentManager);

        // The listener is added before the adapter is set. Only onPageSelected acts: it lights the
        // marker for positions 0 to 2 and dims the other two, and any other position changes
        // nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    pagerFirst.setImageResource(R.drawable.page_on);
                    pagerSecond.setImageResource(R.drawable.page_off);
                    pagerThird.setImageResource(R.drawable.page_off);
                }else if(position == 1) {
                    pagerFirst.setImageResource(R.drawable.page_off);
                    pagerSecond.setImageResource(R.drawable.page_on);
                    pagerThird.setImageResource(R.drawable.page_off);
                }else if(position == 2) {
                    pagerFirst.setImageResource(R.drawable.page_off);
                    pagerSecond.setImageResource(R.drawable.page_off);
                    pagerThird.setImageResource(R.drawable.page_on);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Setting the adapter here shows the fragments that FragmentPagerAdapterInit supplies,
        // through the support fragment manager.
        viewPager.setAdapter(fragmentPagerAdapterInit);
    }

    /**
     *　初期画面のオブジェクト定義及び初期解説画面の展開
     */
    private void ready() {

        // Compares a string resource, so the screen chosen can differ between resource builds
        // without any code change.
        if(getString(R.string.phase).equals("1")) {
            this.setContentView(R.layout.activity_init_phase_one);
            Button initStart = (Button)this.findViewById(R.id.initStart);
            initStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // apply() saves asynchronously; the "1" value is presumably what marks the
                    // first-run screen as done.
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ActivityInit.this);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("initFlg", "1");
                    editor.apply();
                    // finish() comes before starting ActivityHome, so Back from Home does not
                    // return to this screen.
                    finish();
                    Intent intent = new Intent(ActivityInit.this, ActivityHome.class);
                    startActivity(intent);
                }
            });
        }else {
            setContentView(R.layout.activity_init);

            // The markers are bound before setViews, since the page listener uses them.
            this.pagerFirst = (ImageView) this.findViewById(R.id.pageMakerFirst);
            this.pagerSecond = (ImageView) this.findViewById(R.id.pageMakerSecond);
            this.pagerThird = (ImageView) this.findViewById(R.id.pageMakerThird);

            this.setViews();
        }
    }

    /**
     * タッチ処理の動作
     * @param view ビュー
     * @param motionEvent モーションイベント
     * @return false
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Resources resources = getResources();
        switch(motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN :
                view.setBackgroundColor(resources.getColor(R.color.alphaBlack));
                break ;

            case MotionEvent.ACTION_UP :
                // Release and cancel both return the view to the alpha colour, undoing the
                // darkening from ACTION_DOWN.
                view.setBackgroundColor(resources.getColor(R.color.alpha));
                break;

            case MotionEvent.ACTION_CANCEL:
                view.setBackgroundColor(resources.getColor(R.color.alpha));
                break;
        }
        // Returning false leaves the touch unconsumed, so click handling still happens.
        return false;
    }
}
