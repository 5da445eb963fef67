/*
 * One instance per process holds an LRU bitmap cache sized to an eighth of the heap, a pool of
 * three worker threads, and two shared collections, each guarded by its own lock: targets (cell to
 * path) and loading (paths in flight). loadImage records the cell's path, serves the cached
 * picture or a placeholder, and queues a DecodeTask unless the path is already loading or the grid
 * is busy. Each task decodes off the main thread, then posts to the main thread, where it checks
 * the generation, clears its loading entry, caches the bitmap and sets it on every cell still
 * mapped to that path.
 */
package cn.lannenia.calculate.main.center.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads the thumbnails of the local picture grid. Pictures are decoded on worker threads, kept in
 * a memory cache keyed by path and handed to the cell that asked for them last. While the grid is
 * flinging only cached pictures are shown; the grid redraws its cells once it goes idle.
 */
public class PictureLoader {

    /**
     * Cell width used when a cell has no width of its own.
     */
    private static final int DEFAULT_WIDTH = 240;

    private static PictureLoader instance;

    private final Context context;
    private final LruCache<String, Bitmap> cache;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The path each cell shows now. Cells are reused by the grid, so a decoded picture goes only
     * to the cells that still ask for its path.
     */
    private final Map<ImageView, String> targets = new WeakHashMap<ImageView, String>();
    /**
     * Paths queued or being decoded, so a path is decoded once however often it is asked for.
     */
    private final Set<String> loading = new HashSet<String>();
    /**
     * Raised by cancelTasks; a task started before it drops its result.
     */
    private volatile int generation = 0;

    private PictureLoader(Context context) {
        // The application context is kept because the singleton outlives any activity that first
        // asked for it.
        this.context = context.getApplicationContext();
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The limit and the entry sizes are both in KB: with a 256 MB heap the limit is 32768 KB.
        cache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Every entry counts at least 1 KB, so tiny bitmaps still take room within the
                // limit.
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
        // Three fixed threads with an unbounded queue; since core threads may time out, idle
        // threads end after 30 seconds.
        executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized PictureLoader getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later contexts are ignored.
            instance = new PictureLoader(context);
        }
        return instance;
    }

    /**
     * Shows the picture at path in view: at once from the cache, otherwise placeholderRes until the
     * decoded thumbnail arrives. id is the picture's MediaStore id, used to ask the media store for
     * its thumbnail first. With busy set (the grid is flinging) nothing new is decoded.
     */
    public void loadImage(TuKuImageView view, String path, int placeholderRes, long id, boolean busy) {
        if (TextUtils.isEmpty(path)) {
            synchronized (targets) {
                // The cell leaves targets, so a decode for its old path cannot replace the
                // placeholder.
                targets.remove(view);
            }
            view.setImageResource(placeholderRes);
            return;
        }
        synchronized (targets) {
            // Recorded before the cache check, so a reused cell that asked for another path
            // earlier no longer receives that picture.
            targets.put(view, path);
        }
        Bitmap cached = cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(placeholderRes);
        if (busy) {
            // While flinging, the cell keeps the placeholder and nothing is queued; the grid's
            // later redraw calls loadImage again without busy.
            return;
        }
        synchronized (loading) {
            // For a path already queued, only the new cell is registered above, and the pending
            // task delivers to it.
            if (!loading.add(path)) {
                return;
            }
        }
        // A cell without a width of its own is sampled for 240 px.
        int width = view.getCustomBitmapWidth() > 0 ? view.getCustomBitmapWidth() : DEFAULT_WIDTH;
        // The current generation is captured, so a later cancelTasks voids this task's result.
        executor.execute(new DecodeTask(path, id, width, generation));
    }

    /**
     * Drops every queued decode; decodes already running deliver nothing.
     */
    public void cancelTasks() {
        // Running tasks see the new value when they post back and drop their bitmap.
        generation++;
        // Queued tasks never run, so their loading entries are cleared along with them.
        executor.getQueue().clear();
        synchronized (loading) {
            loading.clear();
        }
        synchronized (targets) {
            targets.clear();
        }
    }

    public void clearCache() {
        cache.evictAll();
    }

    private boolean isWanted(String path) {
        synchronized (targets) {
            return targets.containsValue(path);
        }
    }

    private Bitmap decode(String path, long id, int width) {
        Bitmap bitmap = null;
        // Only a positive MediaStore id is tried for a ready thumbnail; any failure there falls
        // back to decoding the file.
        if (id > 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MINI_KIND, options);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            bitmap = decodeSampled(path, width);
        }
        return bitmap;
    }

    /**
     * Decodes the file scaled down by a power of two while its shorter side stays at least width.
     */
    static Bitmap decodeSampled(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass reads the size without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        // A file that cannot be read has no size here, so null is returned without a second
        // decode.
        if (shorter <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving again keeps the shorter side at least width: a 4000 x
        // 3000 photo with width 240 gives 1500, 750 and 375, then 187 stops it, so sample 8 gives
        // about 500 x 375.
        while (shorter / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private class DecodeTask implements Runnable {
        private final String path;
        private final long id;
        private final int width;
        private final int taskGeneration;

        DecodeTask(String path, long id, int width, int taskGeneration) {
            this.path = path;
            this.id = id;
            this.width = width;
            this.taskGeneration = taskGeneration;
        }

        @Override
        public void run() {
            // A cell scrolled away before its turn came needs nothing decoded.
            final Bitmap bitmap = isWanted(path) ? decode(path, id, width) : null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A task from before the last cancelTasks changes nothing; cancelTasks already
                    // cleared its loading entry.
                    if (taskGeneration != generation) {
                        return;
                    }
                    synchronized (loading) {
                        // Removed even when decoding failed, so a later loadImage can try the path
                        // again.
                        loading.remove(path);
                    }
                    if (bitmap == null) {
                        // Nothing is cached for a failed decode or for a path that no cell wanted.
                        return;
                    }
                    cache.put(path, bitmap);
                    synchronized (targets) {
                        // Every cell still mapped to this path gets the bitmap, since several
                        // cells may show the same picture.
                        for (Map.Entry<ImageView, String> entry : targets.entrySet()) {
                            if (path.equals(entry.getValue())) {
                                entry.getKey().setImageBitmap(bitmap);
                            }
                        }
                    }
                }
            });
        }
    }
}
