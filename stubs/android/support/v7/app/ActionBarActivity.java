package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's ActionBarActivity, which Maven Central does not serve: a
 * support-v4 FragmentActivity whose support action bar hands on to the framework's action bar.
 */
public class ActionBarActivity extends FragmentActivity {

    /**
     * Never null here, unlike appcompat's.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
