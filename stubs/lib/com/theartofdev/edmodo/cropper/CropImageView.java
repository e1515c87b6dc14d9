// Stand-in for the image cropper's CropImageView (see CropImage.java): the option enums the app names.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines { ON }

    public enum CropShape { OVAL }
}
