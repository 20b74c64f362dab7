/*
 * Main screen activity that loads the native "cpplib" library and fills shared SConstants values
 * from its native calls. It then hands theming, component setup, menus and back navigation to a
 * CommonActivityHelper. Pressing back on the home screen closes the activity; on any other screen
 * the helper handles it.
 */
package com.cyrilio.unebpapers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.constants.SConstants;
import com.cyrilio.commonlibrary.entry.CommonActivityHelper;
import com.cyrilio.commonlibrary.entry.CommonListener;

public class MainActivity extends AppCompatActivity {

    private static String TAG;
    static {
        System.loadLibrary("cpplib");

        TAG =MainActivity.class.getSimpleName();

    }
    // Implemented in the native "cpplib" library
    public native String getPacker();
    public native String getPackerN();
    public native boolean boolMethod(int si);
    CommonListener commonListener ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs first, so the shared constants are set before anything later in onCreate reads
        // SConstants.
        initConstants();

        commonListener=new CommonActivityHelper(this);
        // The saved theme is applied before super.onCreate, so it is in place when the activity
        // creates its views.
        commonListener.setSavedTheme();

        super.onCreate(savedInstanceState);
        commonListener.initComponents();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (SConstants.CURRENT_SCREEN.equals("HOME_SCREEN")) {
                    finish();
                }else{
                    commonListener.onBackPressed();
                }
            }
        });

        boolMethod(SConstants.SI);

    }
    private void initConstants() {
        SConstants.app_home_path = "africa/uganda/";
        SConstants.packer = getPacker().toCharArray();
        SConstants.packerN = getPackerN().toCharArray();

    }
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        commonListener.inflateMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        commonListener.handleMenuOptionActions(item);
        // The helper handles the selected item, and the superclass result is still returned so
        // default menu handling applies.
        return super.onOptionsItemSelected(item);
    }

}
