// Stand-in for RxImagePicker (the library is not served): each request starts ImagePickerActivity,
// which asks the camera or the gallery for an image and emits the Uri(s) it gets back on the main
// thread, then completes; a cancelled pick completes without emitting.
package com.mlsdev.rximagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class RxImagePicker {
    private final Context context;

    private RxImagePicker(Context context) {
        this.context = context;
    }

    public static RxImagePicker with(Context context) {
        return new RxImagePicker(context);
    }

    public Observable<Uri> requestImage(Sources source) {
        return request(source, false).map(new Function<List<Uri>, Uri>() {
            @Override
            public Uri apply(List<Uri> uris) {
                return uris.get(0);
            }
        });
    }

    public Observable<List<Uri>> requestMultipleImages() {
        return request(Sources.GALLERY, true);
    }

    private Observable<List<Uri>> request(Sources source, boolean multiple) {
        PublishSubject<List<Uri>> subject = PublishSubject.create();
        ImagePickerActivity.pending = subject;
        context.startActivity(new Intent(context, ImagePickerActivity.class)
                .putExtra(ImagePickerActivity.SOURCE, source)
                .putExtra(ImagePickerActivity.MULTIPLE, multiple)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return subject;
    }
}
