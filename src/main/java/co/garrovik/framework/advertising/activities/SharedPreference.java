/*
 * Persists ad-unit codes, ad display switches, app-update prompt settings and a full-screen ad
 * throttle in one private SharedPreferences file. Each setter writes through one Editor created in
 * the constructor and commits at once, while each getter reads the same preferences with a fixed
 * default. canShowAdmobFull compares the last stored show time with now through
 * calculateBetweenDate and records now whenever it grants a show, so checking and recording happen
 * in one call.
 */
package co.garrovik.framework.advertising.activities;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SharedPreference
{

    /**
     * Every key below lives in this one file; changing a key string leaves values saved under the
     * old string unreadable to these getters.
     */
    private static final String PREFNAMESETTING = "settinglog";
    private static final String PREFNAMELGIN = "userlog";

    public static final String CODE_ADS_ADMOB = "code_ads_Admob";
    public static final String CODE_SMALL_BANNER = "code_small_banner";
    public static final String CODE_FULL_BANNER = "code_full_banner";
    public static final String SHOW_BANNER_SMALL = "show_banner_small";
    public static final String SHOW_interstitial = "interstitial";

    public static final String VERSION_CODE_UPDATE = "version_code_update";
    public static final String STATE_GOOGLE_UPDATE = "state_google_update";
    public static final String STATE_BAZAAR_UPDATE = "state_bazaar_update";
    public static final String STATE_FORCE_UPDATE = "state_force_update";
    public static final String DIRECT_LINK_UPDATE = "direct_link_update";
    public static final String NEW_RELEASE_UPDATE = "new_release_update";
    public static final String NEW_RELASE_TITLE = "new_relase_title";
    public static final String TEXT_TITLE = "text_title";
    public static final String TEXT_DOWNLOAD_NOW = "text_download_now";

    //show configration full screen 
    public static final String RESHOT_VALUE = "reshot_value";
    public static final String LAST_TIME_SHOW_ADMOB_FULL = "last_time_show_admob_full";
    public static final String COUNT_SHOW_ADMOB_FULL = "count_show_admob_full";

    public static final String STATE_FOR_CONTROL_ADMOB = "state_for_control_admob";

    /**
     * Created once in the constructor together with the editor below, which every setter reuses
     * and commits through.
     */
    private SharedPreferences pref_setting;
    private SharedPreferences.Editor editor_setting;


    public SharedPreference(Context context)
    {
        pref_setting = context.getSharedPreferences(PREFNAMESETTING, Context.MODE_PRIVATE);
        editor_setting = pref_setting.edit();

    }


    /**
     * Stores the three ad-unit codes in a single commit; each has its own getter below.
     */
    public void setCodeAdsAdmob(String code_ads_admob, String code_small_banner, String code_full_banner)
    {
        editor_setting.putString(CODE_ADS_ADMOB, code_ads_admob);
        editor_setting.putString(CODE_SMALL_BANNER, code_small_banner);
        editor_setting.putString(CODE_FULL_BANNER, code_full_banner);
        editor_setting.commit();
    }


    public String getCodeAdsAdmob()
    {
        return pref_setting.getString(CODE_ADS_ADMOB, "");
    }

    public String getCodeAdsBannerSmallAdmob()
    {
        return pref_setting.getString(CODE_SMALL_BANNER, "");
    }

    public String getCodeAdsBannerFullAdmob()
    {
        return pref_setting.getString(CODE_FULL_BANNER, "");
    }

    public void setSettingAds(boolean banner_small, boolean interstitial)
    {
        editor_setting.putBoolean(SHOW_BANNER_SMALL, banner_small);
        editor_setting.putBoolean(SHOW_interstitial, interstitial);

        editor_setting.commit();
    }

    /**
     * Defaults to true, so the banner counts as enabled before anything is saved; every boolean
     * getter in this class defaults to true the same way.
     */
    public boolean isShowBannerSmall()
    {
        return pref_setting.getBoolean(SHOW_BANNER_SMALL, true);
    }


    public boolean isShowInterstitial()
    {
        return pref_setting.getBoolean(SHOW_interstitial, true);
    }


    /**
     * Falls back to 1 when setUpdateAppConfig has never run.
     */
    public int getVersionCode()
    {
        return pref_setting.getInt(VERSION_CODE_UPDATE, 1);
    }

    public boolean isGoogleShow()
    {

        return pref_setting.getBoolean(STATE_GOOGLE_UPDATE, true);

    }

    public boolean isBazzarShow()
    {

        return pref_setting.getBoolean(STATE_BAZAAR_UPDATE, true);
    }

    public boolean isForceUpdate()
    {
        return pref_setting.getBoolean(STATE_FORCE_UPDATE, true);
    }

    public String getDirectLink()
    {
        return pref_setting.getString(DIRECT_LINK_UPDATE, "");
    }

    public String getTextNewRelase()
    {
        return pref_setting.getString(NEW_RELEASE_UPDATE, "");
    }

    public String getNewRelaseTitle()
    {
        return pref_setting.getString(NEW_RELASE_TITLE, "");
    }

    public String getTextTitle()
    {
        return pref_setting.getString(TEXT_TITLE, "");
    }

    public String getTextDownloadNow()
    {
        return pref_setting.getString(TEXT_DOWNLOAD_NOW, "");
    }


    /**
     * Writes all nine update-prompt values in one commit; title is stored under NEW_RELASE_TITLE
     * and title_update under TEXT_TITLE, matching getNewRelaseTitle and getTextTitle.
     */
    public void setUpdateAppConfig(int version, boolean google_update, boolean bazzar_update, String link, boolean force, String text, String title, String title_update, String dnl_now)
    {
        editor_setting.putInt(VERSION_CODE_UPDATE, version);
        editor_setting.putBoolean(STATE_GOOGLE_UPDATE, google_update);
        editor_setting.putBoolean(STATE_BAZAAR_UPDATE, bazzar_update);
        editor_setting.putBoolean(STATE_FORCE_UPDATE, force);
        editor_setting.putString(DIRECT_LINK_UPDATE, link);
        editor_setting.putString(NEW_RELEASE_UPDATE, text);
        editor_setting.putString(NEW_RELASE_TITLE, title);
        editor_setting.putString(TEXT_TITLE, title_update);
        editor_setting.putString(TEXT_DOWNLOAD_NOW, dnl_now);
        editor_setting.commit();
    }


    public void setEnableReshot(boolean is_show)
    {
        editor_setting.putBoolean(RESHOT_VALUE, is_show);
        editor_setting.commit();
    }

    public boolean isEnableReshot()
    {
        return pref_setting.getBoolean(RESHOT_VALUE, true);
    }

    /**
     * This class never changes the count itself; callers pass the new value to
     * setCountShowAdmobFull.
     */
    public int getCountShowAdmobFull()
    {
        return pref_setting.getInt(COUNT_SHOW_ADMOB_FULL, 0);
    }

    public void setCountShowAdmobFull(int count)
    {
        editor_setting.putInt(COUNT_SHOW_ADMOB_FULL, count);
        editor_setting.commit();
    }

    /**
     * Private, so within this class the stored show time changes only through canShowAdmobFull.
     */
    private String getLastTimeShowAdmobFull()
    {

        return pref_setting.getString(LAST_TIME_SHOW_ADMOB_FULL, "");
    }

    private void setLastTimeShowAdmobFull(String date)
    {

        editor_setting.putString(LAST_TIME_SHOW_ADMOB_FULL, date);
        editor_setting.commit();
    }


    // Allows a full-screen ad at most once every 45 seconds
    public boolean canShowAdmobFull()
    {
        boolean canShow = false;

        String lastTime = getLastTimeShowAdmobFull();
        Calendar calendar = Calendar.getInstance();
        // Same pattern as calculateBetweenDate so the stored string parses back; it has second
        // resolution, so gaps are whole multiples of 1000 ms.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = simpleDateFormat.format(calendar.getTime());

        // A stored time that is missing or too short to be a timestamp grants the show at once and
        // starts the window.
        if (lastTime.length() > 5)
        {

            float diff = calculateBetweenDate(lastTime, currentDate);
            // Strictly greater: exactly 45 s gives 45000 and is refused, so 46 s is the first
            // allowed gap. A parse failure yields 0 and a clock moved backwards yields a negative
            // gap, both refusing the show.
            if (diff > 45 * 1000)
            {
                // Recorded only when granted, so refused checks do not restart the window; checks
                // 30 s and 46 s after a show give false then true.
                setLastTimeShowAdmobFull(currentDate);
                canShow = true;
            }


        }
        else
        {
            setLastTimeShowAdmobFull(currentDate);
            canShow = true;
        }

        return canShow;
    }

    /**
     * Parses both strings with the yyyy-MM-dd HH:mm:ss pattern and returns date2 minus date1 in
     * milliseconds as a float, or 0 if either fails to parse.
     */
    public float calculateBetweenDate(String date1, String date2)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date d11 = simpleDateFormat.parse(date1);
            Date d22 = simpleDateFormat.parse(date2);

            long difference = d22.getTime() - d11.getTime();
            // These parts are only printed and do not affect the result; 93,000,000 ms gives 1
            // day, 1 hour, 50 minutes, 0 seconds.
            long diffSeconds = difference / 1000 % 60;
            long diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000) % 24;
            long diffDays = difference / (24 * 60 * 60 * 1000);


            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");
            return (float) difference;
        }
        catch (Exception ce)
        {

            ce.printStackTrace();
            return 0;
        }
    }


    public void setStateForControl(boolean state)
    {
        editor_setting.putBoolean(STATE_FOR_CONTROL_ADMOB, state);
        editor_setting.commit();

    }

    public boolean getStateForControl()
    {
        return pref_setting.getBoolean(STATE_FOR_CONTROL_ADMOB, true);
    }
}
