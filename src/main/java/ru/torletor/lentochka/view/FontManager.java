/*
 * Applies bundled fonts to views. setFont walks a view tree recursively and gives each TextView a
 * bundled font chosen from its current style. The fonts come from a static map that is filled on
 * the first lookup. overrideFont separately swaps the platform's private system font map, by
 * reflection, for one holding only a "serif" entry.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ru.torletor.lentochka.R;

import timber.log.Timber;

public class FontManager {
    /**
     * Shared by all calls and keyed by string resources resolved against the context of the first
     * call.
     */
    private static HashMap<String, Typeface> typeFace = new HashMap<>();

    private static Typeface getFont(Context context, int typeface) {
        if (typeFace.isEmpty()) {
            typeFace.put(context.getString(R.string.bold), ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium));
            typeFace.put(context.getString(R.string.black), ResourcesCompat.getFont(context, R.font.als_schlange_sans_black));
            typeFace.put(context.getString(R.string.light), ResourcesCompat.getFont(context, R.font.als_schlange_sans_light));
            typeFace.put(context.getString(R.string.regular), ResourcesCompat.getFont(context, R.font.ttfirs_neue_regular));
            typeFace.put(context.getString(R.string.thin), ResourcesCompat.getFont(context, R.font.als_schlange_sans_thin));
        }
        // NORMAL maps to regular, BOLD to bold, ITALIC to thin, and any other style, such as
        // BOLD_ITALIC, falls back to regular.
        switch (typeface) {
            case Typeface.NORMAL:
                return typeFace.get(context.getString(R.string.regular));
            case Typeface.BOLD:
                return typeFace.get(context.getString(R.string.bold));
            case Typeface.ITALIC:
                return typeFace.get(context.getString(R.string.thin));
            default:
                return typeFace.get(context.getString(R.string.regular));
        }
    }

    public static void setFont(View item) {
        if (item == null) {
            return;
        }

        // Recursion reaches TextViews at any depth; other leaf views are left unchanged.
        if (item instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) item;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setFont(viewGroup.getChildAt(i));
            }

        } else if (item instanceof TextView) {
            TextView textView = ((TextView) item);
            // The style is read before the typeface is replaced, so bold text moves to the bold
            // font, and a null typeface counts as NORMAL.
            int typeface = Typeface.NORMAL;
            if (textView.getTypeface() != null) {
                typeface = textView.getTypeface().getStyle();
            }
            textView.setTypeface(getFont(item.getContext(), typeface));
        }
    }

    public static void overrideFont(Context context) {
        try {
            final Typeface font = ResourcesCompat.getFont(context, R.font.als_schlange_sans_bold);

            final Map<String, Typeface> newMap = new HashMap<String, Typeface>();
            newMap.put("serif", font);
            try {
                // The field is static, so set() receives null as its target; the whole map is
                // replaced, so only "serif" stays in it.
                final Field staticField = Typeface.class
                        .getDeclaredField("sSystemFontMap");
                staticField.setAccessible(true);
                staticField.set(null, newMap);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // When reflection fails, the error is logged and the system fonts stay as they
                // were.
                Timber.e(e);
            }
        } catch (Resources.NotFoundException e){
            // A missing font resource is logged and nothing is changed.
            Timber.e(e);
        }
    }
}
