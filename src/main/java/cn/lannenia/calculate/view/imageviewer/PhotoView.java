/*
 * ImageView that attaches a PhotoAttacher to itself for zoom and pan, loads pictures through
 * Glide, and refits whenever a new drawable is set.
 */
package cn.lannenia.calculate.view.imageviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * ImageView that can be zoomed (pinch, double tap) and panned; see {@link PhotoAttacher}.
 */
public class PhotoView extends ImageView {

    private final PhotoAttacher attacher;

    public PhotoView(Context context) {
        super(context);
        attacher = new PhotoAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    /**
     * Loads a local file path or an http(s) address, showing placeholderRes until it is there.
     */
    public void loadImage(String path, int placeholderRes) {
        // dontAnimate skips Glide's transition, so each drawable Glide sets goes straight through
        // setImageDrawable and is refitted.
        Glide.with(getContext()).load(path).placeholder(placeholderRes).error(placeholderRes)
                .dontAnimate().into(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // attacher is null while the superclass constructor runs, so calls made from there skip
        // the refit.
        if (attacher != null) {
            attacher.update();
        }
    }
}
