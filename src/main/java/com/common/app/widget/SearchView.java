/*
 * Provides a search bar view that inflates its layout into itself and routes the back icon, the
 * search icon and the keyboard's search action to a single optional SearchListener. It also
 * watches the text and reports when it becomes empty. Every callback is null-checked, so the view
 * works before a listener is set.
 */
package com.common.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.helper.KeyboardUtils;
import com.mobi.ensugar.R;

public class SearchView extends FrameLayout implements TextWatcher, TextView.OnEditorActionListener {
    private ImageView ivBack;
    private ImageView ivSearch;

    private AppCompatEditText etKeyword;

    private SearchListener listener;

    public SearchView(Context context) {
        super(context);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot false and then calling addView puts the layout root as this
        // FrameLayout's only child.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_search, this, false);
        ivBack = v.findViewById(R.id.iv_back);
        ivSearch = v.findViewById(R.id.iv_search);
        etKeyword = v.findViewById(R.id.et_keyword);
        etKeyword.addTextChangedListener(this);
        addView(v);
        bindListeners();
    }

    private void bindListeners() {
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });

        ivSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the keyboard is hidden before onSearch is called, while the keyboard action
                // calls onSearch first and hides afterwards.
                KeyboardUtils.hideKeyboard(getContext(), etKeyword);
                if (listener != null) {
                    listener.onSearch(getKeyword());
                }
            }
        });
        etKeyword.setOnEditorActionListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on every change that leaves the field empty, including setKeyword with an empty
        // string.
        if (TextUtils.isEmpty(s.toString())) {
            if (listener != null) {
                listener.onTextCleared();
            }
        }
    }

    public String getKeyword() {
        // Trimmed, so "  cafe " gives "cafe" and whitespace-only input gives an empty string.
        return etKeyword.getEditableText().toString().trim();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed; returning false for other actions leaves them to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (listener != null) {
                listener.onSearch(getKeyword());
            }
            KeyboardUtils.hideKeyboard(getContext(), etKeyword);
            return true;
        }
        return false;
    }

    /**
     * setText triggers afterTextChanged, so an empty value also calls onTextCleared.
     */
    public void setKeyword(String city) {
        etKeyword.setText(city);
        KeyboardUtils.moveCursorToEnd(etKeyword);
    }

    /**
     * Replaces any earlier listener, and null turns all callbacks off.
     */
    public void setOnSearchChangeListener(SearchListener listener) {
        this.listener = listener;
    }

    public interface SearchListener {
        void onBackClick();

        /**
         * Receives the trimmed keyword from getKeyword.
         */
        void onSearch(String hint);

        void onTextCleared();
    }
}
