/*
 * Launches the app twice through AppTest's launch(): the first launch must land on SplashActivity
 * with its ll_pager view visible and some visible text, and the second on LoginActivity.
 */
package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norvarex.youyuan.activity.LoginActivity;
import com.norvarex.youyuan.activity.SplashActivity;
import com.norvarex.youyuan.helper.SharedPreferencesHelper;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchLandsOnTheGuidePagesAndLaterOnesOnTheLoginScreen() throws Exception {
        Activity screen = launch();
        assertTrue(screen instanceof SplashActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_pager).getVisibility());
        assertTrue(visibleText(screen.getWindow().getDecorView()).length() > 0);

        // The second launch can only route differently if the first one has already made
        // SharedPreferencesHelper.isFirstLogin(app) report false.
        assertTrue(!SharedPreferencesHelper.isFirstLogin(app));
        assertTrue(launch() instanceof LoginActivity);
    }
}
