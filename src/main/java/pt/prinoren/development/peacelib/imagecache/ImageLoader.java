package pt.prinoren.development.peacelib.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs in ImageViews: each image is fetched off the UI thread into a file cache,
 * a folder named after the loader under the app's cache folder, so the same URL is fetched once.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * One pool of two threads is shared by every loader, so at most two fetches or decodes run at
     * a time across the app.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context, String name) {
        cacheDir = new File(context.getCacheDir(), name);
        cacheDir.mkdirs();
    }

    /**
     * Sets the image at url on imageView once it is loaded; on a failure the view keeps what it has.
     */
    public void DisplayImage(final String url, final ImageView imageView) {
        executor.execute(() -> {
            // The file name depends only on the URL, so a later call with the same URL in a loader
            // of the same name finds the same file.
            File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
            try {
                // A cached file is reused as it is and is never fetched again here.
                if (!file.exists()) {
                    download(url, file);
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not fetch " + url + ": " + e.getMessage());
                return;
            }
            // decodeFile gives null for a file it cannot decode. The view then keeps its current
            // image.
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                // The bitmap is set through the main-looper handler, because views may only be
                // changed on the UI thread.
                handler.post(() -> imageView.setImageBitmap(bitmap));
            }
        });
    }

    /**
     * Writes to a temporary file first, so a failed fetch leaves no partial image in the cache.
     */
    private void download(String url, File file) throws IOException {
        // The temporary file is made in the cache folder itself, so the rename stays inside one
        // folder.
        File part = File.createTempFile("img", null, cacheDir);
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // If the rename fails, the temporary file is removed and the next call fetches the image
        // again.
        if (!part.renameTo(file)) {
            part.delete();
        }
    }
}
