package garrovia.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
    public static final String INTENT_IMAGE_PICKER_OPTION = "image_picker_option";
    public static final String INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio";
    public static final String INTENT_ASPECT_RATIO_X = "aspect_ratio_x";
    public static final String INTENT_ASPECT_RATIO_Y = "aspect_ratio_Y";
    public static final String INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT = "set_bitmap_max_width_height";
    public static final String INTENT_BITMAP_MAX_WIDTH = "max_width";
    public static final String INTENT_BITMAP_MAX_HEIGHT = "max_height";
    public static final String RESULT_PATH = "path";

    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    /**
     * Must match the FileProvider declared in the manifest, whose paths cover the cache folder.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "garrovia.app.fileprovider";
    private static final String STATE_CAMERA_FILE = "camera_file";
    private static final String TAG = "ImagePickerActivity";
    /**
     * Without a size cap, pictures are decoded at no more than this on their longer side, so a
     * large photo cannot run the app out of memory.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * Where the camera writes the photo. Kept across a restart of this activity, since the camera
     * app may run long enough for the system to end it.
     */
    private File cameraFile;

    public interface PickerOptionListener
    {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /**
     * Asks whether to take a photo or choose one from the gallery and tells the listener.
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
        if (savedInstanceState != null)
        {
            // The camera or gallery was already opened before the restart; its result follows.
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            if (path != null)
            {
                cameraFile = new File(path);
            }
            return;
        }
        if (getIntent().getIntExtra(INTENT_IMAGE_PICKER_OPTION, -1) == REQUEST_IMAGE_CAPTURE)
        {
            takeCameraImage();
        }
        else
        {
            chooseImageFromGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (cameraFile != null)
        {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    private void takeCameraImage()
    {
        try
        {
            cameraFile = newCacheFile("camera_");
            Uri outputUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
        catch (IOException | ActivityNotFoundException | IllegalArgumentException e)
        {
            Log.e(TAG, "Cannot open the camera", e);
            Configurations.ShowToast(this, "Sorry, the camera cannot be opened.");
            setResultCancelled();
        }
    }

    private void chooseImageFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try
        {
            startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e(TAG, "No gallery", e);
            Configurations.ShowToast(this, "Sorry, no gallery app was found.");
            setResultCancelled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Uri source = null;
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_IMAGE_CAPTURE && cameraFile != null)
            {
                source = Uri.fromFile(cameraFile);
            }
            else if (requestCode == REQUEST_GALLERY_IMAGE && data != null)
            {
                source = data.getData();
            }
        }
        if (source == null)
        {
            setResultCancelled();
            return;
        }
        try
        {
            setResultOk(Uri.fromFile(processImage(source)));
        }
        catch (IOException | RuntimeException e)
        {
            Log.e(TAG, "Cannot read the picture", e);
            Configurations.ShowToast(this, "Sorry, the picture cannot be read.");
            setResultCancelled();
        }
        finally
        {
            if (cameraFile != null)
            {
                cameraFile.delete();
            }
        }
    }

    /**
     * Decodes the picture upright, crops and scales it as the caller asked, and writes it as a
     * JPEG to a new cache file.
     */
    private File processImage(Uri source) throws IOException
    {
        Intent intent = getIntent();
        boolean setMaxSize = intent.getBooleanExtra(INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, false);
        int maxWidth = intent.getIntExtra(INTENT_BITMAP_MAX_WIDTH, MAX_DECODE_SIZE);
        int maxHeight = intent.getIntExtra(INTENT_BITMAP_MAX_HEIGHT, MAX_DECODE_SIZE);

        Bitmap bitmap = decode(source, setMaxSize ? Math.max(maxWidth, maxHeight) : MAX_DECODE_SIZE);
        bitmap = rotateUpright(bitmap, source);

        if (intent.getBooleanExtra(INTENT_LOCK_ASPECT_RATIO, false))
        {
            int ratioX = intent.getIntExtra(INTENT_ASPECT_RATIO_X, 1);
            int ratioY = intent.getIntExtra(INTENT_ASPECT_RATIO_Y, 1);
            bitmap = cropToAspectRatio(bitmap, ratioX, ratioY);
        }
        if (setMaxSize)
        {
            bitmap = scaleToFit(bitmap, maxWidth, maxHeight);
        }

        File out = newCacheFile("picked_");
        OutputStream stream = new FileOutputStream(out);
        try
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        finally
        {
            stream.close();
        }
        return out;
    }

    /**
     * Decodes at a power-of-two reduction that still leaves the longer side at least targetSize
     * where the picture has it.
     */
    private Bitmap decode(Uri source, int targetSize) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = openStream(source);
        try
        {
            BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            in.close();
        }
        int longerSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (targetSize > 0 && longerSide / (sampleSize * 2) >= targetSize)
        {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = openStream(source);
        Bitmap bitmap;
        try
        {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            in.close();
        }
        if (bitmap == null)
        {
            throw new IOException("Not a picture: " + source);
        }
        return bitmap;
    }

    /**
     * Cameras store the picture as the sensor saw it and note the turn in its EXIF orientation.
     */
    private Bitmap rotateUpright(Bitmap bitmap, Uri source)
    {
        int rotation = 0;
        try
        {
            InputStream in = openStream(source);
            try
            {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                    rotation = 90;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                    rotation = 180;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                    rotation = 270;
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            // Without readable EXIF the picture is taken as it is.
            Log.i(TAG, "No orientation: " + e.getMessage());
        }
        if (rotation == 0)
        {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Keeps the centre of the picture. For example 4000x3000 at 1:1 becomes 3000x3000, cut 500
     * from the left and the right.
     */
    static Bitmap cropToAspectRatio(Bitmap bitmap, int ratioX, int ratioY)
    {
        if (ratioX <= 0 || ratioY <= 0)
        {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * ratioY > (long) height * ratioX)
        {
            cropWidth = (int) ((long) height * ratioX / ratioY);
        }
        else
        {
            cropHeight = (int) ((long) width * ratioY / ratioX);
        }
        if (cropWidth == width && cropHeight == height)
        {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(cropWidth, 1), Math.max(cropHeight, 1));
    }

    /**
     * Scales down, keeping the aspect ratio, until the picture fits maxWidth x maxHeight. A
     * picture that already fits is left as it is.
     */
    static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxWidth <= 0 || maxHeight <= 0 || (width <= maxWidth && height <= maxHeight))
        {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, Math.min(newWidth, maxWidth), Math.min(newHeight, maxHeight), true);
    }

    private InputStream openStream(Uri source) throws IOException
    {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null)
        {
            throw new IOException("Cannot open " + source);
        }
        return in;
    }

    private File newCacheFile(String prefix) throws IOException
    {
        File dir = new File(getCacheDir(), "images");
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("Cannot create " + dir);
        }
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private void setResultOk(Uri imagePath)
    {
        Intent intent = new Intent();
        intent.putExtra(RESULT_PATH, imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setResultCancelled()
    {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
