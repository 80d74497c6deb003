/*
 * An EditText whose input connection discards any committed text made up entirely of characters in
 * the range U+4E00 to U+9FA5 and passes all other text on unchanged. onCreateInputConnection wraps
 * the default connection in MInputConnection, whose commitText checks each commit with
 * isChineseChar before forwarding it.
 */
package com.dallalix.springs.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class LimitEditText extends EditText {
    public LimitEditText(Context context) {
        super(context);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper is created as not mutable, so setTarget cannot later swap out the connection
        // passed here.
        return new MInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

    /**
     * 自定义InputConnectionWrapper类
     */
    public class MInputConnection extends InputConnectionWrapper implements InputConnection {
        public MInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean setSelection(int start, int end) {
            return super.setSelection(start, end);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {

            // Returning false without forwarding drops the commit. Only text that is all
            // ideographs is blocked: "你好" is dropped, but "a你" or "1" passes, because every
            // character must match.
            String textStr = text.toString();
            if (isChineseChar(textStr)) {
                return false;
            } else {
                return super.commitText(text, newCursorPosition);
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }


        /**
         * 通过正则判断输入内容是否为中文
         * @param str
         * @return true:中文 false:非中文
         */
        private boolean isChineseChar(String str) {
            boolean isChinese = false;
            // Under matches() the whole string must be one or more characters in the range. An
            // empty commit is therefore not blocked, and the trailing $ adds nothing.
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]+$");
            Matcher m = p.matcher(str);
            if (m.matches()) {
                isChinese = true;
            }
            return isChinese;
        }
    }
}
