/*
 * A tappable thumbnail that captures one photo with the camera app and hands it to its owning
 * SurveyFieldPicture. getContentView inflates the layout, binds the views and registers a result
 * listener on the host. A tap checks camera and storage permissions. With both held, it creates a
 * temporary JPEG in the external cache and starts capture under a random request code; otherwise
 * it asks for them and starts capture once the camera is granted. When the camera returns OK for
 * that code and the file exists, the thumbnail shows a sampled bitmap, hides the add-photo prompt,
 * stores the photo as Base64 in the field value, and submits mandatory fields.
 */
package org.tallario.mobime.models.form;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.tallario.mobime.R;
import org.tallario.mobime.events.PermissionRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.interfaces.OnActivityResult;
import org.tallario.mobime.interfaces.OnPermissionResult;
import org.tallario.mobime.views.widgets.SmartBitmap;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SurveyFieldPictureThumb extends RelativeLayout implements View.OnClickListener {
    /**
     * Fixed code that ties the permission reply to this request; the permission listener checks it
     * before starting capture.
     */
    private static final int REQUEST_PERMISSION_CODE = 2;
    /**
     * Stays -1 until a capture starts, so no camera result can match before then.
     */
    private int mTakePhotoRequest = -1;

    @BindView(R.id.survey_field_picture_thumb_container)
    public RelativeLayout mPictureContainer;
    @BindView(R.id.survey_field_picture_thumb_add_photo_container)
    public LinearLayout mAddPhotoContainer;
    @BindView(R.id.survey_field_picture_thumb_add_photo_label)
    public SmartTextView mAddPhotoLabel;
    @BindView(R.id.survey_field_picture_thumb_image)
    public ImageView mThumbnail;

    /**
     * Points at the file the camera writes to; createImageFile sets it before the capture intent
     * is sent.
     */
    public SmartBitmap mSmartBitmap;

    SurveyFieldPicture surveyFieldPicture;

    public SurveyFieldPictureThumb(Context context, SurveyFieldPicture surveyFieldPicture) {
        super(context);
        this.surveyFieldPicture = surveyFieldPicture;
    }

    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.survey_form_field_picture_thumb, null);
        // Binds the fields to views inside the inflated layout, not inside this RelativeLayout;
        // the returned view is what the field adds to its container.
        ButterKnife.bind(this, view);

        mAddPhotoLabel.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        mPictureContainer.setOnClickListener(this);

        // Registered only when the content view is built, so a thumbnail never shown receives no
        // camera results.
        setOnCameraResult(getContext());

        return view;
    }

    public SurveyFieldPictureThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyFieldPictureThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View view) {
        // Capture starts directly only when both the camera and external storage permissions are
        // held.
        boolean hasPermissions = PermissionRequestEvent.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        if (hasPermissions) {
            dispatchTakePictureIntent(getContext());
        } else {
            requestWriteStoragePermissions(getContext());
        }
    }

    public SmartBitmap getSmartBitmap() {
        return mSmartBitmap;
    }

    private void requestWriteStoragePermissions(final Context context) {
        // A host without OnPermissionResult gets no request, so the tap has no effect.
        if(context instanceof OnPermissionResult) {
            ((OnPermissionResult)context).setOnPermissionResultListener(new OnPermissionResult.OnPermissionResultListener() {
                @Override
                public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                    //we only want the first permission
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_PERMISSION_CODE) {
                        dispatchTakePictureIntent(context);
                    }
                }
            });
            // CAMERA is listed first, so it is the grant the listener checks in grantResults[0].
            PermissionRequestEvent.post(
                    REQUEST_PERMISSION_CODE,
                    new String[] {
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
            );

        }
    }

    private void dispatchTakePictureIntent(Context context) {
        // A new code per attempt: Math.random() in [0,1) scaled by 32767, e.g. 0.25 gives 8191. It
        // is set before the checks below, so an attempt that stops early still replaces the old
        // code.
        mTakePhotoRequest = (int) (Math.random() * Short.MAX_VALUE);

        if(context instanceof Activity) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Capture is skipped when no installed app handles the image-capture intent.
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile(context);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ToastEvent.show(R.string.action_form_survey_field_picture_add_photo_error);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // EXTRA_OUTPUT makes the camera write the full image to this file, so the
                    // result listener reads the file rather than the returned intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    ((Activity) context).startActivityForResult(takePictureIntent, mTakePhotoRequest);
                }
            }
        }
    }

    private File createImageFile(Context context) throws IOException {
        // Prefix down to the second; createTempFile adds random characters to it, so two photos
        // taken in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String applicationName = context.getApplicationContext().getPackageName();
        // A subfolder named after the app's package inside the app's external cache directory.
        File storage = new File(context.getExternalCacheDir(), applicationName);
        if (!storage.exists()) {
            // Creates any missing parent directories along with the folder.
            storage.mkdirs();
        }
        File image = File.createTempFile(
                timeStamp,  /* prefix */
                ".jpg",         /* suffix */
                storage      /* directory */
        );

        // Set here so the result listener knows which file to read once the camera returns.
        mSmartBitmap = new SmartBitmap(image.getAbsolutePath());
        return image;
    }

    @JsonIgnore
    protected void setOnCameraResult(final Context context) {
        if (context instanceof OnActivityResult) {
            ((OnActivityResult) context).setOnActivityResultListener(new OnActivityResult.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Any result that is not OK, such as a cancelled capture, leaves the thumbnail
                    // and value unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        // The request code filters out results meant for other listeners on the
                        // same host; exists() guards against an OK result that left no file.
                        if (requestCode == mTakePhotoRequest && mSmartBitmap != null && mSmartBitmap.exists()) {
                            Bitmap bitmap = mSmartBitmap.getBitmapSample();
                            mThumbnail.setImageBitmap(bitmap);
                            mThumbnail.setVisibility(VISIBLE);
                            mAddPhotoContainer.setVisibility(GONE);

                            surveyFieldPicture.setValue(mSmartBitmap.toBase64());
                            if(surveyFieldPicture.isMandatory()) {
                                surveyFieldPicture.mOnSubmitListener.onSurveyFieldSubmit(surveyFieldPicture);
                            }
                        }
                    }
                }
            });
        }
    }
}
