/*
 * Shows a single-choice list of languages and applies the chosen one when the toolbar confirm
 * action is tapped. onCreate builds the toolbar helper and the adapter, then fills the adapter
 * with Language.getLanguages(), and each OptionHolder draws one Language's displayName and
 * selected flag. A tap on an unchecked row clears the selected flag on every Language, unchecks
 * the row remembered in selectedHolder and checks the tapped one, so the data and the visible
 * checkmarks agree on a single choice. The confirm action reads that choice back through
 * getSelectedItem and passes its code to LocaleHelper.changeLanguage.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.helper2.Language;
import com.common.app.helper2.LocaleHelper;
import com.common.app.helper.DisplayUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;

public class LanguageActivity extends BaseActivity {
  private LanguageView view;
  /**
   * Holder whose checkmark is currently on. It is set both when a selected item is bound and when
   * a row is tapped, so the previous checkmark can be cleared directly without rebinding the list.
   */
  private OptionHolder selectedHolder;
  private OptionAdapter adapter;

  public static Intent createIntent(Context context) {
    return new Intent(context, LanguageActivity.class);
  }

  /**
   * Linear scan that returns the first Language whose selected flag is set, or null when none is,
   * for example if no language arrived preselected and the user has not tapped a row yet.
   */
  Language getSelectedItem() {
    for (Language language : adapter.getAllData()) {
      if (language.selected) {
        return language;
      }
    }
    return null;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_language);
    view = new LanguageView(this);

    adapter = new OptionAdapter(this);
    view.recyclerView.setAdapterWithProgress(adapter);
    adapter.addAll(Language.getLanguages());
  }

  private class LanguageView extends ActivityToolbarHelper {
    private EasyRecyclerView recyclerView;

    LanguageView(Activity activity) {
      super(activity);
      addViewAtEnd(createTitleView(getString(R.string.language)));

      recyclerView = (EasyRecyclerView) findView(R.id.easyRecyclerView);
      recyclerView.setLayoutManager(new LinearLayoutManager(activity));
      recyclerView.addItemDecoration(new DividerDecoration(
          ContextCompat.getColor(activity, R.color.color_EEEEEE),
          2,
          (int) DisplayUtils.dpToPx(activity, 20),
          0));

      addEndAction(
          createColoredTextView(getString(R.string.confirm), R.color.color_ff3a61),
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              // Confirm does nothing while nothing is selected; getSelectedItem is called twice
              // here, so the list is scanned twice.
              if (getSelectedItem() != null) {
                LocaleHelper.changeLanguage(getSelf(), getSelectedItem().code);
              }
            }
          });
    }
  }

  private class OptionAdapter extends RecyclerArrayAdapter<Language> {

    OptionAdapter(Context context) {
      super(context);
    }

    @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
      return new OptionHolder(parent);
    }
  }

  private class OptionHolder extends BaseViewHolder<Language> {
    private AppCompatCheckedTextView checkedText = $(R.id.tv_content);
    private Language item;

    OptionHolder(ViewGroup parent) {
      super(parent, R.layout.item_choose_option);
    }

    @Override public void setData(Language language) {
      super.setData(language);
      item = language;
      checkedText.setText(language.displayName);
      checkedText.setChecked(language.selected);
      if (language.selected) {
        selectedHolder = this;
      }
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the row that is already checked is a no-op, which keeps exactly one selection.
          if (!checkedText.isChecked()) {
            if (selectedHolder != null) {
              selectedHolder.checkedText.setChecked(false);
            }
            // Flags are cleared on all data, not only on the previous holder's item, so items
            // whose rows were never bound cannot keep a stale selection that getSelectedItem would
            // find.
            for (Language other : adapter.getAllData()) {
              other.selected = false;
            }
            selectedHolder = OptionHolder.this;
            checkedText.setChecked(true);
            // language is the setData parameter captured by this listener, the same object stored
            // in item.
            language.selected = true;
          }
        }
      });
    }
  }
}
