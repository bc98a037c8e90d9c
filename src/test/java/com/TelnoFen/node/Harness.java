package com.TelnoFen.node;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.ui.activity.LoginOne;
import com.TelnoFen.node.ui.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What runs and tests share: the backend stand-in on the NetAddress port, the device facts a phone
 * has (an id, a position), waiting for answers, and following the app from screen to screen.
 */
public final class Harness {

    private Harness() {
    }

    /** Starts the backend stand-in and gives the device an id and a position (Chengdu). */
    public static BackendServer start() throws Exception {
        Context ctx = AppData.getContext();
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Location where = new Location(LocationManager.GPS_PROVIDER);
        where.setLatitude(30.6598);
        where.setLongitude(104.0633);
        where.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, where);
        return BackendServer.start(ctx.getString(R.string.NetAddress));
    }

    /** An activated account in the stand-in, as registration and its activation mail leave it. */
    public static Row account(BackendServer server, String email, String password, String realName) {
        return server.store.insert("users", new Row().with("Email", email).with("Pwd", password)
                .with("RealName", realName).with("Sex", "0").with("Active", 1).with("EmailFlag", 1)
                .with("Push", 1).with("Company", "").with("HeadImg", ""));
    }

    /** Starts the app, logs in on the login screen and returns the home screen it opens. */
    public static MainActivity login(String email, String password) {
        LoginOne login = next(launch(), LoginOne.class);
        ((EditText) login.findViewById(R.id.editText1)).setText(email);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        login.findViewById(R.id.LoginOneButton).performClick();
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE/NEGATIVE) of the dialog shown last. */
    public static void clickDialog(int which) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        waitFor(() -> true);
    }

    /** The text of a TextView on a screen or inside a view. */
    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    public static void back(Activity caller, Activity finished) {
        waitFor(finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitFor(() -> true);
    }

    /** Forgets the logged-in user, as logging out does. */
    public static void logout() {
        AppData.getContext().getSharedPreferences("NodeUser", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Runs the main looper until the condition holds (answers from the server land there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An empty picture library, registered as the device's media store (MediaStore.AUTHORITY). */
    public static Media media() {
        return Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's picture library as the camera and the album reach it: an added or scanned file
     * (MediaStore.scanFile of a camera's file:// output) becomes row n, content://media/external/
     * images/media/n; a query of that Uri gives its row, a query of the collection all rows.
     */
    public static class Media extends ContentProvider {
        final List<String> paths = new ArrayList<>();
        /** The cursor the last query answered. */
        Cursor last;

        /** Adds a file to the library and answers its content Uri. */
        public Uri add(String path) {
            paths.add(path);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        }

        /** The file behind a content Uri of the library, or a file:// Uri's own path. */
        public String path(Uri uri) {
            if ("file".equals(uri.getScheme())) return uri.getPath();
            return paths.get((int) ContentUris.parseId(uri) - 1);
        }

        /** The rows of the library. */
        public int size() {
            return paths.size();
        }

        /** MediaStore.scanFile: the file handed to the camera becomes a row. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            boolean all = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri);
            for (int i = 1; i <= paths.size(); i++) {
                if (all || ContentUris.parseId(uri) == i) cursor.addRow(new Object[]{i, paths.get(i - 1)});
            }
            return last = cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Starts the launcher activity the manifest names. */
    public static Activity launch() {
        Context ctx = AppData.getContext();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        return start(intent);
    }

    /** The activity the given one started last, created and resumed like the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return (T) start(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
