package co.garrovik.adabazi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import co.garrovik.adabazi.UIinit.Shared;

/**
 * The launcher: records this run's time, which CheckRecentRun reads as the last run, and starts
 * the reminder check.
 */
public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared.init(getBaseContext());
        Shared.write("m2", String.valueOf(System.currentTimeMillis()));
        startService(new Intent(this, CheckRecentRun.class));
    }
}
