/*
 * Checks under Robolectric how SharedPreference behaves. It reads defaults when nothing is stored
 * and returns what its setters wrote. It limits full-screen ads by the time of the last showing
 * and measures gaps between timestamp strings. Each test builds fresh SharedPreference objects on
 * one application context, so a value set by one instance reaches another only through what the
 * context stores.
 */
package co.garrovik.framework.advertising.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsWhenNeverSet() {
        // A fresh instance on an unwritten store gives empty strings, true for every flag checked,
        // version code 1 and a full-ad counter of 0.
        SharedPreference p = new SharedPreference(context);
        assertEquals("", p.getCodeAdsAdmob());
        assertEquals("", p.getCodeAdsBannerFullAdmob());
        assertTrue(p.isShowBannerSmall());
        assertTrue(p.isShowInterstitial());
        assertEquals(1, p.getVersionCode());
        assertTrue(p.isGoogleShow() && p.isBazzarShow() && p.isForceUpdate());
        assertEquals("", p.getDirectLink());
        assertTrue(p.isEnableReshot());
        assertEquals(0, p.getCountShowAdmobFull());
        assertTrue(p.getStateForControl());
    }

    @Test
    public void valuesSetComeBack() {
        // Every setter runs on its own throwaway instance, so the reads further down prove the
        // values were stored and not just held in one object's fields.
        new SharedPreference(context).setCodeAdsAdmob("app", "small", "full");
        new SharedPreference(context).setSettingAds(false, false);
        // The four trailing strings are distinct, so each getter below shows which argument it
        // returns: "text" for the new-release text, "title" for the new-release title, "update"
        // for the title text and "now" for download-now.
        new SharedPreference(context).setUpdateAppConfig(7, false, false, "link", false, "text", "title", "update", "now");
        new SharedPreference(context).setEnableReshot(false);
        new SharedPreference(context).setCountShowAdmobFull(3);
        new SharedPreference(context).setStateForControl(false);
        SharedPreference p = new SharedPreference(context);
        assertEquals("app", p.getCodeAdsAdmob());
        assertEquals("small", p.getCodeAdsBannerSmallAdmob());
        assertEquals("full", p.getCodeAdsBannerFullAdmob());
        assertFalse(p.isShowBannerSmall() || p.isShowInterstitial());
        assertEquals(7, p.getVersionCode());
        assertFalse(p.isGoogleShow() || p.isBazzarShow() || p.isForceUpdate());
        assertEquals("link", p.getDirectLink());
        assertEquals("text", p.getTextNewRelase());
        assertEquals("title", p.getNewRelaseTitle());
        assertEquals("update", p.getTextTitle());
        assertEquals("now", p.getTextDownloadNow());
        assertFalse(p.isEnableReshot());
        assertEquals(3, p.getCountShowAdmobFull());
        assertFalse(p.getStateForControl());
    }

    @Test
    public void fullScreenAdAtMostEvery45Seconds() {
        SharedPreference p = new SharedPreference(context);
        // The first call allows a showing. The refusal right after shows it recorded when that
        // showing happened.
        assertTrue(p.canShowAdmobFull());
        assertFalse(p.canShowAdmobFull());
        // Backdates the last showing to 46 s ago, just past a 45 s gap, written in the same
        // yyyy-MM-dd HH:mm:ss form the class parses.
        String longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 46000));
        // Writes straight into the "settinglog" file under the class's own key. commit makes the
        // write finish before the next instance reads it.
        context.getSharedPreferences("settinglog", Context.MODE_PRIVATE).edit()
                .putString(SharedPreference.LAST_TIME_SHOW_ADMOB_FULL, longAgo).commit();
        // A new instance reads the backdated time, so the gap counts as passed and a showing is
        // allowed again.
        assertTrue(new SharedPreference(context).canShowAdmobFull());
    }

    @Test
    public void gapBetweenDates() {
        SharedPreference p = new SharedPreference(context);
        // From 10:00:00 to 10:01:30 is 90 s, returned as 90000, so the gap comes back in
        // milliseconds as a float.
        assertEquals(90000f, p.calculateBetweenDate("2024-01-01 10:00:00", "2024-01-01 10:01:30"), 0f);
        // A timestamp that cannot be parsed gives 0 instead of throwing.
        assertEquals(0f, p.calculateBetweenDate("not a date", "2024-01-01 10:01:30"), 0f);
    }
}
