package com.common.app.helper2;

import com.common.app.ui.App;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A language the user can pick in LanguageActivity. Each name is written in its own language; an
 * empty code follows the system, and its name is in the language in use.
 */
public class Language {

    private static final String[][] LANGUAGES = {
            {"", null},
            {"en", "English"},
            {"zh", "中文"},
            {"ar", "العربية"},
    };

    public String code;
    public String displayName;
    public boolean selected;

    public Language(String code, String displayName, boolean selected) {
        this.code = code;
        this.displayName = displayName;
        this.selected = selected;
    }

    /** All languages, the saved one marked selected. */
    public static List<Language> getLanguages() {
        String saved = LocaleHelper.getSavedLanguage(App.getInstance());
        List<Language> list = new ArrayList<>();
        for (String[] language : LANGUAGES) {
            String name = language[1] != null ? language[1] : App.getInstance().getString(R.string.language_auto);
            list.add(new Language(language[0], name, language[0].equals(saved)));
        }
        return list;
    }
}
