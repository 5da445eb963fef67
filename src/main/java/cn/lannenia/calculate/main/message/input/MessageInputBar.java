/*
 * Drives the chat input bar: it switches between a text field and a hold-to-record button, and
 * opens two lazily inflated panels, an actions grid and a quick-reply list, one at a time. It
 * turns typed text or finished recordings into messages. Button clicks go through one shared
 * listener, while panel showing and keyboard focus run as runnables posted on one handler, so a
 * later hide can remove a pending show. Audio flows from touch events through a permission request
 * to the recorder, whose callbacks on this object update the timer UI and, on success, post event
 * bus notices and upload the file before handing the message to the session callback. The session
 * object supplies the activity, ids and callback used throughout; setSession swaps it and forces
 * the action list to be rebuilt.
 */
package cn.lannenia.calculate.main.message.input;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observer;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.MessageHolder;
import cn.lannenia.calculate.event.StateHolder;
import cn.lannenia.calculate.main.message.action.BaseAction;
import cn.lannenia.calculate.main.message.action.CompleteInfoAction;
import cn.lannenia.calculate.main.message.action.EndApplyAction;
import cn.lannenia.calculate.main.message.action.EndServiceAction;
import cn.lannenia.calculate.main.message.action.PhotoAction;
import cn.lannenia.calculate.main.message.action.RefundAction;
import cn.lannenia.calculate.main.message.attachment.AudioAttachment2;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;
import cn.lannenia.calculate.main.message.session.SessionParams;
import cn.lannenia.calculate.main.message.upload.SessionApi;
import cn.lannenia.calculate.model.bean.center.ImageUrlBean;
import cn.lannenia.calculate.util.ChatTextUtil;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Registered as the recorder's callback in initRecorder, so the record callbacks below run for the
 * recorder this bar creates.
 */
public class MessageInputBar implements IAudioRecordCallback {

    // action_panel
    private List<BaseAction> actions;
    /**
     * Set once loadActions has built and bound the action list; cleared when the layout is first
     * inflated and by setSession, so the list is rebuilt on the next open.
     */
    private boolean actionsLoaded;
    /**
     * Set once loadQuickReplies has bound the stored replies; after that, reopening the panel
     * keeps the adapter it already built.
     */
    private boolean quickRepliesLoaded;
    /**
     * Fixed at construction; decides whether findViews shows the text/audio switch area.
     */
    private boolean switchVisible;
    private RxPermissions permissions;
    /**
     * Result of the latest record-audio permission request; move and release events are ignored
     * until it is true.
     */
    private boolean permissionGranted;
    protected SessionParams session;
    protected View rootView;
    protected Handler handler;
    // layout
    protected LinearLayout bottomLayout;
    protected FrameLayout switchLayout;
    protected View textMessageLayout;
    protected View textMessageButton;
    protected View audioMessageButton;
    protected View moreFunctionButton;
    protected View sendButton;
    protected EditText inputEditText;
    // audio
    protected Button audioRecordButton;
    protected View playAudioLayout;
    private Chronometer timer;
    private ImageView audioIcon;
    private TextView timerTip;
    private LinearLayout timerTipContainer;
    // action
    protected View actionsLayout;
    // 快捷回复
    private View quickReplyButton;
    private View quickLayout;
    // audio record
    protected AudioRecorder audioRecorder;
    /**
     * True from the recorder's start callback until completeRecording; updateCancelState and
     * onRecordFail act only while it is set.
     */
    private boolean isRecording = false;
    private boolean inCancelArea = false;// 是否在取消录音区域内
    /**
     * Cleared on release or cancel, so a permission grant that arrives after the finger lifts does
     * not start a recording.
     */
    private boolean isTouchingRecord = false;// 手指是否触摸到录音按钮

    // 配置
    private final int maxInputLength = 5000;
    /**
     * Cleared by hideKeyboard; the next showKeyboard then moves the cursor to the end of the text
     * and sets it again.
     */
    private boolean needsSelection = true;

    public MessageInputBar(SessionParams session, View rootView) {
        this(session, rootView, true);
    }

    /**
     * Builds views and listeners straight away, so rootView must already contain every id that
     * findViews looks up.
     */
    public MessageInputBar(SessionParams session, View rootView, boolean switchVisible) {
        this.session = session;
        this.rootView = rootView;
        this.handler = new Handler();
        this.switchVisible = switchVisible;
        init();
    }

    /**
     * Order matters: the listener setup in the later steps uses views that findViews assigns, and
     * clearInput runs last to set the initial send/more button state.
     */
    private void init() {
        findViews();
        setClickListeners();
        setupInput();
        setupRecordTouch();
        clearInput(false);
    }

    /**
     * With false this only recomputes which of the send and more buttons is visible; with true it
     * also empties the field, which fires the text watcher as well.
     */
    private void clearInput(boolean needResetEditText) {
        if (needResetEditText) {
            inputEditText.setText("");
        }

        refreshSendButtons(inputEditText);
    }

    private void findViews() {
        bottomLayout = rootView.findViewById(R.id.messageActivityBottomLayout);

        textMessageLayout = rootView.findViewById(R.id.textMessageLayout);
        textMessageButton = rootView.findViewById(R.id.buttonTextMessage);
        audioMessageButton = rootView.findViewById(R.id.buttonAudioMessage);
        moreFunctionButton = rootView.findViewById(R.id.buttonMoreFuntionInText);
        quickReplyButton = rootView.findViewById(R.id.buttonQuickReply);
        sendButton = rootView.findViewById(R.id.buttonSendMessage);
        inputEditText = rootView.findViewById(R.id.editTextMessage);
        audioRecordButton = rootView.findViewById(R.id.audioRecord);

        playAudioLayout = rootView.findViewById(R.id.layoutPlayAudio);
        timer = rootView.findViewById(R.id.timer);
        audioIcon = rootView.findViewById(R.id.iv_audio);
        timerTip = rootView.findViewById(R.id.timer_tip);
        timerTipContainer = rootView.findViewById(R.id.timer_tip_container);

        // The bar starts in text mode, so the button that switches to audio is the one shown.
        textMessageButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);

        switchLayout = rootView.findViewById(R.id.switchLayout);
        if (switchVisible) {
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts one shared runnable that hides the keyboard and both panels; when immediately is false
     * it waits the platform double-tap timeout first.
     */
    private void hidePanelsDelayed(boolean immediately) {
        if (hidePanelsTask == null) {
            hidePanelsTask = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideActions();
                    hideQuickReplies();
                }
            };
        }

        long delay = immediately ? 0 : ViewConfiguration.getDoubleTapTimeout();
        handler.postDelayed(hidePanelsTask, delay);
    }

    private Runnable hidePanelsTask;

    private void setClickListeners() {
        textMessageButton.setOnClickListener(clickListener);
        audioMessageButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        moreFunctionButton.setOnClickListener(clickListener);
        quickReplyButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all five bar buttons and tells them apart by identity against the stored
     * views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == textMessageButton) {
                showTextInput(true);
                return;
            }
            if (view == sendButton) {
                sendTextMessage();
                return;
            }
            if (view == audioMessageButton) {
                showAudioInput();
                return;
            }
            if (view == moreFunctionButton) {
                toggleActions();
                return;
            }
            if (view == quickReplyButton) {
                toggleQuickReplies();
            }
        }
    };

    /**
     * Resets state and UI whether or not the recorder is told to cancel; passing zero as the flag
     * values with the keep-screen-on mask clears the flag that startRecording set.
     */
    private void completeRecording(boolean isCancelled) {
        isRecording = false;
        session.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.completeRecord(isCancelled);
        audioRecordButton.setText(R.string.record_audio);
        audioRecordButton.setBackgroundResource(R.drawable.round_corner_color_f4f6f9_bg);
        hideTimer();
    }

    private void setupInput() {

        // 输入
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Returning false lets the field still handle the touch itself (cursor, selection) while
        // the bar switches to text mode and schedules the keyboard.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showTextInput(true);
                }
                return false;
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the hint on any focus change, gained or lost, and re-evaluates the send
                // button, whose visibility depends on focus.
                inputEditText.setHint("");
                refreshSendButtons(inputEditText);
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            private int changeStart;
            private int changeCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeStart = start;
                changeCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // 刷新发送按钮或动作按钮
                refreshSendButtons(inputEditText);

                // Trims an over-long text from the cursor backwards; the watcher is removed first
                // because each delete would otherwise re-enter this method. If each character
                // counts one and the text measures 5003 with the cursor at 40, the characters at
                // 39, 38 and 37 are removed and the cursor ends at 37. The loop also stops at the
                // start of the text, and only characters before the cursor are deleted.
                int selectionEnd = inputEditText.getSelectionEnd();

                // 判断是否超过最长长度
                inputEditText.removeTextChangedListener(this);
                while (ChatTextUtil.getTextLength(s.toString()) > maxInputLength
                        && selectionEnd > 0) {
                    s.delete(selectionEnd - 1, selectionEnd);
                    selectionEnd--;
                }
                inputEditText.setSelection(selectionEnd);
                inputEditText.addTextChangedListener(this);
            }
        });
    }

    private void setupRecordTouch() {

        audioRecordButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View audioRecordButton, MotionEvent motionEvent) {
                // The permission result arrives asynchronously, so the touch may already be over;
                // the recorder is created and started only if isTouchingRecord is still true when
                // a grant comes back.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchingRecord = true;
                    if (permissions == null) {
                        permissions = new RxPermissions(session.activity);
                    }
                    permissions.request(Manifest.permission.RECORD_AUDIO)
                            .subscribe(new rx.functions.Action1<Boolean>() {

                                // Records the grant for later move and release events; a denial
                                // leaves permissionGranted false, so those events do nothing.
                                public void onResult(Boolean aBoolean) {
                                    if (aBoolean) {
                                        permissionGranted = true;
                                        if (isTouchingRecord) {
                                            initRecorder();
                                            startRecording();
                                        }
                                    } else {
                                        permissionGranted = false;
                                    }
                                }

                                @Override
                                public void call(Boolean granted) {
                                    onResult(granted);
                                }
                            });
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                        || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isTouchingRecord = false;
                    // The recorder is made only once a grant finds the touch still held.
                    if (permissionGranted && audioRecorder != null) {
                        // Releasing or cancelling outside the button area, as isOutsideView
                        // defines it, completes the recording as cancelled; inside the area it
                        // completes normally.
                        completeRecording(isOutsideView(audioRecordButton, motionEvent));
                    }
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (permissionGranted) {
                        // Moves keep the touch flag set and change the cancel hint only when the
                        // finger crosses between inside and outside.
                        isTouchingRecord = true;
                        updateCancelState(isOutsideView(audioRecordButton, motionEvent));
                    }
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * Creates the AAC recorder once, with this bar as its callback, and reuses it for later
     * recordings.
     */
    private void initRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(session.activity, RecordType.AAC, 60, this);
        }
    }

    /**
     * Keeps the screen on while recording and starts with the cancel state reset to inside.
     */
    private void startRecording() {
        session.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.startRecord();
        inCancelArea = false;
    }

    /**
     * Does nothing before the recorder has reported its start, or when the state is unchanged, so
     * the hint is redrawn only on a crossing.
     */
    private void updateCancelState(boolean isCancelled) {
        if (!isRecording) {
            return;
        }

        if (inCancelArea == isCancelled) {
            return;
        }
        inCancelArea = isCancelled;
        updateCancelHint(isCancelled);
    }

    /**
     * Treats the touch as outside when it is left of or right of the button, or more than 40
     * pixels above its top; there is no lower bound. With the button at screen x 100 and width
     * 200, rawX 310 is outside; with its top at y 500, rawY 470 is inside and 450 is outside.
     */
    private static boolean isOutsideView(View audioRecordButton, MotionEvent motionEvent) {
        int[] o = new int[2];
        audioRecordButton.getLocationOnScreen(o);
        if (motionEvent.getRawX() < o[0]) {
            return true;
        } else if (motionEvent.getRawX() > o[0] + audioRecordButton.getWidth()) {
            return true;
        } else {
            return motionEvent.getRawY() < o[1] - 40;
        }
    }

    @Override
    public void onRecordReady() {

    }

    /**
     * isRecording is set even if the finger has already lifted, but the recording UI is shown only
     * while the touch is still held.
     */
    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        isRecording = true;
        if (!isTouchingRecord) {
            return;
        }
        audioRecordButton.setText(R.string.record_audio_end);
        audioRecordButton.setBackgroundResource(R.drawable.round_corner_color_e9ebf8_bg);
        updateCancelHint(false);
        showTimer();
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        sendAudioMessage(audioFile, audioLength);
    }

    /**
     * Announces the message locally first, with the file path in the holder, then uploads the
     * file; every StateHolder posted afterwards carries the same path.
     */
    private void sendAudioMessage(final File file, final long duration) {
        AudioAttachment2 audioAttachment = new AudioAttachment2();
        audioAttachment.setPath(file.getPath());
        audioAttachment.setDuration(duration);
        final IMMessage audioMessage = MessageUtils.createOrderMessage(session.activity, session.teamId, session.orderId, "语音", audioAttachment);
        MessageHolder holder = new MessageHolder();
        holder.text = file.getPath();
        holder.message = audioMessage;
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);
        SessionApi api = new SessionApi(session.activity);
        api.uploadAudio(session.activity, file, new Observer<ImageUrlBean>() {

            // Holds the value from onNext; onCompleted judges success from it, so a completion
            // without any onNext, or with null data, is reported as a failure.
            private ImageUrlBean result;

            public void setResult(ImageUrlBean result) {
                this.result = result;
            }

            @Override
            public void onCompleted() {
                if (result == null || result.getData() == null) {
                    //发送失败
                    StateHolder holder1 = new StateHolder();
                    holder1.path = file.getPath();
                    holder1.success = false;
                    org.greenrobot.eventbus.EventBus.getDefault().post(holder1);
                    return;
                }
                //发送成功
                StateHolder holder1 = new StateHolder();
                holder1.path = file.getPath();
                holder1.success = true;
                org.greenrobot.eventbus.EventBus.getDefault().post(holder1);
                // Only this message, with the remote URL, goes through
                // session.callback.onMessage.
                AudioAttachment2 audioAttachment = new AudioAttachment2();
                audioAttachment.setAudioUrl(result.getData().getUrl());
                audioAttachment.setPath(file.getPath());
                audioAttachment.setDuration(duration);
                final IMMessage audioMessage = MessageUtils.createOrderMessage(session.activity, session.teamId, session.orderId, "语音", audioAttachment);
                session.callback.onMessage(audioMessage);
            }

            // An error only posts the failure notice; no message goes to the session callback.
            @Override
            public void onError(Throwable throwable) {
                //发送失败
                StateHolder holder1 = new StateHolder();
                holder1.path = file.getPath();
                holder1.success = false;
                org.greenrobot.eventbus.EventBus.getDefault().post(holder1);
            }

            @Override
            public void onNext(ImageUrlBean data) {
                setResult(data);
            }
        });
    }

    /**
     * The error toast appears only if the recorder had already reported a start.
     */
    @Override
    public void onRecordFail() {
        if (isRecording) {
            Toast.makeText(session.activity, R.string.recording_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRecordCancel() {
    }

    /**
     * Only the timer is hidden here; the button text and the keep-screen-on flag are reset when
     * the touch ends and completeRecording runs.
     */
    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        hideTimer();
        audioRecorder.handleEndRecord(true, maxTime);
    }

    /**
     * Switches the icon, tip text and tip background between the cancel look and the normal
     * recording look; resource 0 removes the background.
     */
    private void updateCancelHint(boolean isCancelled) {
        if (isCancelled) {
            audioIcon.setImageResource(R.drawable.icon_audio_cancel);
            timerTip.setText(R.string.recording_cancel_tip);
            timerTipContainer.setBackgroundResource(R.drawable.cancel_record_red_bg);
        } else {
            audioIcon.setImageResource(R.drawable.icon_audio_record);
            timerTip.setText(R.string.recording_cancel);
            timerTipContainer.setBackgroundResource(0);
        }
    }

    /**
     * Closes both panels and shows the text field; the keyboard comes up after a 200 ms delay
     * through focusInputTask, which hideKeyboard removes if it runs first.
     */
    private void showTextInput(boolean isNeedRequestFocus) {
        hideActions();
        hideQuickReplies();

        audioRecordButton.setVisibility(View.GONE);
        inputEditText.setVisibility(View.VISIBLE);

        textMessageButton.setVisibility(View.GONE);
        audioMessageButton.setVisibility(View.VISIBLE);
        textMessageLayout.setVisibility(View.VISIBLE);

        if (isNeedRequestFocus) {
            handler.postDelayed(focusInputTask, 200);
        } else {
            hideKeyboard();
        }
    }

    private Runnable focusInputTask = new Runnable() {

        @Override
        public void run() {
            showKeyboard(inputEditText);
        }
    };

    /**
     * Also tells the session callback that the input area has expanded, as openActions and
     * openQuickReplies do.
     */
    private void showKeyboard(final EditText editText) {
        editText.requestFocus();

        if (!needsSelection) {
            editText.setSelection(editText.getText().length());
            needsSelection = true;
        }

        InputMethodManager inputManager = (InputMethodManager) session.activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
        session.callback.onInputPanelExpand();
    }

    /**
     * A panel that was never inflated counts as hidden, so the first click opens it.
     */
    private void toggleActions() {
        if (actionsLayout == null || actionsLayout.getVisibility() == View.GONE) {
            openActions();
        } else {
            hideActions();
        }
    }

    private void toggleQuickReplies() {
        if (quickLayout == null || quickLayout.getVisibility() == View.GONE) {
            openQuickReplies();
        } else {
            hideQuickReplies();
        }
    }

    /**
     * Removing the pending show task first means a hide issued within the 200 ms open delay wins.
     */
    private void hideActions() {
        handler.removeCallbacks(showActionsTask);
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.GONE);
        }
    }

    private void hideQuickReplies() {
        handler.removeCallbacks(showQuickTask);
        if (quickLayout != null) {
            quickLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posted only by openActions after inflateActionsLayout has assigned actionsLayout.
     */
    private Runnable showActionsTask = new Runnable() {

        @Override
        public void run() {
            actionsLayout.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showQuickTask = new Runnable() {

        @Override
        public void run() {
            quickLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Besides hiding the soft keyboard, it cancels a pending focus task and drops focus, which
     * fires the focus listener if the field had focus.
     */
    private void hideKeyboard() {
        needsSelection = false;
        handler.removeCallbacks(focusInputTask);
        InputMethodManager inputManager = (InputMethodManager) session.activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        inputEditText.clearFocus();
    }

    /**
     * Hides the keyboard and both panels and swaps which mode button is shown.
     */
    private void showAudioInput() {
        inputEditText.setVisibility(View.GONE);
        audioRecordButton.setVisibility(View.VISIBLE);

        hideKeyboard();
        hideActions();
        hideQuickReplies();

        audioMessageButton.setVisibility(View.GONE);
        textMessageButton.setVisibility(View.VISIBLE);
    }

    /**
     * The input is cleared only when the callback returns true; on false the typed text stays in
     * the field.
     */
    private void sendTextMessage() {

        String text = inputEditText.getText().toString();
        IMMessage textMessage = MessageUtils.createTextMessage(session.activity, session.teamId, session.orderId, text, session.sessionType);

        if (session.callback.onMessage(textMessage)) {
            clearInput(true);
        }
    }

    /**
     * Shows send only when the trimmed text is non-empty and the field has focus; otherwise the
     * more-functions button takes its place.
     */
    private void refreshSendButtons(EditText editText) {
        String editable = editText.getText().toString();
        if (!TextUtils.isEmpty(ChatTextUtil.trimText(editable)) && editText.hasFocus()) {
            moreFunctionButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
            moreFunctionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates into bottomLayout only on first use; later calls reuse the view and reload the
     * actions only if actionsLoaded was cleared.
     */
    private void inflateActionsLayout() {
        if (actionsLayout == null) {
            View.inflate(session.activity, R.layout.message_activity_actions_layout, bottomLayout);
            actionsLayout = rootView.findViewById(R.id.actionsLayout);
            actionsLoaded = false;
        }
        loadActions();
    }

    private void inflateQuickLayout() {
        if (quickLayout == null) {
            View.inflate(session.activity, R.layout.message_activity_quick_layout, bottomLayout);
            quickLayout = rootView.findViewById(R.id.quickLayout);
            quickRepliesLoaded = false;
        }
        loadQuickReplies();
    }

    private void openQuickReplies() {
        inflateQuickLayout();
        hideKeyboard();
        hideActions();
        handler.postDelayed(showQuickTask, 200);
        session.callback.onInputPanelExpand();
    }

    /**
     * Inflates first so showActionsTask has a view, then closes the keyboard and the other panel,
     * and shows this one after 200 ms.
     */
    private void openActions() {
        inflateActionsLayout();
        hideKeyboard();
        hideQuickReplies();
        handler.postDelayed(showActionsTask, 200);
        session.callback.onInputPanelExpand();
    }

    /**
     * Refills the existing list in place after the first build, so the field that onActivityResult
     * indexes into keeps the same list object.
     */
    private void loadActions() {
        if (actionsLoaded) {
            return;
        }

        if (actions != null) {
            actions.clear();
        } else {
            actions = new ArrayList<>();
        }
        // The action set depends on whether the session's master is the current user.
        if (session.masterId == UserManager.getInstance(session.activity).getUid()) {
            actions.add(new PhotoAction());
            actions.add(new CompleteInfoAction());
            actions.add(new EndApplyAction());
            actions.add(new RefundAction());
        } else {
            actions.add(new PhotoAction());
            actions.add(new EndServiceAction());
        }

        // Each action gets its list position as its request code base, plus the session;
        // onActivityResult maps a result back to that same position.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setRequestCodeBase(i);
            actions.get(i).setMessageContext(session);
        }

        ActionPagerBinder.bindActions(rootView, actions);
        actionsLoaded = true;
    }

    /**
     * Reads the stored replies as a JSON array; an empty value gives an empty list, and since the
     * array is parsed before the loop, a parse failure also leaves it empty. Each run builds a new
     * panel and adapter.
     */
    private void loadQuickReplies() {
        if (quickRepliesLoaded) {
            return;
        }
        QuickReplyPanel panel = new QuickReplyPanel(session.activity, session);
        ArrayList<String> list = new ArrayList<>();
        String dataJsonStr = SpHelper.getInstance(session.activity).getQuickReplies();
        if (!TextUtils.isEmpty(dataJsonStr)) {
            try {
                JSONArray array = new JSONArray(dataJsonStr);
                for (int i = 0; i < array.length(); i++) {
                    String data = array.optString(i);
                    list.add(data);
                }
            } catch (Exception e) {
            }
        }
        panel.bindView(rootView, list);
        quickRepliesLoaded = true;
    }

    /**
     * Only actionsLoaded is cleared, so actions are rebuilt for the new session on the next open,
     * while an already bound quick-reply panel keeps the session it was built with.
     */
    public void setSession(final SessionParams session) {
        this.session = session;
        actionsLoaded = false;
        if (session.masterId == UserManager.getInstance(session.activity).getUid()) {
            quickReplyButton.setVisibility(View.VISIBLE);
        } else {
            quickReplyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the action from bits 8 to 15 of the request code: a non-zero value minus one is the
     * action's position, and the low 8 bits go to that action. For 0x0203 the shift gives 2, so
     * actions.get(1) receives request code 3; a value of 0 means the result is not for an action.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        int index = requestCode << 16 >> 24;
        if (index != 0) { // 来自Actions
            index--;
            if (index < 0 || index >= actions.size()) {
                return;
            }

            BaseAction action = actions.get(index);
            if (action != null) {
                action.onActivityResult(requestCode & 0xff, resultCode, data);
            }
        }
    }

    /**
     * Reports whether either panel was visible before the hide, which is only scheduled, not
     * applied, when immediately is false.
     */
    public boolean dismissPanels(boolean immediately) {
        boolean hasShowing = (actionsLayout != null && actionsLayout.getVisibility() == View.VISIBLE) || (quickLayout != null && quickLayout.getVisibility() == View.VISIBLE);
        hidePanelsDelayed(immediately);
        return hasShowing;
    }

    /**
     * Completes as cancelled whenever a recorder exists, whether or not a recording is in
     * progress.
     */
    public void cancelRecording() {
        if (audioRecorder != null) {
            completeRecording(true);
        }
    }

    public void destroyRecorder() {
        if (audioRecorder != null) {
            audioRecorder.destroyAudioRecorder();
        }
    }

    /**
     * An empty session id leaves only the send button; otherwise the normal layout returns, with
     * the quick-reply button shown only for the session's master.
     */
    public void updateInputMode(boolean isEmptySessionId) {
        if (isEmptySessionId) {
            switchLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            moreFunctionButton.setVisibility(View.GONE);
            quickReplyButton.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            moreFunctionButton.setVisibility(View.VISIBLE);
            if (session.masterId == UserManager.getInstance(session.activity).getUid()) {
                quickReplyButton.setVisibility(View.VISIBLE);
            } else {
                quickReplyButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The chronometer counts from now; hideTimer stops it and resets its base again.
     */
    private void showTimer() {
        playAudioLayout.setVisibility(View.VISIBLE);
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    private void hideTimer() {
        playAudioLayout.setVisibility(View.GONE);
        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Hides the panels directly, without the delayed task, and also hides the whole bottom bar.
     */
    public void hideInputBar() {
        hideKeyboard();
        bottomLayout.setVisibility(View.GONE);
        if (actionsLayout != null) {
            actionsLayout.setVisibility(View.GONE);
        }
        if (quickLayout != null) {
            quickLayout.setVisibility(View.GONE);
        }
    }
}
