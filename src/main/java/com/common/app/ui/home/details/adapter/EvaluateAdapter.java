/*
 * Shows reviewer entries in a list. Each row shows the reviewer's nickname, a round avatar loaded
 * with Glide, and a flow of label tags built by TagAdapter. Tapping the avatar opens that
 * reviewer's personal details page, looked up by evaluate.ltid. A row whose labels are null or
 * empty hides the tag flow.
 */
package com.common.app.ui.home.details.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.network.response.Evaluate;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.mobi.ensugar.R;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 评价用户
 */
public class EvaluateAdapter extends RecyclerArrayAdapter<Evaluate> {

    public EvaluateAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new EvaluateViewHolder(parent);
    }

    private class EvaluateViewHolder extends BaseViewHolder<Evaluate> {

        private TextView nameView;
        private CircleImageView faceView;

        private TagFlowLayout tagLayout;

        EvaluateViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_evaluate);
            nameView = $(R.id.tv_name);
            faceView = $(R.id.iv_face);

            tagLayout = $(R.id.flowLayout);
        }

        @Override
        public void setData(final Evaluate evaluate) {
            super.setData(evaluate);
            nameView.setText(evaluate.nickname);

            // thumbnail(0.1f) first shows a version of the avatar at a tenth of its size while the
            // full image loads.
            Glide.with(getContext())
                    .load(evaluate.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.avatarOptions())
                    .into(faceView);
            faceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), evaluate.ltid);
                }
            });

            // Visibility is set in both branches because holders are reused; otherwise a row
            // without labels could show the tags of an earlier row.
            if (evaluate.labels == null || evaluate.labels.isEmpty()) {

                tagLayout.setVisibility(View.GONE);

            } else {
                tagLayout.setVisibility(View.VISIBLE);
                // Only a list of exactly four labels is cut down to its first three. For example,
                // 4 labels show 3, while 3 or 5 labels all show.
                if (evaluate.labels.size() == 4) {
                    TagAdapter tagAdapter = new TagAdapter(evaluate.labels.subList(0, 3), getContext());
                    tagLayout.setAdapter(tagAdapter);
                } else {
                    TagAdapter tagAdapter = new TagAdapter(evaluate.labels, getContext());
                    tagLayout.setAdapter(tagAdapter);
                }
            }
        }
    }
}
