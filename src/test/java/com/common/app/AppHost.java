package com.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stub.server.BackendServer;

/**
 * The host's part, for the tests and the start: the backend stand-in on loopback, and what Android
 * does with the activities the app starts. Nothing here acts for the app.
 */
public final class AppHost {

    private static BackendServer backend;

    private AppHost() {
    }

    /** Starts the backend stand-in once and points BaseUrlConfig at it; call before ApiClient is used. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.startForApp();
        }
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static Activity launch(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        String name = info != null ? info.activityInfo.name : intent.getComponent().getClassName();
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the next activity the app asked to start, or returns null when it asked for none. */
    public static Activity follow() {
        idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** Follows the started activities until one of the given type opens. */
    public static <T extends Activity> T followTo(Class<T> type) {
        for (int i = 0; i < 10; i++) {
            Activity next = follow();
            if (type.isInstance(next)) {
                return type.cast(next);
            }
            if (next == null) {
                await(() -> shadowOf(app()).peekNextStartedActivity() != null);
            }
        }
        throw new AssertionError("never opened " + type.getSimpleName());
    }

    /** Waits for the app to start an activity, then launches it. */
    public static Activity followNext() {
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return follow();
    }

    /** Lets the screen's requests answer for a while, running the main looper. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** Taps the visible view that shows the text, as a person would. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text::contentEquals);
        if (view == null) {
            throw new AssertionError("no visible \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        tap(view);
    }

    /** Taps the view as a finger would; a disabled view takes no tap, so the test fails there. */
    public static void tap(View view) {
        if (!view.isEnabled()) {
            throw new AssertionError("tapped a disabled view: " + view);
        }
        view.performClick();
        idle();
    }

    /** The first visible text view under view whose text passes the test, or null. */
    public static View find(View view, Predicate<CharSequence> shows) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && shows.test(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), shows);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background requests answer and the main looper run, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a person sees on the activity's screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Holds a finger on the view for that long, then lifts it, as a person would. */
    public static void hold(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Puts count small JPEG files in the device's Pictures folder and lists them in MediaStore, newest first. */
    public static List<File> putImages(int count) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC + i);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(0, file);
        }
        MediaRows.files = files;
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        return files;
    }

    /** Gives the device a front camera, as a phone has one (Robolectric's camera shadow). */
    public static void frontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
    }

    /**
     * The device's clock (robolectric.properties): as on a phone, SystemClock.sleep off the main
     * thread waits that long; on the main thread it moves Robolectric's clock, as before.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class PhoneClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The device's media index, as far as the image choosers read it (_id, _data). */
    public static class MediaRows extends ContentProvider {
        static List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = MediaStore.MediaColumns.DATA.equals(projection[c]) ? files.get(i).getAbsolutePath() : (Object) (long) (i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lays the screen out at 720x1280 and writes it as a PNG. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
