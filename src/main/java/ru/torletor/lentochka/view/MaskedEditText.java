package ru.torletor.lentochka.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that keeps its text in the shape of a mask. Each '#' of the mask takes one digit the
 * user types; every other mask character is inserted by the view. With the default mask
 * "+7 (###) ###-##-##" typing 9001234567 shows "+7 (900) 123-45-67", and getRawText() gives back
 * only the typed digits, "9001234567".
 * <p>
 * Text set from code may carry the mask's own prefix or extra leading digits: "+79001234567" and
 * "89001234567" both become the raw "9001234567" (the last digits that fit the mask are kept).
 * While the field is focused and empty it shows the mask's literal prefix ("+7 (").
 */
public class MaskedEditText extends AppCompatEditText {

    public static final String DEFAULT_MASK = "+7 (###) ###-##-##";
    private static final char SLOT = '#';

    // Fields are still unset while the TextView constructor calls setText; that call passes through.
    private String mask;
    private String rawText = "";
    private boolean selfChange;
    private boolean deleting;
    private int deleteStart;

    public MaskedEditText(Context context) {
        super(context);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        String initial = getText() == null ? "" : getText().toString();
        mask = DEFAULT_MASK;
        addTextChangedListener(new MaskWatcher());
        if (!initial.isEmpty()) {
            setText(initial);
        }
    }

    /**
     * Replaces the mask and re-shapes the current digits with it; digits beyond the new mask's
     * slots are dropped. A null or empty mask leaves the text unshaped.
     */
    public void setMask(String mask) {
        this.mask = mask == null ? "" : mask;
        rawText = fit(rawText, false);
        showRaw();
    }

    public String getMask() {
        return mask;
    }

    /**
     * The digits typed into the mask's slots, without the mask characters.
     */
    public String getRawText() {
        return rawText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mask == null || selfChange) {
            super.setText(text, type);
            return;
        }
        rawText = extractRaw(text == null ? "" : text.toString(), true);
        selfChange = true;
        super.setText(format(rawText), type);
        selfChange = false;
        moveCursorToEnd();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mask != null && rawText.isEmpty()) {
            // Shows the literal prefix while focused and clears it again, so the hint returns.
            showRaw();
        }
    }

    private void showRaw() {
        selfChange = true;
        super.setText(format(rawText), BufferType.EDITABLE);
        selfChange = false;
        moveCursorToEnd();
    }

    private void moveCursorToEnd() {
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    private boolean hasMask() {
        return mask != null && !mask.isEmpty();
    }

    private int slotCount() {
        int slots = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == SLOT) slots++;
        }
        return slots;
    }

    /** Mask characters before the first slot, e.g. "+7 (". */
    private String literalPrefix() {
        int first = mask.indexOf(SLOT);
        return first < 0 ? mask : mask.substring(0, first);
    }

    /** The literal prefix up to its last digit, e.g. "+7"; empty when the prefix has no digit. */
    private String prefixHead() {
        String prefix = literalPrefix();
        for (int i = prefix.length() - 1; i >= 0; i--) {
            if (Character.isDigit(prefix.charAt(i))) return prefix.substring(0, i + 1);
        }
        return "";
    }

    /**
     * Digits of the given text that belong to the slots. fromCode keeps the last digits when there
     * are too many (a full number with country code); typing keeps the first ones, so extra keys
     * on a full field are ignored.
     */
    private String extractRaw(String text, boolean fromCode) {
        if (!hasMask()) return text;
        String head = prefixHead();
        String body = !head.isEmpty() && text.startsWith(head) ? text.substring(head.length()) : text;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (Character.isDigit(c)) digits.append(c);
        }
        return fit(digits.toString(), fromCode);
    }

    private String fit(String raw, boolean keepLast) {
        if (!hasMask()) return raw;
        int slots = slotCount();
        if (raw.length() <= slots) return raw;
        return keepLast ? raw.substring(raw.length() - slots) : raw.substring(0, slots);
    }

    /** Puts the digits into the mask; stops at the first slot with no digit left. */
    private String format(String raw) {
        if (!hasMask()) return raw;
        if (raw.isEmpty()) {
            return hasFocus() ? literalPrefix() : "";
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < raw.length(); i++) {
            char m = mask.charAt(i);
            out.append(m == SLOT ? raw.charAt(next++) : m);
        }
        return out.toString();
    }

    /** Number of slots in the mask before the given text position. */
    private int slotsBefore(int position) {
        int slots = 0;
        for (int i = 0; i < Math.min(position, mask.length()); i++) {
            if (mask.charAt(i) == SLOT) slots++;
        }
        return slots;
    }

    private class MaskWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (selfChange) return;
            deleting = count > 0 && after == 0;
            deleteStart = start;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (selfChange || mask == null) return;
            String raw = extractRaw(s.toString(), false);
            if (deleting && hasMask() && raw.equals(rawText)) {
                // Only mask characters were erased: erase the digit in front of them as well.
                int digitIndex = Math.min(slotsBefore(deleteStart), raw.length()) - 1;
                if (digitIndex >= 0) {
                    raw = raw.substring(0, digitIndex) + raw.substring(digitIndex + 1);
                }
            }
            deleting = false;
            rawText = raw;
            String shaped = format(raw);
            if (!shaped.contentEquals(s)) {
                selfChange = true;
                s.replace(0, s.length(), shaped);
                selfChange = false;
                moveCursorToEnd();
            }
        }
    }
}
