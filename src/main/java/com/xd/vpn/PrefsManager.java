/*
 * Wraps the package-named SharedPreferences and one shared editor, keeps the lookup table of the
 * current language, and builds the language picker. The activity hands over the table through
 * setLanguageContent, and translate and applyLanguage read it afterwards. Texts applied before
 * that call keep their original wording. The picker reads the lang_list JSON from the settings. On
 * a choice it writes lang and relaunches MainActivity.
 */
package com.xd.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.xdwatsvpn.proxy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored settings, its secrets and the texts of the chosen language.
 */
public class PrefsManager {

    public final SharedPreferences settings;
    public final SharedPreferences.Editor editor;
    public final Keys keys = new Keys();

    private final MainActivity activity;
    /** lang_content of the chosen language: English key to translated text. */
    private JSONObject languageContent = new JSONObject();

    public PrefsManager(MainActivity activity) {
        this.activity = activity;
        // The file is named after the app's package and opened in private mode. The tests open the
        // same file by that name.
        settings = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime and shared by every caller. Each caller
        // ends its own puts with apply or commit.
        editor = settings.edit();
    }

    public void setLanguageContent(JSONObject content) {
        // The new table replaces the old one rather than merging with it. Keys missing from the
        // new table fall back to their English text.
        languageContent = content;
    }

    /** The chosen language's text for key, or key itself when it has none. */
    public String translate(String key) {
        // With a table of {"Connect":"Conectar"}, translate("Connect") gives "Conectar" and
        // translate("Disconnect") gives "Disconnect".
        return languageContent.optString(key, key);
    }

    /** Translates the text of every TextView under group, Buttons included. */
    public void applyLanguage(ViewGroup group) {
        // Walks the tree depth-first. A child that is a ViewGroup is recursed into and is never
        // treated as a TextView itself.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyLanguage((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView text = (TextView) child;
                // The text currently shown is the lookup key. A second pass therefore looks up
                // already-translated text, which normally has no entry and is left unchanged.
                text.setText(translate(text.getText().toString()));
            }
        }
    }

    /**
     * One row per lang_list entry. Picking one stores its symbol as lang and restarts
     * MainActivity, whose initialize then asks for that language.
     */
    public void showLanguageDialog() {
        BottomSheetDialog dialogBuilder = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        try {
            // If lang_list was never stored, the array is empty and the sheet opens with no rows.
            JSONArray langList = new JSONArray(settings.getString("lang_list", "[]"));
            for (int i = 0; i < langList.length(); i++) {
                // getJSONObject and getString throw when a field is missing. The catch keeps the
                // rows built so far, and the sheet is still shown.
                JSONObject lang = langList.getJSONObject(i);
                // Captured per iteration, so each row's listener stores its own symbol.
                String symbol = lang.getString("symbol");

                LinearLayout row = new LinearLayout(activity);
                row.setPadding(32, 24, 32, 24);
                ImageView flag = new ImageView(activity);
                row.addView(flag, 64, 64);
                // Picasso loads the flag asynchronously, so the row can appear before its image
                // does.
                Picasso.get().load(lang.getString("img")).resize(64, 64).into(flag);
                TextView name = new TextView(activity);
                name.setText(lang.getString("name"));
                name.setPadding(24, 0, 0, 0);
                row.addView(name);

                row.setOnClickListener(v -> {
                    // apply updates the in-memory preferences at once, so the relaunched activity
                    // reads the new lang even before the disk write ends.
                    editor.putString("lang", symbol).apply();
                    dialogBuilder.dismiss();
                    Intent i1 = new Intent(activity, MainActivity.class);
                    // The old activity is finished before the new one starts, so the old screen
                    // does not stay on the back stack.
                    activity.finish();
                    activity.startActivity(i1);
                });
                list.addView(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialogBuilder.setContentView(list);
        dialogBuilder.show();
    }
}
