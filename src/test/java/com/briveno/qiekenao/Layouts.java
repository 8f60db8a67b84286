package com.briveno.qiekenao;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * What a user can't use on a shown window: a control, a text, a picture or a list with rows that is
 * drawn 0 px, off the window (where nothing scrolls it into sight), under another view, or in its
 * background's colour.
 */
public final class Layouts {
    private Layouts() {
    }

    public static List<String> faults(View root) {
        List<String> out = new ArrayList<>();
        check(root, root, out);
        return out;
    }

    private static void check(View root, View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (used(v) && !inFramework(v)) {
            Rect r = bounds(v);
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                out.add(name(v) + " is " + v.getWidth() + "x" + v.getHeight() + " px");
                return;
            }
            Rect seen = shown(v);
            boolean scrolls = scrolls(v) || moved(v);
            if (scrolls && seen.isEmpty()) {
                // scrolled out of sight: the list, the scroll view or the pager brings it
                return;
            }
            if (!scrolls && (seen.width() < r.width() - 1 || seen.height() < r.height() - 1
                    || r.right > root.getWidth() + 1 || r.bottom > root.getHeight() + 1)) {
                out.add(name(v) + " is off the window at " + r.toShortString());
            } else {
                View top = topAt(root, seen.centerX(), seen.centerY(), v.isClickable());
                if (top != null && !related(top, v)) {
                    out.add(name(v) + " is covered by " + name(top) + " at " + seen.centerX() + "," + seen.centerY());
                }
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                Integer bg = background(v);
                if (bg != null && (bg | 0xFF000000) == (((TextView) v).getCurrentTextColor() | 0xFF000000)) {
                    out.add(name(v) + " is in its background's colour");
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(root, ((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A control, a text or a picture the user sees, or a list with rows: what must have room. */
    private static boolean used(View v) {
        boolean control = v.isClickable() && v.getBackground() != null;
        if (v instanceof TextView) {
            return control || ((TextView) v).getText().length() > 0;
        }
        if (v instanceof ImageView) {
            return control || ((ImageView) v).getDrawable() != null;
        }
        if (v instanceof AdapterView) {
            return ((AdapterView<?>) v).getCount() > 0;
        }
        return v instanceof ViewGroup ? v.isClickable() && ((ViewGroup) v).getChildCount() > 0 : control;
    }

    /** The window's own decoration: a view with a system id outside the app's content. */
    private static boolean inFramework(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getId() == android.R.id.content) {
                return false;
            }
        }
        return v.getRootView().findViewById(android.R.id.content) != null && v.getId() > 0
                && v.getId() < 0x7f000000;
    }

    /** The view lies in something that scrolls it into sight: a list, a scroll view or a pager. */
    private static boolean scrolls(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView
                    || p.getClass().getName().endsWith("ViewPager") || ((View) p).getScrollX() != 0 || ((View) p).getScrollY() != 0) {
                return true;
            }
        }
        return false;
    }

    /** An animation moves or scales the view (a picture panning in its frame). */
    private static boolean moved(View v) {
        return v.getTranslationX() != 0 || v.getTranslationY() != 0 || v.getScaleX() != 1 || v.getScaleY() != 1;
    }

    public static Rect bounds(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The part of the view inside its window and each of its parents. */
    private static Rect shown(View v) {
        Rect r = bounds(v);
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (!r.intersect(bounds((View) p))) {
                return new Rect();
            }
        }
        return r;
    }

    /** The topmost view at that point that a finger lands on (touch) or an eye sees. */
    private static View topAt(View v, int x, int y, boolean touch) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0 || !bounds(v).contains(x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = topAt(g.getChildAt(i), x, y, touch);
                if (found != null) {
                    return found;
                }
            }
        }
        if (touch) {
            return v.isClickable() || v.isLongClickable() ? v : null;
        }
        boolean shows = v.getBackground() != null
                || (v instanceof TextView && ((TextView) v).getText().length() > 0)
                || (v instanceof ImageView && ((ImageView) v).getDrawable() != null);
        return shows ? v : null;
    }

    private static boolean related(View a, View b) {
        return a == b || within(a, b) || within(b, a);
    }

    private static boolean within(View inner, View outer) {
        for (Object p = inner.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    private static Integer background(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) ((View) p).getBackground()).getColor();
            }
        }
        return null;
    }

    public static String name(View v) {
        String id = v.getClass().getSimpleName();
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                id = "#" + Integer.toHexString(v.getId());
            }
        } else if (v instanceof TextView) {
            id += "(" + ((TextView) v).getText() + ")";
        }
        return id;
    }

    /** Each shown view with its place in the window, indented by depth. */
    public static String dump(View v) {
        StringBuilder out = new StringBuilder();
        dump(v, 0, out);
        return out.toString();
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(name(v)).append(' ').append(bounds(v).toShortString()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1, out);
            }
        }
    }
}
