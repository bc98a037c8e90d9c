package com.TelnoFen.node;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.server.Row;
import com.TelnoFen.node.ui.activity.LoginOne;
import com.TelnoFen.node.ui.activity.MainActivity;

import org.robolectric.Robolectric;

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
