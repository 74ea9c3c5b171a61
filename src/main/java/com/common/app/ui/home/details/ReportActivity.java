/*
 * Collects and sends a report against a target: one reason picked from a server-loaded option
 * list, plus up to three optional images. onCreate reads the target id, report type and extra info
 * from the intent, wires both lists and requests the options. Picking images goes out to
 * ChooseImagesActivity and comes back through onActivityResult, and refreshImageList redraws the
 * grid from selectedImages after each change. The toolbar's confirm action calls onSubmitClick,
 * which needs a selected option. It then either uploads the images to OSS first and sends their
 * urls, or sends the report with an empty image list.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Option;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssUploadListener;
import com.xfht.aliyunoss.OssUploadTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 举报页面
 */
public class ReportActivity extends BaseActivity implements ChoosePicAdapter.OnPicClickListener {

    private ReportHolder contentHolder;
    private OptionAdapter optionAdapter;
    private ChoosePicAdapter picAdapter;
    private MessageDialog loadingDialog;

    /**
     * The images chosen so far; both the grid and the upload read from this list, and a chooser
     * result replaces its contents.
     */
    private ArrayList<FileBean> selectedImages = new ArrayList<>();

    private String targetId;
    private String reportType;
    private String extraInfo;
    /**
     * The view holder whose option is checked; it stays null until an option is tapped, and
     * submitting is refused while it is null.
     */
    private OptionHolder selectedOption;


    /**
     * Sets only the target id and report type; extraInfo is read from "intent_data_key_three",
     * which a caller has to add to the intent itself.
     */
    public static Intent newIntent(Context context, String targetId, String reportType) {
        return new Intent(context, ReportActivity.class)
                .putExtra("intent_data_key", targetId)
                .putExtra("intent_data_key_two", reportType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        contentHolder = new ReportHolder(this);

        targetId = getIntent().getStringExtra("intent_data_key");
        reportType = getIntent().getStringExtra("intent_data_key_two");
        extraInfo = getIntent().getStringExtra("intent_data_key_three");

        optionAdapter = new OptionAdapter(this);
        contentHolder.optionList.setAdapter(optionAdapter);

        picAdapter = new ChoosePicAdapter(this);
        contentHolder.imageList.setAdapter(picAdapter);
        // This activity receives the grid's add and remove taps through the OnPicClickListener
        // methods below.
        picAdapter.setOnClickPicListener(this);


        loadOptions();
        // With no images yet, this shows just the add tile.
        refreshImageList();
    }

    private void loadOptions() {
        ApiClient.getInstance().getApiService().getLabels("7")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Option>>() {
                    @Override
                    public void onSuccess(List<Option> options) {
                        // The fetched options replace whatever the adapter held.
                        optionAdapter.clear();
                        optionAdapter.addAll(options);
                    }
                });

    }

    /**
     * Shows a toast asking for a report type when none is chosen.
     */
    private boolean isOptionSelected() {
        boolean selected = selectedOption != null;
        if (!selected)
            ToastUtils.showToast(this, R.string.please_choose_report_type);
        return selected;
    }

    public void onSubmitClick() {
        if (!isOptionSelected())
            return;

        if (selectedImages.isEmpty()) {
            // 无图片上传，直接提交
            submitWithoutImages();
        } else {
            uploadImagesAndSubmit();
        }
    }

    private void uploadImagesAndSubmit() {
        // This dialog is later passed to BaseObserver in submitReport, and onFailure below
        // dismisses it when the upload fails.
        loadingDialog = DialogFactory.showLoadingDialog(this);
        LinkedList<String> filePaths = new LinkedList<>();
        for (FileBean image : selectedImages) {
            filePaths.add(image.getFilePath(this));
        }
        uploadImages(filePaths);
    }

    /**
     * The upload is tied to the current user's uuid and set to overwrite. On success the returned
     * urls are joined with commas, so two urls become "url1,url2", and that string is sent as the
     * report's image list.
     */
    private void uploadImages(LinkedList<String> filePaths) {
        OssUploadTask ossUploadTask = new OssUploadTask(getSelf(), filePaths);
        ossUploadTask.setUuid(UserStore.getInstance().getUuid());
        ossUploadTask.setOverwrite(true);
        ossUploadTask.setListener(new OssUploadListener() {
            @Override
            public void onSuccess(LinkedList<String> urlList) {
                if (urlList.size() > 0) {
                    submitReport(TextUtils.join(",", urlList));
                }
            }

            @Override
            public void onFailure() {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
        ossUploadTask.start();
    }


    /**
     * The grid always holds the chosen images and, while there are fewer than three, a trailing
     * add tile. Two images give three tiles; three images give three tiles with no add tile.
     */
    private void refreshImageList() {
        picAdapter.clear();
        picAdapter.addAll(selectedImages);
        if (picAdapter.getCount() < 3) {
            // 少于3张，添加一张空的（点击选择图片）
            picAdapter.add(new FileBean("", "add"));
        }
    }



    /**
     * 无图片上传，直接提交
     */
    private void submitWithoutImages() {
        loadingDialog = DialogFactory.showLoadingDialog(this);
        submitReport("");
    }

    private void submitReport(String imgList) {
        // Reads selectedOption.option.id, so this must only be reached after isOptionSelected has
        // passed, as onSubmitClick ensures. On success it shows a toast and closes the page.
        ApiClient.getInstance().getApiService().reportUser(targetId, selectedOption.option.id, imgList, reportType, extraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.showToast(ReportActivity.this.getSelf(), R.string.api_success);
                        ReportActivity.this.finish();
                    }
                });
    }

    @Override
    public void onAddImage() {
        // Opens the chooser with the current selection and a limit of 3, behind the storage
        // permission check; onActivityResult only accepts a result with request code 256.
        ActivityNavigator.startIntentWithStoragePermission(this, ChooseImagesActivity.newIntent(getSelf(),
                selectedImages, 3));
    }

    @Override
    public void onAddVideo() {

    }

    @Override
    public void onPicClick(FileBean image) {
        // Tapping an image removes it from the selection, and the redraw brings back the add tile
        // when fewer than three remain.
        selectedImages.remove(image);
        refreshImageList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 256) {
            // This local list shadows the field, and a null result leaves the earlier selection as
            // it was.
            ArrayList<FileBean> selectedImages = data.getParcelableArrayListExtra("result_intent_data");
            if (selectedImages != null) {
                this.selectedImages.clear();
                this.selectedImages.addAll(selectedImages);
                refreshImageList();
            }
        }
    }


    /**
     * Builds the toolbar with the title and a confirm action, then sets up a vertical option list
     * with dividers and a three-column image grid.
     */
    private class ReportHolder extends ActivityToolbarHelper {
        private RecyclerView optionList;
        private RecyclerView imageList;

        ReportHolder(Activity act) {
            super(act);
            addViewAtEnd(createTitleView(getString(R.string.report)));
            addEndAction(createColoredTextView(getString(R.string.confirm), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubmitClick();
                }
            });

            optionList = (RecyclerView) findChildView(R.id.recyclerView_option);
            optionList.setLayoutManager(new LinearLayoutManager(act));
            optionList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(act, R.color.color_EEEEEE), 2,
                    (int) DisplayUtils.dpToPx(act, 12), 0));

            imageList = (RecyclerView) findChildView(R.id.recyclerView_image);
            imageList.setLayoutManager(new GridLayoutManager(act, 3));
            imageList.addItemDecoration(new SpaceDecoration((int) DisplayUtils.dpToPx(act, 12)));
        }
    }

    /**
     * Binds one report option and makes its row the single selection when tapped.
     */
    private class OptionHolder extends BaseViewHolder<Option> {
        private AppCompatCheckedTextView optionText;
        private Option option;

        OptionHolder(ViewGroup parent) {
            super(parent, R.layout.item_report_option);
            optionText = (AppCompatCheckedTextView) $(R.id.tv_option);
        }

        @Override
        public void setData(final Option data) {
            super.setData(data);
            this.option = data;
            optionText.setText(data.name);
            optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecks the previously selected row before checking this one, so at most
                    // one row shows as checked.
                    if (selectedOption != null)
                        selectedOption.optionText.setChecked(false);
                    selectedOption = OptionHolder.this;
                    selectedOption.optionText.setChecked(true);
                }
            });
        }
    }

    private class OptionAdapter extends RecyclerArrayAdapter<Option> {
        OptionAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionHolder(parent);
        }
    }

}
