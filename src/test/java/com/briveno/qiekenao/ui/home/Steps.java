package com.briveno.qiekenao.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briveno.qiekenao.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The steps the Home tab's tests share. */
final class Steps {
    private Steps() {
    }

    /**
     * A new player on a new phone: quick registration through the app's screens, following the
     * first game offered (星际远征, forum 2), ending on the main screen's Home tab.
     */
    static Phone newPlayer() throws Exception {
        Phone phone = new Phone().launch();
        phone.quickRegistration().settle(2000);
        return phone.pick("mGridView", 0).tap("btn_next");
    }

    /** The view idName inside a list row (or other view). */
    static View child(View parent, String idName) {
        Activity a = (Activity) parent.getContext();
        View v = parent.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        if (v == null) {
            throw new IllegalArgumentException("no " + idName + " in the row");
        }
        return v;
    }

    /** Item i of a list inside a row (a floor's comments), as its adapter makes it. */
    static View item(View list, int i) {
        AdapterView<?> l = (AdapterView<?>) list;
        return ((android.widget.Adapter) l.getAdapter()).getView(i, null, l);
    }

    static String text(View parent, String idName) {
        return ((TextView) child(parent, idName)).getText().toString();
    }

    /** The text of idName in each row of the list that shows items (headers and footers left out). */
    static List<String> rows(Phone phone, String listIdName, String idName) {
        AdapterView<?> list = (AdapterView<?>) phone.view(listIdName);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                out.add(text(phone.row(listIdName, i), idName));
            }
        }
        return out;
    }

    /** A picture file, as the camera or a download would leave it. */
    static File picture(Activity a, String name, int color) throws Exception {
        File f = new File(a.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
