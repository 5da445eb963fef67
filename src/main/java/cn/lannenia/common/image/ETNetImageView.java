/*
 * An ImageView whose load methods hand a URL or file path to Glide, each with its own placeholder
 * or error picture or with a circular crop. Every method first handles an empty address by
 * clearing the view's pending Glide request and setting its fallback picture directly. The clear
 * keeps an earlier load from replacing that picture when it completes later. All URL loads go
 * through request(), which binds Glide to the view's context.
 */
package cn.lannenia.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

/**
 * An ImageView that loads its picture from a URL (or a local path) with Glide.
 */
public class ETNetImageView extends AppCompatImageView {

    public ETNetImageView(Context context) {
        super(context);
    }

    public ETNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads url with no placeholder. An empty url clears the picture.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.clear(this);
            setImageDrawable(null);
            return;
        }
        request(url).into(this);
    }

    /**
     * Loads url, showing placeholderRes while loading and when it fails or is empty.
     */
    public void loadImage(String url, int placeholderRes) {
        // The same resource serves as both the loading and the error picture.
        loadImage(url, placeholderRes, placeholderRes);
    }

    /**
     * Loads url, showing loadingRes while loading and errorRes when it fails or is empty.
     */
    public void loadImage(String url, int loadingRes, int errorRes) {
        if (TextUtils.isEmpty(url)) {
            Glide.clear(this);
            // An empty url shows the error picture rather than the loading one, since nothing will
            // load.
            setImageResource(errorRes);
            return;
        }
        request(url).placeholder(loadingRes).error(errorRes).into(this);
    }

    /**
     * Loads url (or a local path) over a plain background of the colour colorRes.
     */
    public void loadImageWithPlaceholder(String url, int colorRes) {
        // colorRes is a colour resource and is resolved to a colour value. One ColorDrawable then
        // serves as the empty-url picture, the placeholder and the error picture.
        ColorDrawable background = new ColorDrawable(ContextCompat.getColor(getContext(), colorRes));
        if (TextUtils.isEmpty(url)) {
            Glide.clear(this);
            setImageDrawable(background);
            return;
        }
        request(url).placeholder(background).error(background).into(this);
    }

    /**
     * Loads url cut to a circle, for avatars.
     */
    public void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.clear(this);
            setImageDrawable(null);
            return;
        }
        // asBitmap makes Glide deliver a Bitmap so that it can be wrapped in a
        // RoundedBitmapDrawable. Overriding setResource replaces the target's plain bitmap display
        // with the circular drawable.
        request(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(this) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                drawable.setCircular(true);
                ETNetImageView.this.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Loads a picture from a local file.
     */
    public void setImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            Glide.clear(this);
            setImageDrawable(null);
            return;
        }
        // Wrapping the path in a File makes Glide read it from local storage.
        Glide.with(getContext()).load(new File(path)).into(this);
    }

    private DrawableTypeRequest<String> request(String url) {
        return Glide.with(getContext()).load(url);
    }
}
