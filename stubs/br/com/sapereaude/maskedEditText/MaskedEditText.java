// Stand-in for the MaskedEditText library (not served by any registry): only the members this app calls.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that lays the typed letters and digits into a mask: each '#' of the mask takes the next
 * one, the other mask characters are put in between (e.g. mask "####-##" shows "1234-56"). The mask
 * comes from the layout's custom attribute "mask" when the app declares one (attr name="mask",
 * format string); without it the text is left as typed. getRawText gives the typed characters alone.
 */
public class MaskedEditText extends EditText {
    /**
     * The placeholder is always '#' in this stub, while the library's char_representation
     * attribute can set another character.
     */
    private static final char PLACEHOLDER = '#';

    private String mask;
    private String rawText = "";
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mask = readMask(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    applyMask(s);
                }
            }
        });
        applyMask(getText());
    }

    /** The app's "mask" attribute, looked up by name so that this class needs none of the app's resources. */
    private static String readMask(Context context, AttributeSet attrs) {
        int maskAttr = context.getResources().getIdentifier("mask", "attr", context.getPackageName());
        if (attrs == null || maskAttr == 0) {
            return null;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{maskAttr});
        String value = array.getString(0);
        array.recycle();
        return value;
    }

    private void applyMask(Editable s) {
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                raw.append(c);
            }
        }
        if (mask == null || mask.isEmpty()) {
            rawText = s.toString();
            return;
        }
        StringBuilder formatted = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < raw.length(); i++) {
            char m = mask.charAt(i);
            if (m == PLACEHOLDER) {
                formatted.append(raw.charAt(next++));
            } else {
                formatted.append(m);
            }
        }
        rawText = raw.substring(0, next);
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            setSelection(s.length());
        }
    }

    /** The typed characters without the mask's own characters. */
    public String getRawText() {
        return rawText;
    }
}
