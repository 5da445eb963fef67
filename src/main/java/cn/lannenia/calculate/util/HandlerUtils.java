/*
 * Lets a Handler deliver messages to a listener it holds only weakly, so the Handler does not keep
 * the listener alive. Once the listener is collected, messages are dropped without error.
 */
package cn.lannenia.calculate.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler 工具类
 * 提供弱引用 Handler 避免内存泄漏
 */
public class HandlerUtils {

    /**
     * 静态 Handler + 弱引用回调
     * 回调对象被回收后不再分发消息
     */
    public static class WeakHandler extends Handler{

        WeakReference<MessageListener> listenerRef;


        /**
         * The no-argument Handler constructor binds to the calling thread's Looper. The caller
         * must keep its own strong reference to the listener, or messages stop arriving.
         */
        public WeakHandler(MessageListener listener){
            this.listenerRef = new WeakReference<MessageListener>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            if(listenerRef == null || listenerRef.get() == null){
                 return;
            }
            listenerRef.get().onMessage(msg);
        }
    }

    /**
     * 消息回调接口
     */
    public interface MessageListener{

        /**
         * 收到消息
         * @param msg 消息对象
         */
        void onMessage(Message msg);

    }
}
