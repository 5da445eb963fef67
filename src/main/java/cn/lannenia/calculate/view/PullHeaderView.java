/*
 * Serves as the refresh header for a pull-to-refresh container. createView inflates the header
 * layout into the given group and keeps its image and text. The remaining callbacks swap the
 * prompt text and start or stop the image's frame animation. The text moves from the pull prompt
 * to the release prompt as the limit is crossed, then to the refreshing text, and back to the pull
 * prompt on reset. The image animates only when its drawable is an AnimationDrawable; any other
 * drawable is left as it is.
 */
package cn.lannenia.calculate.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.view.pullrefreshview.header.PullHeader;

public class PullHeaderView extends PullHeader {
    private ImageView headerImage;
    private TextView headerText;

    /**
     * 创建刷新View
     *
     * @param inflater
     * @param viewGroup
     * @return
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        // With attachToRoot true, inflate returns viewGroup itself, so the lookups and the
        // returned view are the whole group.
        View rootView = inflater.inflate(R.layout.layout_refresh_header, viewGroup, true);
        headerImage = (ImageView) rootView.findViewById(R.id.iv_head);
        headerText = (TextView) rootView.findViewById(R.id.tv_content);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(R.string.header_pull);
        return rootView;
    }

    @Override
    public void startRefresh() {
        headerText.setText(R.string.header_refreshing);
        Drawable drawable = headerImage.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    @Override
    public void onPulling(View view) {
        // Starts the frames while the user is still dragging, not only once refreshing begins.
        Drawable drawable = headerImage.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    @Override
    public void onScrolled(View headerView, int dy) {

    }

    @Override
    public void onStateChanged(View headerView, boolean belowLimit) {
        // belowLimit true keeps the pull prompt; false shows the prompt for having pulled past the
        // limit.
        headerText.setText(belowLimit ? R.string.header_pull : R.string.header_pull_over);
    }

    @Override
    public void reset() {
        // Stops the frame animation and restores the initial pull prompt, ready for the next pull.
        Drawable drawable = headerImage.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.stop();
        }
        headerText.setText(R.string.header_pull);
    }
}
