/*
 * Shows Option rows as checkable text items and keeps each Option's selector flag in step with its
 * checked state. It works either as single choice or as multi-choice capped at three. The mode and
 * the starting count are set through the setters before rows bind. Binding remembers an already
 * selected option in single mode, and taps then toggle rows and update either the shared count or
 * the remembered selection, which getSelectedOption returns.
 */
package com.common.app.ui.wo.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.network.response.Option;
import com.common.app.helper.ToastUtils;

import io.rong.imkit.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class OptionChooseAdapter extends RecyclerArrayAdapter<Option> {
    private boolean multiple;
    private OptionViewHolder selectedHolder;
    private Option selectedOption;
    /**
     * Number of checked options in multiple mode. Nothing here recounts it from the data, so
     * setChosenCount should match the options already marked selected, or the cap of three is
     * measured from the wrong start.
     */
    private int chosenCount;

    OptionChooseAdapter(Context context) {
        super(context);
    }

    Option getSelectedOption() {
        return selectedOption;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setChosenCount(int chosenCount) {
        this.chosenCount = chosenCount;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(parent);
    }

    private class OptionViewHolder extends BaseViewHolder<Option> {
        private AppCompatCheckedTextView contentView;
        private Option option;

        OptionViewHolder(ViewGroup parent) {
            super(parent, com.mobi.ensugar.R.layout.item_choose_option);
            contentView = $(R.id.tv_content);
        }

        @Override
        public void setData(Option data) {
            super.setData(data);
            this.option = data;
            contentView.setText(data.name);
            contentView.setChecked(data.selector);

            // A row bound with selector set becomes the remembered selection, so a later tap on
            // another row can uncheck its view.
            if (!multiple && data.selector) {
                selectedHolder = this;
                selectedOption = data;
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiple){
                        if (contentView.isChecked()){
                            chosenCount--;
                            contentView.setChecked(false);
                            data.selector = false;
                        } else {
                            // With chosenCount at 3, a tap on an unchecked row only shows a toast
                            // and leaves the row unchecked.
                            if (chosenCount == 3){
                                ToastUtils.showToast(getContext(), com.mobi.ensugar.R.string.max_choose_three);
                            } else {
                                chosenCount++;
                                contentView.setChecked(true);
                                data.selector = true;
                            }
                        }
                    } else {
                        // A tap on the row that is already checked does nothing, so single choice
                        // can't be cleared by tapping.
                        if (!contentView.isChecked()){
                            if (selectedHolder != null){
                                selectedHolder.contentView.setChecked(false);
                                selectedHolder.option.selector = false;
                            }
                            // Clears every option's flag, not only the remembered one, so rows
                            // that are not currently bound lose their selection too. Their views
                            // pick this up on the next bind, since setData reads data.selector.
                            for (Option o : getAllData()) {
                                o.selector = false;
                            }
                            selectedHolder = OptionViewHolder.this;
                            selectedOption = data;
                            contentView.setChecked(true);
                            data.selector = true;
                        }
                    }

                }
            });
        }
    }
}
