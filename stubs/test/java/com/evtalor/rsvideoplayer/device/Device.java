package com.evtalor.rsvideoplayer.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stands for the Android device's part under Robolectric: the permissions a user grants, the media
 * store and the media decoder over a media folder, bound services run as real instances, the
 * SurfaceView surfaces, notification buttons reaching their service, and the background threads.
 * Tests and the start commands call setUp first, then the app's real classes.
 */
public final class Device {
    private static PausedExecutorService background;
    private static int startId;

    /** Sets the device up on a media folder: permissions, media store, decoder, services, AsyncTask. */
    public static void setUp(File mediaFolder) {
        grantPermissions();
        // the display settings every device starts with
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // These values are fixed here; a real device keeps the user's own settings.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 102);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider(mediaFolder.getAbsoluteFile()));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                File file = file((String) ReflectionHelpers.getField(source, "dataSource"));
                return file != null && file.isFile() ? new ShadowMediaPlayer.MediaInfo(MediaFiles.duration(file), 0) : null;
            }
        });
        // bindService creates the service, calls onCreate and onBind, and hands its binder over
        System.setProperty("robolectric.bindRealServices", "true");
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** What the user grants: storage read and write, and "modify system settings" (Settings.System.canWrite). */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The user taps Allow on the activity's last permission request: granted, and the answer delivered to it. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // This always grants every permission asked for, where a user on a device may deny some. A
        // new int array is all zeros, which is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** The file a MediaPlayer data source names: a path, a file uri, or a media store uri through its _data. */
    private static File file(String source) {
        Uri uri = Uri.parse(source);
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(uri, new String[] {"_data"}, null, null, null);
            String path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            if (cursor != null) {
                cursor.close();
            }
            return path == null ? null : new File(path);
        }
        return new File("file".equals(uri.getScheme()) ? uri.getPath() : source);
    }

    /** Runs the main thread's due messages and the background (AsyncTask) work until neither has any left. */
    public static void idle() {
        do {
            ShadowLooper.idleMainLooper();
        } while (background.runAll() > 0);
    }

    /** Lets ms of device time pass (playback, delayed messages) in 100 ms steps, idling at each. */
    public static void advance(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        for (long now = SystemClock.uptimeMillis(); now < end; now = SystemClock.uptimeMillis()) {
            ShadowLooper.idleMainLooper(Math.min(100, end - now), TimeUnit.MILLISECONDS);
            idle();
        }
    }

    /** Creates the surfaces of the activity's SurfaceViews (surfaceCreated, surfaceChanged), as when it shows. */
    public static void showSurfaces(Activity activity) {
        surfaces(activity, true);
    }

    /** Destroys the surfaces of the activity's SurfaceViews (surfaceDestroyed), as when it leaves the screen. */
    public static void hideSurfaces(Activity activity) {
        surfaces(activity, false);
    }

    private static void surfaces(Activity activity, boolean shown) {
        for (SurfaceView view : surfaceViews(activity.getWindow().getDecorView(), new ArrayList<SurfaceView>())) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                if (shown) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
        idle();
    }

    private static List<SurfaceView> surfaceViews(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The running instance of a service class that the app has bound, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> serviceClass) {
        Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<ComponentName, Object> records = ReflectionHelpers.getField(bound, "records");
        for (Map.Entry<ComponentName, Object> record : records.entrySet()) {
            if (record.getKey().getClassName().equals(serviceClass.getName())) {
                return (T) ReflectionHelpers.getField(record.getValue(), "service");
            }
        }
        return null;
    }

    /**
     * Taps a button of the posted notification: its RemoteViews' PendingIntent is sent, and the
     * service intent it starts reaches onStartCommand of the running instance (or of a new one).
     */
    @SuppressWarnings("unchecked")
    public static void press(int notificationId, int viewId) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(notificationId);
        View views = notification.contentView.apply(app, new FrameLayout(app));
        int started = shadowOf(app).getAllStartedServices().size();
        views.findViewById(viewId).performClick();
        List<Intent> all = shadowOf(app).getAllStartedServices();
        for (Intent intent : all.subList(started, all.size())) {
            Class<? extends Service> serviceClass = (Class<? extends Service>) ReflectionHelpers.loadClass(
                    app.getClassLoader(), intent.getComponent().getClassName());
            Service service = service(serviceClass);
            if (service == null) {
                // service() searches only bound services, so a service built here is not found
                // again, and each later press builds a new one; a device would reuse the started
                // instance.
                service = Robolectric.buildService(serviceClass, intent).create().get();
            }
            // Flags are always 0, and one start id counter is shared by all services; a device
            // counts start ids per service.
            service.onStartCommand(intent, 0, ++startId);
        }
        idle();
    }
}
