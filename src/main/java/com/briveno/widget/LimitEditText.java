/*
 * An EditText that limits input length and tracks the room left. setMaxNum sets the limit and
 * installs, once, an input filter that counts each CJK or punctuation character as 3 units and
 * others as 1; the filter trims or rejects insertions that would pass the limit and shows a toast.
 * After each change a text watcher stores the limit minus the text's byte length in the default
 * charset and then calls the optional callback, which can read getRemainderNum. Until setMaxNum is
 * called the limit is 0 and no filter is installed.
 */
package com.briveno.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 限制输入文本长度，提示还可以输入的文本长度
 */
public class LimitEditText extends EditText {
    /**
     * The limit, read by both the filter and the remaining count; 0 until setMaxNum.
     */
    private int mInputNum = 0;

    /**
     * Updated only in afterTextChanged; negative when the text is longer than the limit.
     */
    private int mRemainderNum = 0;

    public LimitEditText(Context context) {
        super(context);
        setListener();
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListener();
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setListener();
    }

    /**
     * 设置文本监听事件
     */
    private void setListener() {
        this.addTextChangedListener(watcher);
    }

    /**
     * 设置最大允许输入文字字节数
     */
    public void setMaxNum(int maxNum) {
        this.mInputNum = maxNum;
        // The filter is appended once, keeping any filters already set; later calls only change
        // the limit it reads.
        if (mNameFilter == null) {
            mNameFilter = new AdnNameLengthFilter();
            InputFilter[] filters = getFilters();
            InputFilter[] nameFilter = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, nameFilter, 0, filters.length);
            nameFilter[filters.length] = mNameFilter;
            setFilters(nameFilter);
        }
    }

    private AdnNameLengthFilter mNameFilter;

    /**
     * 获取剩余可输入的文字字节数
     */
    public int getRemainderNum() {
        return mRemainderNum;
    }

    /**
     * 文本监听
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts encoded bytes in the default charset rather than the filter's units.
            int len = getText().toString().getBytes().length;
            mRemainderNum = mInputNum - len;
            if (mSetTextCallback != null) {
                // Runs after mRemainderNum is updated, so the callback reads the new value.
                mSetTextCallback.setText();
            }
        }
    };

    /**
     * 回调接口，设置数据显示
     */
    public interface ISetTextCallback {
        void setText();
    }

    /**
     * 外部接口，设置回调
     */
    private ISetTextCallback mSetTextCallback;

    public void setCallback(ISetTextCallback callback) {
        mSetTextCallback = callback;
    }

    /**
     * 判断是否为汉字或中文标点
     */
    private boolean isChinese(char a) {
        // Characters in these blocks count 3 units in the filter; ASCII and all others count 1.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(a);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    class AdnNameLengthFilter implements InputFilter {
        /**
         * Running unit total, cut point and result of one filter call; len and c are reset at each
         * call.
         */
        int len = 0;
        int keep = 0;
        CharSequence c = null;

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // null tells the framework to accept the source as it is.
            c = null;
            len = 0;
            // len adds up the units of the current text outside the range being replaced,
            // and then those of each incoming character.
            char[] dsa = dest.toString().toCharArray();
            for (int i = 0, length = dsa.length; i < length; i++) {
                char s = dsa[i];
                if (i >= dstart && i < dend) {
                    continue;
                }
                if (isChinese(s)) {
                    len += 3;
                } else {
                    len++;
                }
            }
            char[] csa = source.toString().toCharArray();
            int num = source.length();
            for (int i = 0, clen = csa.length; i < clen; i++) {
                char s = csa[i];
                if (isChinese(s)) {
                    len += 3;
                    // With a limit of 6, text "ab" and source "中文": 中 brings len to 5 and 文 to 8,
                    // so keep is 1 and only "中" is inserted.
                    if (len > mInputNum) {
                        // A toast is shown for each incoming character that goes past the limit.
                        Toast.makeText(getContext(),
                                "不要超过" + mInputNum + "个字符长度哦~", Toast.LENGTH_SHORT)
                                .show();
                        // keep is the number of incoming characters before the first one that
                        // goes past the limit.
                        if (c == null) {
                            // Only set while c is null, so later overflowing characters keep the
                            // first cut.
                            keep = i - start;
                        }
                        if (keep <= 0) {
                            // An empty result rejects the whole insertion.
                            c = "";
                            if (num > 1) {
                                len = 0;
                            }
                        } else if (keep >= end - start) {
                            c = null;
                        } else {
                            // keep counts incoming characters
                            c = source.subSequence(start, start + keep);
                        }
                    }
                } else {
                    len++;
                    // Same handling for 1-unit characters: with a limit of 10, text of 8 letters
                    // and source "xyz", z makes len 11, keep is 2 and "xy" is inserted.
                    if (len > mInputNum) {
                        Toast.makeText(getContext(),
                                "不要超过" + mInputNum + "个字符长度哦~", Toast.LENGTH_SHORT)
                                .show();
                        if (c == null) {
                            keep = i - start;
                        }
                        if (keep <= 0) {
                            c = "";
                            if (num > 1) {
                                len = 0;
                            }
                        } else if (keep >= end - start) {
                            c = null;
                        } else {
                            c = source.subSequence(start, start + keep);
                        }
                    }
                }
            }

            // null accepts, "" rejects, a subsequence inserts only the part that fits.
            return c;
        }
    }
}
