package cn.quatevia.filter;

import android.text.InputFilter;

/**
 * Caps the text of an EditText at the given number of characters.
 */
public class EditTextLengthFilter extends InputFilter.LengthFilter {

    public EditTextLengthFilter(int max) {
        super(max);
    }
}
