package sa.miladex.taymar.view;

import android.graphics.Bitmap;

import sa.miladex.taymar.Utilities;

/**
 * Images as the Base64 JPEG text that the server takes.
 */
public class ImageBase64 {

    public static String encodeTobase64(Bitmap bitmap) {
        return Utilities.encodeImage(bitmap);
    }
}
