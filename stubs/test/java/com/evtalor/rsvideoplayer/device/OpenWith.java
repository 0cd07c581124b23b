package com.evtalor.rsvideoplayer.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtalor.rsvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Stands for another app's "open with": sends a VIEW intent for the video file given by
 * -Dvideo=<file>, starts the activity the system resolves it to, lets a second of it play, taps the
 * screen, and prints the controller's title and times and the caption shown.
 * Run: mvn -q test -Dtest=OpenWith -Dvideo=/path/to/file.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWith {

    @Test
    @SuppressWarnings("unchecked")
    public void open() throws Exception {
        File video = new File(System.getProperty("video")).getAbsoluteFile();
        Device.setUp(video.getParentFile());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*");
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(target.activityInfo.name), intent).setup().get();
        Device.showSurfaces(activity);
        Device.advance(1000);
        long now = SystemClock.uptimeMillis();
        View screen = activity.getWindow().getDecorView();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.getWidth() / 2, screen.getHeight() / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, screen.getWidth() / 2, screen.getHeight() / 2, 0));
        Device.idle();
        TextView caption = (TextView) activity.findViewById(R.id.offLine_subtitleText);
        System.out.println("\n" + text(activity, R.id.videoTitle) + "\n" + text(activity, R.id.time_current) + " / "
                + text(activity, R.id.time) + "\n" + (caption.getVisibility() == View.VISIBLE ? caption.getText() : ""));
    }

    private static CharSequence text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? "" : view.getText();
    }
}
