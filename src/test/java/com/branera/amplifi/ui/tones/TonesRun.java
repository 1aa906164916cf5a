package com.branera.amplifi.ui.tones;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.drawer.DrawerItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.nio.charset.StandardCharsets;

import roboguice.RoboGuice;

/** What the tone job tests do as a user would. */
public final class TonesRun {
    private TonesRun() {
    }

    public static EditorBuffer buffer() {
        return RoboGuice.getBaseApplicationInjector(AppRunner.app()).getInstance(EditorBuffer.class);
    }

    /** The logged-in user's token, as the app stored it. */
    public static String token() {
        return AccountManager.getUserData(AppRunner.app()).getToken();
    }

    /** A preset as the editor library writes it: the default preset under other meta values. */
    public static byte[] preset(String name, String... metaPairs) {
        JsonObject preset = new JsonParser().parse(Utils.readFromAssetFile(AppRunner.app(), "default_preset.json")).getAsJsonObject();
        JsonObject meta = preset.getAsJsonObject("data").getAsJsonObject("meta");
        meta.addProperty("name", name);
        for (int i = 0; i + 1 < metaPairs.length; i += 2) {
            meta.addProperty(metaPairs[i], metaPairs[i + 1]);
        }
        return preset.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static Fragment content(Activity main) {
        AppRunner.settle(300);
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a drawer row. */
    public static Fragment open(Activity main, DrawerItems item) {
        ListView rows = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        rows.performItemClick(rows.getAdapter().getView(item.ordinal(), null, rows), item.ordinal(), item.ordinal());
        return content(main);
    }

    /** The fragment's options menu as the action bar builds it. */
    public static Menu menu(Activity main, Fragment fragment) {
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        fragment.onCreateOptionsMenu(menu, main.getMenuInflater());
        return menu;
    }

    /** Taps a rating bar on its n-th star. */
    public static void tapStars(View bar, int stars) {
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
