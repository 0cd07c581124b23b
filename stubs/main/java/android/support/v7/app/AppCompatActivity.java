// Part of a small working replacement of the Android support library, written for this project.
// An Activity whose layout's first Toolbar becomes the platform action bar (title, menu, home-up).
package android.support.v7.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Unlike AppCompat, which needs setSupportActionBar, this makes the first Toolbar the action
     * bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findToolbar(findViewById(android.R.id.content));
        if (toolbar != null) {
            setActionBar(toolbar);
        }
    }

    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
