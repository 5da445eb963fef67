/*
 * Lets the user pick a local picture and sends it as an image message in two stages. perform()
 * opens the picture picker for a result. onActivityResult() takes the first picked picture, posts
 * a MessageHolder with a message built around the local file, and uploads the file through
 * SessionApi. The upload observer then posts a StateHolder with the outcome. On success it also
 * sends a second message, carrying the uploaded URL and the server's dimensions, through the
 * session callback.
 */
package cn.lannenia.calculate.main.message.action;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import rx.Observer;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.MessageHolder;
import cn.lannenia.calculate.event.StateHolder;
import cn.lannenia.calculate.main.center.SelectLocalPicturesActivity;
import cn.lannenia.calculate.main.center.picture.PictureUtils;
import cn.lannenia.calculate.main.message.attachment.ImageAttachment;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;
import cn.lannenia.calculate.main.message.upload.SessionApi;
import cn.lannenia.calculate.model.bean.center.ImageUrlBean;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片
 */
public class PhotoAction extends BaseAction {

    public PhotoAction() {
        super(R.drawable.message_plus_photo_selector, R.string.input_panel_photo);
    }

    @Override
    public void perform() {
        Intent intent = new Intent(getMessageContext().activity, SelectLocalPicturesActivity.class);
        // The request code passed here is generateRequestCode(1), so it depends on the base set by
        // setRequestCodeBase. With base 0 it is (1 << 8) + 1 = 257.
        getMessageContext().activity.startActivityForResult(intent, generateRequestCode(1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request code equals 1 is processed. Any other code, or a null
        // Intent, ends the method with nothing sent or posted.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }

            ArrayList<String> pictures = data.getStringArrayListExtra("pictures");
            ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
            if (pictures == null || pictures.size() == 0 || orientations == null || orientations.size() == 0) {
                return;
            }
            // Only the first picture and its first orientation are used, and any further picks are
            // ignored. An empty path, or a path whose file does not exist, ends the method
            // silently.
            final String filePath = PictureUtils.getRotatedPicturePath(pictures.get(0), orientations.get(0));
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (!new File(filePath).exists()) {
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only fills outWidth and outHeight without loading the pixels, which
            // gives the local attachment its dimensions.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            final ImageAttachment attachment = new ImageAttachment();
            attachment.setPath(filePath);
            attachment.setWidth(options.outWidth);
            attachment.setHeight(options.outHeight);

            IMMessage localMessage = MessageUtils.createOrderMessage(getMessageContext().activity, getMessageContext().teamId, getMessageContext().orderId, "图片", attachment);
            MessageHolder holder = new MessageHolder();
            holder.text = filePath;
            holder.message = localMessage;
            EventBus.getDefault().post(holder);

            // onNext stores the result and onCompleted acts on it. Every outcome posts a
            // StateHolder with the same file path: success false on error or missing data, true
            // on success.
            new SessionApi(getMessageContext().activity).uploadImage(getMessageContext().activity, new File(filePath), new Observer<ImageUrlBean>() {
                // Holds the value from onNext so that onCompleted can decide what to do. It stays
                // null if the upload emits nothing.
                ImageUrlBean imageUrlBean;

                public void setImageUrlBean(ImageUrlBean imageUrlBean) {
                    this.imageUrlBean = imageUrlBean;
                }

                @Override
                public void onError(Throwable e) {
                    StateHolder holder = new StateHolder();
                    //未成功
                    holder.success = false;
                    holder.path = filePath;
                    EventBus.getDefault().post(holder);

                }

                @Override
                public void onCompleted() {
                    if (imageUrlBean == null || imageUrlBean.getData() == null) {
                        //失败
                        StateHolder holder = new StateHolder();
                        holder.success = false;
                        holder.path = filePath;
                        EventBus.getDefault().post(holder);
                        return;
                    }
                    StateHolder holder = new StateHolder();
                    holder.path = filePath;
                    holder.success = true;
                    EventBus.getDefault().post(holder);

                    // A new attachment is built instead of reusing the local one. The sent message
                    // therefore carries the remote URL and the width and height reported by the
                    // server, along with the same local path.
                    ImageAttachment imageAttachment = new ImageAttachment();

                    imageAttachment.setImageUrl(imageUrlBean.getData().getUrl());
                    imageAttachment.setWidth(imageUrlBean.getData().getImage_width());
                    imageAttachment.setHeight(imageUrlBean.getData().getImage_height());
                    imageAttachment.setPath(filePath);

                    IMMessage message = MessageUtils.createOrderMessage(getMessageContext().activity, getMessageContext().teamId, getMessageContext().orderId, "图片", imageAttachment);
                    // Unlike the other actions, this uses BaseAction.sendMessage, so the message
                    // context and its callback must still be set when the upload finishes.
                    sendMessage(message);
                }

                @Override
                public void onNext(ImageUrlBean result) {
                    setImageUrlBean(result);
                }
            });
        }
    }

}
