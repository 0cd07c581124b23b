package com.evtalor.rsvideoplayer.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toolbar;

import com.evtalor.rsvideoplayer.R;
import com.evtalor.rsvideoplayer.TabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Stands for the Android home screen's launcher: starts TabBarActivity on the media folder given by
 * -Dmedia=<folder> and prints what its screen shows (title, each tab and its list's rows).
 * Run: mvn -q test -Dtest=Launcher -Dmedia=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        Device.setUp(new File(System.getProperty("media")));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), TabBarActivity.class);
        // Unlike the home launcher, which has the system start the activity from an intent, this
        // builds it directly through Robolectric, whose setup() runs create, start, postCreate,
        // resume and visible in one call.
        Activity activity = Robolectric.buildActivity(TabBarActivity.class, intent).setup().get();
        Device.idle();
        StringBuilder out = new StringBuilder("\n").append(((Toolbar) activity.findViewById(R.id.action_bar)).getTitle());
        TabHost host = (TabHost) activity.findViewById(R.id.tabHost);
        // Robolectric's TabHost keeps the tabs (label, content id) without indicator views
        for (int tab = 0; tab < host.getTabContentView().getChildCount(); tab++) {
            host.setCurrentTab(tab);
            Device.idle();
            out.append("\n[").append(shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorLabel()).append("]");
            ListView list = list(host.getCurrentView());
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                View view = list.getAdapter().getView(row, null, list);
                out.append("\n  ").append(text(view, R.id.folderTitle)).append(" - ").append(text(view, R.id.folderTotals));
            }
        }
        System.out.println(out);
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
