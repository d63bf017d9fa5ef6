// Stand-in for RxImagePicker's helper activity (the library is not served): started by
// RxImagePicker, it starts the camera (writing into a new MediaStore image) or the gallery for a
// result and hands the Uri(s) it gets back to the waiting request, or just completes it when the
// pick is cancelled.
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

public class ImagePickerActivity extends Activity {
    static final String SOURCE = "source";
    static final String MULTIPLE = "multiple";
    private static final int REQUEST_CODE = 1;
    static PublishSubject<List<Uri>> pending;

    private PublishSubject<List<Uri>> subject;
    private Uri cameraOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subject = pending;
        pending = null;
        Intent intent;
        if (getIntent().getSerializableExtra(SOURCE) == Sources.CAMERA) {
            cameraOutput = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(MULTIPLE, false));
        }
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            deliver(new ArrayList<Uri>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++)
                    uris.add(clip.getItemAt(i).getUri());
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            } else if (cameraOutput != null) {
                uris.add(cameraOutput);
            }
        }
        deliver(uris);
    }

    private void deliver(List<Uri> uris) {
        if (subject != null) {
            if (!uris.isEmpty())
                subject.onNext(uris);
            subject.onComplete();
        }
        finish();
    }
}
