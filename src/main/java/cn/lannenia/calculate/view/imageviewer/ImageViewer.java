/*
 * A full-screen image pager that is opened with an array of picture paths and a starting index.
 * onCreate turns the paths into ImageItem entries, then initViews wires the page listener and
 * sends message 2 to the handler, which creates or refreshes the adapter and jumps to the starting
 * page. Selecting a page updates currentPosition and sends message 3, which redraws the "n/total"
 * counter. Each page is an ImagePageView wrapping a PhotoView, and tapping it or pressing back
 * closes the activity. The items list, currentPosition and adapter are shared by the handler, the
 * listener and the adapter.
 */
package cn.lannenia.calculate.view.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;

import java.util.ArrayList;

public class ImageViewer extends BaseActivity {

	private ArrayList<ImageItem> items =  new ArrayList<ImageItem>();
    private HackyViewPager viewPager;
    private TextView countView;
    private ImagePagerAdapter adapter;
    private int currentPosition = 0;
    
    /**
     * Message 2 loads the pages and jumps to the start without animation, 3 redraws the counter,
     * and 4 reloads and moves to currentPosition. Messages that arrive after finishing are
     * dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ImageViewer.this.isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
				case 2:
				    if (adapter == null) {
				        adapter = new ImagePagerAdapter();
				        viewPager.setAdapter(adapter);
				    } else {
				        adapter.notifyDataSetChanged();
				    }
				    
				    // The pager already shows page 0, so it only jumps for a later start, for
				    // example index 3 for the fourth image.
				    if ( currentPosition > 0 ) {
				        viewPager.setCurrentItem(currentPosition, false);
				    }					
					break;
				case 3:
					// The counter is one-based, so currentPosition 0 with 5 items shows "1/5".
					countView.setText((currentPosition + 1) + "/" + items.size());
					break;
				case 4:
					if ( adapter == null ) {
				        adapter = new ImagePagerAdapter();
				        viewPager.setAdapter(adapter);
				    }
				    else {
				        adapter.notifyDataSetChanged();
				    }
					// Unlike message 2, this always moves and uses the pager's default smooth
					// scroll.
					viewPager.setCurrentItem(currentPosition);
					break;
	
				default:
					break;
            }
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
    
    @Override
    public boolean hasActionBar() {
        return false;
    }
    
    /**
     * The extra keys must match the ones onCreate reads. FLAG_ACTIVITY_NEW_TASK is set on the
     * launching intent.
     */
    public static void start(Activity context, String pics[], int position) {
        Intent intent = new Intent(context, ImageViewer.class);
        intent.putExtra("pic_paths", pics);
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_new);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        String pics[] = this.getIntent().getStringArrayExtra("pic_paths");
        // A null or empty array finishes at once, before initViews, so no handler message is ever
        // sent.
        if (pics == null || pics.length < 1) {
        	finish();
            return;
        }
        
        Intent intent = this.getIntent();
        currentPosition = intent.getIntExtra("position", 0);
        
        for (int i = 0; i < pics.length; i++) {
        	ImageItem item = new ImageItem();
        	item.path = pics[i];
        	item.position = i;
        	items.add(item);
        }
        
        // init view
        initViews();
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.textView_count);
        viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        
        // The counter is set directly here because message 3 is only sent on later page changes.
        countView.setText((currentPosition + 1) + "/" + items.size());
        handler.sendEmptyMessage(2);
    }
    
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
			handler.sendEmptyMessage(3);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }
        
        @Override
        public int getItemPosition(Object object) {
        	// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page
        	// instead of keeping the existing views.
        	return POSITION_NONE;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        /**
         * The returned view is also the pager's key object, which is why isViewFromObject compares
         * by identity. The page is tagged with its index and added to fill the container.
         */
        public View createPage(ViewGroup container, int position) {
        	ImagePageView view = new ImagePageView(container.getContext());
            ImageItem item = items.get(position);
            view.loadImage(item.path);

            // Through the overridden setOnClickListener below, this listener fires on a tap
            // anywhere on the page and closes the viewer.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	ImageViewer.this.finish();
                }
            });
            view.setTag(position);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	// Removing the view detaches it, which triggers ImagePageView.onDetachedFromWindow and
        	// its bitmap recycling.
        	container.removeView((View) object);
        }
    }

    class ImagePageView extends RelativeLayout {

        private Context context;
        private PhotoView photoView;
        private Bitmap bitmap = null;
        private boolean loaded = false;
        private ProgressBar progressBar;
        private View.OnClickListener clickListener;

        ImagePageView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            this.context = context;
            progressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleSmall);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            photoView = new PhotoView(context);
            photoView.setOnPhotoTapListener(tapListener);
            photoView.setVisibility(View.VISIBLE);
            this.addView(photoView, layoutParams);
        }

        /**
         * Photo taps go to the listener given to setOnClickListener, passing the whole page rather
         * than the PhotoView.
         */
        PhotoAttacher.OnPhotoTapListener tapListener = new PhotoAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				 if (clickListener != null) {
                     clickListener.onClick(ImagePageView.this);
                 }				
			}
		};
        
        public void recycleBitmap() {
            // The guard prevents recycling twice. Clearing the field afterwards lets a repeated
            // detach do nothing.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }        
        
        public void loadImage(String loadPath) {
        	photoView.loadImage(loadPath, R.drawable.blank);
        }

        @Override
        protected void onDetachedFromWindow() {
            recycleBitmap();
            super.onDetachedFromWindow();
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            clickListener = l;
            photoView.setOnClickListener(l);
            super.setOnClickListener(l);
        }
    }
    
    /**
     * Holds one picture path and its index in the launching array.
     */
    class ImageItem {
    	public String path = "";
    	public int position = 0;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on ACTION_DOWN and consumed, while every other key falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
