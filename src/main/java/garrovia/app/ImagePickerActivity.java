/*
 * A caller can first use showImagePickerOptions to let the user choose a source, then start this
 * activity, whose onCreate at once launches the camera or the gallery picker. On the camera path
 * onCreate stores the target file in cameraFile, and onActivityResult reads it back, so both calls
 * rely on that field of the same instance. onActivityResult passes the chosen Uri to processImage,
 * which decodes, optionally crops and scales, and writes a new cache file. Every outcome ends in
 * finish().
 */
package garrovia.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the camera or the gallery for the caller, without a screen of its own. The
 * caller picks the source with "image_picker_option" (0 camera, 1 gallery). With
 * "lock_aspect_ratio" the picture is cropped around its centre to aspect_ratio_x : aspect_ratio_Y,
 * and with "set_bitmap_max_width_height" it is scaled down to fit max_width x max_height. The
 * result is a JPEG in the app's cache, returned with RESULT_OK as a Uri in the extra "path". A
 * cancelled or failed pick returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity
{
    /**
     * Keys of the caller's Intent extras; INTENT_ASPECT_RATIO_Y's value ends in a capital Y, so
     * callers should pass the constant rather than retype the string.
     */
    public static final String INTENT_IMAGE_PICKER_OPTION = "image_picker_option";
    public static final String INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio";
    public static final String INTENT_ASPECT_RATIO_X = "aspect_ratio_x";
    public static final String INTENT_ASPECT_RATIO_Y = "aspect_ratio_Y";
    public static final String INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT = "set_bitmap_max_width_height";
    public static final String INTENT_BITMAP_MAX_WIDTH = "max_width";
    public static final String INTENT_BITMAP_MAX_HEIGHT = "max_height";

    /**
     * REQUEST_IMAGE_CAPTURE is also the image_picker_option value that selects the camera, and
     * onActivityResult uses it to choose cameraFile over the returned data.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    /**
     * Set only on the camera path in onCreate; onActivityResult reads it back as the photo's
     * source.
     */
    private File cameraFile;

    public interface PickerOptionListener
    {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /**
     * Only reports the choice and does not start this activity: index 0 calls
     * onTakeCameraSelected, any other index onChooseGallerySelected.
     */
    public static void showImagePickerOptions(Context ctx, PickerOptionListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Set image");
        String[] options = {"Take a photo", "Choose from gallery"};
        builder.setItems(options, (dialog, which) ->
        {
            if (which == 0)
            {
                listener.onTakeCameraSelected();
            }
            else
            {
                listener.onChooseGallerySelected();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing option reads as -1, so it and any value other than 0 take the gallery branch.
        if (getIntent().getIntExtra(INTENT_IMAGE_PICKER_OPTION, -1) == REQUEST_IMAGE_CAPTURE)
        {
            // The camera writes the photo into the cache, which the manifest's FileProvider shares.
            cameraFile = newCacheFile("camera_");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws; the read and write grants let the camera app open that content
            // Uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "garrovia.app.fileprovider", cameraFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
        else
        {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves this null; processImage cannot open a null Uri, so the
        // catch below reports RESULT_CANCELED.
        Uri source = null;
        if (resultCode == RESULT_OK)
        {
            // A camera started with EXTRA_OUTPUT may return no data Intent, so its photo is read
            // from cameraFile rather than from data.getData().
            source = requestCode == REQUEST_IMAGE_CAPTURE ? Uri.fromFile(cameraFile) : data.getData();
        }
        Intent result = new Intent();
        try
        {
            result.putExtra("path", Uri.fromFile(processImage(source)));
            setResult(RESULT_OK, result);
        }
        catch (Exception e)
        {
            // Any failure ends here, including a null source and an undecodable picture
            // (decodeStream then returns null and getWidth throws).
            Log.e("ImagePickerActivity", "No picture", e);
            setResult(RESULT_CANCELED, result);
        }
        // Runs after either outcome, so the caller always gets a result and this screen never
        // stays open.
        finish();
    }

    private File processImage(Uri source) throws Exception
    {
        Intent intent = getIntent();
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source))
        {
            bitmap = BitmapFactory.decodeStream(in);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (intent.getBooleanExtra(INTENT_LOCK_ASPECT_RATIO, false))
        {
            // Keeps the centre: 4000x3000 at 1:1 becomes 3000x3000.
            int ratioX = intent.getIntExtra(INTENT_ASPECT_RATIO_X, 1);
            int ratioY = intent.getIntExtra(INTENT_ASPECT_RATIO_Y, 1);
            // Integer maths, e.g. 4000x3000 at 16:9: cropWidth = min(4000, 3000*16/9 = 5333) =
            // 4000, cropHeight = min(3000, 4000*9/16 = 2250) = 2250, offset (0, 375). A ratio
            // extra of 0 throws ArithmeticException, which onActivityResult turns into
            // RESULT_CANCELED.
            int cropWidth = Math.min(width, height * ratioX / ratioY);
            int cropHeight = Math.min(height, width * ratioY / ratioX);
            bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        }
        if (intent.getBooleanExtra(INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, false))
        {
            // Capped at 1, so a picture is only ever made smaller; both limits default to 1000.
            // For 3000x3000 with 1000x800: min(0.333, 0.267) = 0.267, giving 800x800.
            float scale = Math.min(1f, Math.min(intent.getIntExtra(INTENT_BITMAP_MAX_WIDTH, 1000) / (float) bitmap.getWidth(),
                    intent.getIntExtra(INTENT_BITMAP_MAX_HEIGHT, 1000) / (float) bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        // A separate picked_ file, so a camera photo is read from one file and written to another.
        File out = newCacheFile("picked_");
        try (OutputStream stream = new FileOutputStream(out))
        {
            // Always JPEG at quality 90, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out;
    }

    private File newCacheFile(String prefix)
    {
        // mkdirs leaves an existing directory as it is; the file name is the prefix followed by
        // the current time in milliseconds.
        File dir = new File(getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }
}
