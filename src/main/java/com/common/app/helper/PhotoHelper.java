package com.common.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mobi.ensugar.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;

import lib.storage.core.io.file.FileUtils2;

public class PhotoHelper {

    /**
     * The folder is the app-specific external Pictures directory; createTempFile adds random
     * characters after the timestamp prefix, so two calls in the same millisecond still get
     * distinct names.
     */
    private static File createImageFile(Context context) throws IOException {
        // Create an image file name
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String imageFileName = String.valueOf(System.currentTimeMillis());

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    public static void cropImage(AppCompatActivity activity, String photoUrl) {
        File photoFile = new File(photoUrl);
        try {
            File imageFile = FileUtils2.createFile(activity, Environment.DIRECTORY_PICTURES, ".jpg");
            Uri inputUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && photoUrl.startsWith("content://")) {
                inputUri = Uri.parse(photoUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match the FileProvider the app declares; a file outside
                    // its configured paths makes getUriForFile throw, and the catch below only
                    // prints that.
                    String authority = activity.getPackageName() + ".fileprovider";
                    inputUri = FileProvider.getUriForFile(activity, authority, photoFile);
                } else {
                    inputUri = Uri.fromFile(photoFile);
                }
            }

            Uri outPutUri = Uri.fromFile(imageFile);

            UCrop.Options options = new UCrop.Options();
            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
            options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.color_222222));
            options.setToolbarCancelDrawable(R.drawable.btn_close_black);
            options.setToolbarTitle(activity.getString(R.string.crop));
            // UCrop returns to the activity's onActivityResult under UCrop.REQUEST_CROP; the
            // output is locked to 3:4 and at most 600 by 800 pixels.
            UCrop.of(inputUri, outPutUri)
                    .withAspectRatio(3, 4)
                    .withMaxResultSize(600, 800)
                    .withOptions(options)
                    .start(activity);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static String takePhoto(Activity activity, int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String photoUrl = null;
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(activity);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = activity.getPackageName() + ".fileprovider";
                    photoURI = FileProvider.getUriForFile(activity, authority, photoFile);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                activity.startActivityForResult(takePictureIntent, requestCode);
                // Asks the media scanner to index this file path so the image can appear in
                // galleries.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoFile.getAbsolutePath())));
            }
            if (photoFile != null) {
                photoUrl = photoFile.getAbsolutePath();
            }
        }
        // Null when no camera app handles the intent or the file could not be created; in both
        // cases no camera is launched.
        return photoUrl;
    }
}
