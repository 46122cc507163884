/*
 * Takes photos of the rendered camera view. A tap on the photo button only sets mustTakePhoto;
 * savePhotoFromGLRenderer, given the surface size, later reads back the frame, turns it into a
 * Bitmap and stores it as a JPEG through saveBitmapToFile. That method chooses between MediaStore
 * and a plain file and stamps lastPhotoTime. A 100 ms loop started in the constructor reads that
 * stamp to fade a flash view after every save. The constructor needs MainActivity.instance to be
 * set with its layout in place.
 */
package com.eltato.realghostdetector;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PhotoTaker {

    /**
     * Kept in a field so the owning screen can remove the fade loop's callbacks.
     */
    Handler handler;
    /**
     * Shared by every save, ghost previews included, so each successful save also triggers the
     * flash.
     */
    static long lastPhotoTime;

    PhotoTaker() {
        MainActivity activity = MainActivity.instance;
        activity.findViewById(R.id.takeAPhotoButton).setOnClickListener(view -> {
            ButtonAnimator.animate(activity.findViewById(R.id.takeAPhotoButton));
            // The frame is captured later on the render side; the tap just marks the request.
            mustTakePhoto = true;
        });
        activity.findViewById(R.id.openPhotos).setOnClickListener(view -> {
            ButtonAnimator.animate(activity.findViewById(R.id.openPhotos));
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivity(galleryIntent);
        });

        View flashAfterPhoto = MainActivity.instance.findViewById(R.id.flashAfterPhoto);

        handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        // Time left in a 250 ms window after the last save, clamped at 0.
                        long millisFromLastPhotoTime = (lastPhotoTime + 250) - currentTime;
                        if (millisFromLastPhotoTime < 0) {
                            millisFromLastPhotoTime = 0;
                        }
                        // Alpha starts at 0.5 and reaches 0 after 250 ms; checked every 100 ms, so
                        // 100 ms after a save it reads 150 / 500 = 0.3.
                        flashAfterPhoto.setAlpha(millisFromLastPhotoTime / 500f);
                        handler.postDelayed(this, 100);
                    }
                }, 100 // delayMillis
        );
    }

    // Below API 29 in shared storage; from API 29 on, where only MediaStore writes there, in the
    // app's own external files folder, which keeps the ghost previews.
    public static String getImagesDir() {
        File root = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                ? MainActivity.instance.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();
        // Ends in a slash, so callers can append a folder name directly.
        return root + "/" + MainActivity.instance.getResources().getString(R.string.app_name) + "/Media/";
    }

    /**
     * Returns the written file only on the plain-file path; it returns null on the MediaStore path
     * and when the name is already taken.
     */
    public static File saveBitmapToFile(Bitmap image, String folder, String imageTitle) throws IOException {
        File savedFile = null;
        OutputStream fOut;

        // On Q and later a photo goes through MediaStore into Pictures, and savedFile stays null,
        // so the caller skips its extra MediaStore insert. Ghost previews stay in getImagesDir().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !folder.equals(GhostsCollectionList.ghostsPreviewsDir)) { //MediaStore used for Q+ version of android
            ContentResolver resolver = MainActivity.instance.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageTitle);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES); //Path
            // requireNonNull turns a failed insert into a NullPointerException for the caller.
            Uri imageUri = Objects.requireNonNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
            fOut = resolver.openOutputStream(imageUri);
        } else { // API < q
            String imagesDir = getImagesDir() + folder + "/";
            File file = new File(imagesDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            savedFile = new File(imagesDir, imageTitle);
            // An existing file is never overwritten; that save is skipped and lastPhotoTime stays
            // unchanged.
            if (savedFile.exists()) {
                return null;
            }
            fOut = new FileOutputStream(savedFile);
        }

        // JPEG at quality 90; the stream is flushed and closed before the time stamp is set.
        image.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
        fOut.flush();
        fOut.close();

        lastPhotoTime = System.currentTimeMillis();

        return savedFile;
    }

    /**
     * glReadPixels reads from the current GL context, so this must run on the thread that owns it,
     * for example inside a draw call.
     */
    public static void savePhotoFromGLRenderer(int surfaceWidth, int surfaceHeight) {
        if (mustTakePhoto) {
            try {
                try {
                    Bitmap bitmap = getGLRendererBitmap(surfaceWidth, surfaceHeight);
                    try {
                        String imageTitle = "IMG_" + new Date().getTime() + ".jpg";
                        File savedFile = saveBitmapToFile(bitmap, "Ghost Camera", imageTitle);
                        if (savedFile != null) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, imageTitle);
                            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "-");
                            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                            // The bucket id is the hash of the lower-cased full path, and the
                            // bucket name is the lower-cased file name.
                            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, savedFile.toString().toLowerCase(Locale.US).hashCode());
                            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, savedFile.getName().toLowerCase(Locale.US));
                            values.put("_data", savedFile.getAbsolutePath());

                            ContentResolver cr = MainActivity.instance.getContentResolver();
                            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (GLException e) {
                }
            } finally {
                // Cleared even when capture or saving fails, so one tap gives at most one attempt.
                mustTakePhoto = false;
            }
        }
    }

    public static Bitmap getGLRendererBitmap(int width, int height) throws GLException {
        int size = width*height;

        int[] pixels = new int[size];
        IntBuffer buf = IntBuffer.wrap(pixels);
        buf.position(0);
        // Rows arrive bottom row first, as RGBA bytes.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

        // flip vertically and swap red and blue channels
        int[] bitmapArray = new int[size];
        for(int i = 0; i < height; i++) {
            for(int k = 0; k < width; k++) {
                int pix = pixels[i * width + k];
                // Read as an int, red sits in the low byte and blue in bits 16–23; swapping them
                // gives ARGB, so 0xFF332211 becomes 0xFF112233.
                int pb = (pix>>16)&0xff;
                int pr = (pix<<16)&0x00ff0000;
                int pix1 = (pix&0xff00ff00) | pr | pb;
                // Row i goes to row height - i - 1, so GL's bottom row becomes the bitmap's top
                // row.
                bitmapArray[(height - i - 1) * width + k] = pix1;
            }
        }

        return Bitmap.createBitmap(bitmapArray,  width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Set by the button tap on the UI thread, then read and cleared by savePhotoFromGLRenderer.
     */
    public static boolean mustTakePhoto = false;
}
