/*
 * Compound search field that inflates a layout holding a text input and a clear button. It
 * forwards every text change, and the keyboard's search action, to a single SearchListener.
 */
package com.evdarix.mlks.core.ui.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarix.mlks.AppResources;

public class SearchEditText extends LinearLayout {
  private EditText editText;
  private ImageButton clearButton;
  private Context appContext;
  private SearchListener listener;

  public SearchEditText(Context context) {
    super(context);
    initView(context);
  }

  public SearchEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  @TargetApi(21)
  public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  /**
   * All four constructors end here. The listener fields below are initialised before this runs,
   * because Java runs field initialisers right after the superclass constructor returns.
   */
  private void initView(Context context) {
    setGravity(Gravity.CENTER_VERTICAL);
    setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.white));
    LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_search_edit_text, this, true);
    appContext = context.getApplicationContext();

    editText = findViewById(AppResources.IdRes.editTextSearch);
    editText.addTextChangedListener(textWatcher);
    editText.setOnEditorActionListener(editorActionListener);

    clearButton = findViewById(AppResources.IdRes.imageButtonClear);
    clearButton.setOnClickListener(clearClickListener);
  }

  /**
   * Clearing fires onTextChanged, so the listener receives an empty query and the clear button is
   * hidden.
   */
  private OnClickListener clearClickListener = new OnClickListener() {
    @Override public void onClick(View v) {
      editText.setText("");
    }
  };

  private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Only the keyboard search action is consumed. Other actions return false and keep the
      // default editor behaviour.
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        // Events are dropped until setListener has been called.
        if (listener != null) {
          listener.onQuerySubmitted(editText.getText().toString());
        }
        return true;
      }
      return false;
    }
  };

  private TextWatcher textWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as the
      // text empties.
      clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
      if (listener != null) {
        listener.onQueryChanged(s.toString());
      }
    }

    @Override public void afterTextChanged(Editable s) {

    }
  };

  public void setListener(SearchListener listener) {
    this.listener = listener;
  }
}
