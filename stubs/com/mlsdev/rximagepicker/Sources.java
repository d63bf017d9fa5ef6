// Stand-in for RxImagePicker's Sources (the library is not served): where RxImagePicker takes an
// image from.
package com.mlsdev.rximagepicker;

public enum Sources {
    CAMERA, GALLERY
}
