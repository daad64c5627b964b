package com.veltanor.module;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the app's text fields. A filter returns null to accept the typed text and ""
 * to reject it when it holds a character the field does not allow.
 */
public class StringFilter {
    // Punctuation that names, e-mail addresses, phone numbers, search words and answers need.
    private static final String TEXT_MARKS = " .,'-_@+()/:;?!&";

    Context context;

    public StringFilter(Context context) {
        this.context = context;
    }

    // Passwords: Latin letters and digits only.
    public InputFilter allowAlphanumeric = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
                    return "";
                }
            }
            return null;
        }
    };

    // Names, e-mail, phone, search words and answers: letters and digits of any script, plus
    // spaces and the marks in TEXT_MARKS.
    public InputFilter allowAlphanumeric2 = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isLetterOrDigit(c) && TEXT_MARKS.indexOf(c) < 0) {
                    return "";
                }
            }
            return null;
        }
    };
}
