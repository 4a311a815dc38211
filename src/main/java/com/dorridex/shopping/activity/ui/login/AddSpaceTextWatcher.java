/*
 * Keeps an EditText's text grouped by spaces as the user types, and registers itself as the
 * field's watcher on construction. beforeTextChanged notes when a single space is deleted.
 * afterTextChanged strips all spaces, removes the character before that space if needed and
 * regroups with format. It writes the result back while a flag blocks re-entry, then puts the
 * cursor after the same count of non-space characters. setFormatType swaps the group sizes and
 * reformats the current text at once.
 */
package com.dorridex.shopping.activity.ui.login;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入时按号码类型插入空格分组：手机号 3-4-4，身份证 6-4-4-4，银行卡每 4 位一组。
 * 格式化后的文字不超过 maxLength 个字符（含空格）。
 */
public class AddSpaceTextWatcher implements TextWatcher {

    public enum FormatType {
        mobilePhoneNumberType, IDCardNumberType, bankCardNumberType
    }

    public interface TextFormatListener {
        void onFormatted(Editable s);
    }

    private final EditText editText;
    private final int maxLength;
    /**
     * Group sizes. With one size it repeats without end; with several sizes, formatting stops
     * after the last group.
     */
    private int[] groups = {4};
    private TextFormatListener listener;
    /**
     * True while this watcher rewrites the text, so the nested callbacks it triggers return
     * without reformatting.
     */
    private boolean formatting;
    /**
     * Index of a space that was deleted alone, or -1.
     */
    private int deletedSpaceAt = -1;

    public AddSpaceTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        editText.addTextChangedListener(this);
    }

    public void setFormatType(FormatType type) {
        if (type == FormatType.mobilePhoneNumberType) {
            groups = new int[]{3, 4, 4};
        } else if (type == FormatType.IDCardNumberType) {
            groups = new int[]{6, 4, 4, 4};
        } else {
            groups = new int[]{4};
        }
        // Reformats right away so text already in the field follows the new pattern.
        afterTextChanged(editText.getText());
    }

    public void setTextFormatListener(TextFormatListener listener) {
        this.listener = listener;
    }

    public String getTextWithoutSpace() {
        return editText.getText().toString().replace(" ", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 只删掉一个空格时，记下位置，随后连同它前面的字符一起删
        deletedSpaceAt = (!formatting && count == 1 && after == 0 && s.charAt(start) == ' ') ? start : -1;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        int sel = editText.getSelectionEnd();
        if (sel < 0 || sel > text.length()) {
            sel = text.length();
        }
        // The cursor position counted in non-space characters, so it survives spaces being added
        // or removed.
        int before = text.substring(0, sel).replace(" ", "").length();
        StringBuilder raw = new StringBuilder(text.replace(" ", ""));
        if (deletedSpaceAt > 0) {
            // Deleting a space alone would be undone by regrouping, so the character before it is
            // removed instead. For example, deleting the space in "138 1234" leaves "1381234";
            // index 2 drops the "8", giving "131 234" with the cursor after "13".
            int index = text.substring(0, deletedSpaceAt).replace(" ", "").length() - 1;
            if (index >= 0) {
                raw.deleteCharAt(index);
                before = index;
            }
            deletedSpaceAt = -1;
        }
        String formatted = format(raw);
        if (!formatted.equals(text)) {
            // 数字输入框的过滤器会滤掉空格，替换时暂时去掉过滤器
            InputFilter[] filters = s.getFilters();
            formatting = true;
            // Clearing the filters lets the spaces in; the original filters are restored right
            // after the replace.
            s.setFilters(new InputFilter[0]);
            s.replace(0, s.length(), formatted);
            s.setFilters(filters);
            formatting = false;
        }
        int pos = 0;
        // Walks the new text until before non-space characters have been passed. For example,
        // before 4 in "138 1234" stops at position 5, just after the second "1".
        for (int seen = 0; pos < s.length() && seen < before; pos++) {
            if (s.charAt(pos) != ' ') {
                seen++;
            }
        }
        // Sets the cursor only when s is still the field's own text.
        if (editText.getText() == s) {
            editText.setSelection(pos);
        }
        if (listener != null) {
            listener.onFormatted(s);
        }
    }

    private String format(CharSequence raw) {
        StringBuilder out = new StringBuilder();
        int group = 0, inGroup = 0;
        for (int i = 0; i < raw.length(); i++) {
            // When the current group is full, a multi-size pattern stops once its last group is
            // full, dropping any extra characters. For example, 3-4-4 keeps 11 digits. With one
            // size, group stays 0 and a space goes in every 4 characters.
            if (inGroup == groups[group]) {
                if (group == groups.length - 1 && groups.length > 1) {
                    break;
                }
                group = Math.min(group + 1, groups.length - 1);
                inGroup = 0;
                out.append(' ');
            }
            out.append(raw.charAt(i));
            inGroup++;
        }
        // maxLength counts spaces. For example, the bank card pattern with maxLength 23 keeps 19
        // digits, and a cut that ends on a space is cleaned up by trim.
        if (out.length() > maxLength) {
            out.setLength(maxLength);
        }
        return out.toString().trim();
    }
}
