/*
 * Shows a full-screen splash for INTERVAL milliseconds, then replaces itself with ActivityHome
 * when the stored preference initFlg is 1, or with ActivityInit otherwise. A refresh extra of 1
 * skips the layout and the preference and forwards to ActivityHome after 1 ms. The delayed jump
 * lives on handler, which onStop and onDestroy clear, so leaving the screen early cancels it.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class ActivitySplash extends Activity
{
    /**
     * Delay in milliseconds before leaving the splash.
     */
    private final int INTERVAL = 2000;
    private Handler handler;
    private String initFlg = "";
    private String refresh = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature has to be requested before any content is set, which happens only
        // later in onResume.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        refresh = "";
        if (getIntent().getExtras() != null)
        {
            // Stays null when the extras lack the key; onResume checks for null before comparing.
            refresh = (String)getIntent().getExtras().get("refresh");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refresh path: a 1 ms post forwards to ActivityHome without ever setting the splash
        // layout.
        if ((refresh != null) && (refresh.equals("1")))
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(getApplication(), ActivityHome.class);
                    startActivity(intent);
                    finish();
                }
            }, 1);
        }
        else
        {
            setContentView(R.layout.activity_splash);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // Read on each resume; an absent key gives the empty string, which routes to
            // ActivityInit.
            initFlg = pref.getString("initFlg", "");

            startHandler();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopHandler();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopHandler();
    }

    private void startHandler()
    {
        // A resume without a stop in between must not leave the earlier wait pending as well.
        stopHandler();
        handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // finish follows either start, so the splash is not left on the back stack.
                if (initFlg.equals("1"))
                {
                    Intent intent = new Intent(getApplication(), ActivityHome.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent(getApplication(), ActivityInit.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, INTERVAL);
    }

    private void stopHandler()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
