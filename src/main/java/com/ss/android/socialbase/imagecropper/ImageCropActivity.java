/*
 * Shows the image passed in the "extra_uri" intent extra in a CropIwaView and crops it when the
 * right label is tapped. The crop is saved as PNG at quality 90 to a destination from
 * CropSourceFactory, with a loading dialog shown meanwhile. A saved Uri goes to
 * CropCallbackHolder.callback and the activity finishes; an error only shows a toast and leaves
 * the screen open for another try.
 */
package com.ss.android.socialbase.imagecropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.socialbase.imagecropper.config.CropIwaSaveConfig;
import com.ss.android.socialbase.imagecropper.util.CropSourceFactory;
import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.uikit.base.LoadingDialog;

public class ImageCropActivity extends BaseActivity
        implements View.OnClickListener, CropIwaView.CropSaveCompleteListener, CropIwaView.ErrorListener {


    private TextView leftLabel;
    private TextView rightLabel;
    private CropIwaView cropView;
    private LoadingDialog loadingDialog;
    /**
     * True from the crop tap until the save completes or fails or the screen is destroyed; it
     * blocks a second crop in that time.
     */
    private boolean cropping;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropping = false;
        Uri sourceUri = getIntent().getParcelableExtra("extra_uri");

        cropView = findViewById(R.id.crop_view);
        cropView.setImageUri(sourceUri);
        cropView.setCanShowMark(true);
        cropView.setCropSaveCompleteListener(this);
        cropView.setErrorListener(this);

        leftLabel = findViewById(R.id.tv_left_label);
        leftLabel.setOnClickListener(this);
        rightLabel = findViewById(R.id.tv_right_label);
        rightLabel.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getString(R.string.label_croping));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_left_label) {
            onBackPressed();
        } else if (id == R.id.tv_right_label) {
            // Taps during a crop are ignored, so only one save runs at a time.
            if (cropping) {
                return;
            }
            cropping = true;
            loadingDialog.show();
            cropView.crop(new CropIwaSaveConfig.Builder(CropSourceFactory.create(this))
                    .setCompressFormat(Bitmap.CompressFormat.PNG)
                    .setQuality(90)
                    .build());
        }
    }

    @Override
    public void onCroppedRegionSaved(Uri uri) {
        resetCropping();
        if (CropCallbackHolder.callback != null) {
            // A null Uri is reported as a save failure using the label_crop_save_failed string.
            if (uri != null) {
                CropCallbackHolder.callback.onCropSuccess(uri);
            } else {
                CropCallbackHolder.callback.onCropFailure(getResources().getString(R.string.label_crop_save_failed));
            }
        }
        // Finishes even when no callback is set, in which case the result is dropped.
        finish();
    }

    @Override
    public void onError(Throwable e) {
        // Clears the flag and dialog so the user can tap crop again.
        resetCropping();
        Toast.makeText(this, getResources().getString(R.string.label_crop_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity is destroyed.
        resetCropping();
        super.onDestroy();
    }

    private void resetCropping() {
        cropping = false;
        loadingDialog.dismiss();
    }
}
