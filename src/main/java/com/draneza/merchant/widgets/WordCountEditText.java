/*
 * An edit field with a counter of how many units are left out of a maximum, where characters with
 * codes 1 to 126 count as half a unit and all others count as one. init reads the XML attributes,
 * fills the field, draws the counter and attaches a watcher. After each edit the watcher deletes
 * characters before the cursor until the weighted length fits, then refreshes the counter.
 * calculateLength also stores its rounded result in userEditCount, which getUserEditCount returns.
 */
package com.draneza.merchant.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.util.StringUtils;

@SuppressLint("RtlHardcoded")
public class WordCountEditText extends FrameLayout {
	private EditText editText;
	private int maxCount;
	private TextView wordCount;
	private int userEditCount;
	private int background;
	private String hint;
	private String text;

	protected WordCountEditText(Context context) {
		super(context);
		init(context, null, -1);
	}

	public WordCountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1);
	}

	@SuppressLint("NewApi")
	protected WordCountEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_word_count, this, true);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.WordCountEditText);
		// Uses 150 units when the maxcount attribute is absent, and common_edittext_bg when no
		// background is given.
		maxCount = typedArray.getInteger(R.styleable.WordCountEditText_maxcount, 150);
		background = typedArray.getResourceId(R.styleable.WordCountEditText_background, R.drawable.common_edittext_bg);
		hint = typedArray.getString(R.styleable.WordCountEditText_hint);
		text = typedArray.getString(R.styleable.WordCountEditText_text);
		typedArray.recycle();
		wordCount = (TextView) view.findViewById(R.id.wordCount);
		editText = ((EditText) view.findViewById(R.id.user_edit));

		// Text from XML takes priority, so the hint is set only when isEmptyStr reports the text
		// as empty.
		if (StringUtils.isEmptyStr(text)) {
			editText.setHint(hint);
		} else {
			editText.setText(text);
		}
		// The watcher is attached only after this, so initial text is counted but never trimmed.
		setLeftCount(editText);
		editText.setBackgroundResource(background);
		editText.addTextChangedListener(textWatcher);
		// 设置光标的位置
		editText.setSelection(editText.length());
	}

	/**
	 * Keeps input within maxCount by deleting the character before the cursor until it fits, or
	 * until the cursor reaches the start.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// Removing the watcher during the deletes keeps s.delete from re-entering
			// afterTextChanged; it is added back below.
			editText.removeTextChangedListener(textWatcher);
			// 判断输入的是否小于规定的长度 如果不是 则删除后面的 使其符合长度 并且不影响光标位置
			while (calculateLength(s.toString()) > maxCount && editStart > 0) {
				// 删除从editStart移至editEnd位置的字符
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// 设置光标位置不变
			editText.setSelection(editStart);
			// 重新设置文本监听
			editText.addTextChangedListener(textWatcher);
			setLeftCount(editText);
		}
	};

	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			// Codes 1 to 126 add 0.5 and everything else, including 0 and 127, adds 1. Math.round
			// rounds halves up, so "abc" gives 1.5, which becomes 2.
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		userEditCount = (int) Math.round(len);
		return userEditCount;
	}

	private void setLeftCount(EditText editText) {
		// Shows remaining/maximum, for example 150 - 12 gives "138/150". The number is negative
		// while the text is still over the limit.
		wordCount.setText(String.valueOf(maxCount - getInputCount(editText))
				+ "/" + maxCount);
	}

	private long getInputCount(EditText editText) {
		return calculateLength(editText.getText().toString());
	}

	public String getText() {
		return editText.getText().toString();
	}

	/**
	 * Returns the result of the last calculateLength call, which setLeftCount makes after each
	 * edit.
	 */
	public int getUserEditCount() {
		return userEditCount;
	}
}
