package app.service;

import com.yalantis.ucrop.UCrop;

/**
 * The options of the picture crops (the self-made package and order covers).
 */
public class CropOptions {

    public static UCrop.Options createCropOptions() {
        return new UCrop.Options();
    }
}
