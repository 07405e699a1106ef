/*
 * Builds Android InputFilters that strip characters from inserted text. One filter removes
 * characters that XML does not allow. The other removes characters whose Unicode category number
 * is above LETTER_NUMBER. Each filter rebuilds the inserted range and, for Spanned input, carries
 * spans over to the result. applyXmlCharFilter installs the XML filter on an EditText.
 */
package com.solvifen.aflycn.util;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

public class TextInputFilters {

	/**
	 * xml 输入框文本过滤过滤器
     */
    public static InputFilter createXmlCharFilter(){
    	return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				StringBuffer buffer = new StringBuffer();
				// Only the inserted range start..end is scanned; the existing text in dest is
				// never checked.
				for (int i = start; i < end; i++) {
					char codePoint = source.charAt(i);
					if (!isInvalidXmlChar(codePoint)) {
						buffer.append(codePoint);
					}
				}

				if (source instanceof Spanned) {
					SpannableString sp = new SpannableString(buffer);
					// Copies spans that lie within the first buffer.length() characters of the
					// inserted range onto the result.
					TextUtils.copySpansFrom((Spanned) source, start, start + buffer.length(), null, sp, 0);
					return sp;
				} else {
					return buffer;
				}
			}
    		
    	};
    }

	/**
	 * 输入框(emoji)过滤器
     */
	public static InputFilter createSymbolCharFilter(){
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuffer buffer = new StringBuffer();
				for (int i = start; i < end; i++) {
					char codePoint = source.charAt(i);
					if (!isSymbolChar(codePoint)) {
						buffer.append(codePoint);
					}
				}
				if (source instanceof Spanned) {
					SpannableString sp = new SpannableString(buffer);
					TextUtils.copySpansFrom((Spanned) source, start, start + buffer.length(), null, sp, 0);
					return sp;
				} else {
					return buffer;
				}
			}
		};
	}

	// 字符类型大于 LETTER_NUMBER（数字、分隔符、控制符、代理、标点、符号等）
	private static boolean isSymbolChar(char codePoint) {
		// Decimal digits (category 9) and letters pass; other numbers, spaces, controls, surrogate
		// halves, punctuation and symbols are removed, so an emoji's surrogate pair is dropped.
		return Character.getType(codePoint) > Character.LETTER_NUMBER;
	}

    /**
     * 为EditText绑定{@link TextInputFilters#createXmlCharFilter()}
	 * 过滤器
     * @param edit edittext
     */
    public static void applyXmlCharFilter(EditText edit){
    	InputFilter filter = createXmlCharFilter();
		// setFilters replaces the whole filter array, so any filters already set on the EditText
		// are discarded.
		edit.setFilters(new InputFilter[]{filter});
    }

	/**
	 * 判断是否为xml中不允许出现的字符（'\0'除外），为true时会被过滤
	 * @param ch
     */
	public static boolean isInvalidXmlChar(char ch) {
		// Keeps NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD; surrogate halves fall outside
		// these ranges, so an escape (0x1B) or an emoji is removed while 'A' stays.
		return ch != 0x0 && ch != 0x9 && ch != 0xA && ch != 0xD && (ch < 0x20 || ch > 0xD7FF)
				&& (ch < 0xE000 || ch > 0xFFFD) && (ch < 0x10000 || ch > 0x10FFFF);
	}

}
