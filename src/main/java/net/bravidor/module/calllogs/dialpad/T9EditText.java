/*
 * A number field with the soft keyboard held back, whose text is written by the dial pad through
 * insertText and changed by deleteChar, clear and setNumber. Each change first stores the new text
 * in AppSettings and then shows what AppSettings returns, so the field and the stored input stay
 * equal.
 */
package net.bravidor.module.calllogs.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import net.bravidor.utils.AppSettings;

/**
 * The number field of the phone page. DialpadView types into it through T9Listener: the dial pad
 * keeps the typed text in AppSettings and hands the whole text back with the new caret position.
 * Deleting and clearing here keep AppSettings in step with the field.
 */
public class T9EditText extends EditText implements T9Listener {

    public T9EditText(Context context) {
        super(context);
        // Focus never opens the soft keyboard; all input reaches the field through insertText.
        setShowSoftInputOnFocus(false);
    }

    public T9EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    /**
     * Shows str with the caret at i, kept within the text.
     */
    @Override
    public void insertText(String str, int i) {
        setText(str);
        setSelection(Math.max(0, Math.min(i, length())));
    }

    /**
     * Removes the character before the caret, or the selected text.
     */
    public void deleteChar() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start == end) {
            // With no selection, the character before the caret goes: caret 3 in "1234" gives
            // start 2, end 3 and text "124", while caret 0 gives -1 and nothing changes.
            start = start - 1;
        }
        if (start < 0) {
            return;
        }
        String text = getText().toString();
        AppSettings.getInstance().setInputText(text.substring(0, start) + text.substring(end));
        insertText(AppSettings.getInstance().getInputText(), start);
    }

    public void clear() {
        AppSettings.getInstance().setInputText("");
        insertText("", 0);
    }

    /**
     * Sets the whole number, as an "edit before call" request does.
     */
    public void setNumber(String number) {
        AppSettings.getInstance().setInputText(number != null ? number : "");
        insertText(AppSettings.getInstance().getInputText(), AppSettings.getInstance().getInputText().length());
    }
}
