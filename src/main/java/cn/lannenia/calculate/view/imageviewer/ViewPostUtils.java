package cn.lannenia.calculate.view.imageviewer;

import android.os.Build;
import android.view.View;

public class ViewPostUtils {
   
   /**
    * Runs the action on the next animation frame; older API levels fall back to a ~16ms delay.
    */
  	public static void postOnAnimation(View target, Runnable action) {
  	    // ViewPostCompat is only reached on API 17 and above.
  	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
  	    	ViewPostCompat.postOnAnimation(target, action);
  	    } else {
  	        // 16 ms is about one frame at 60 frames per second.
  	        target.postDelayed(action, 16);
  	    }
  	}
 }
