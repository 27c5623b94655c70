/*
 * Chat input bar made of a text field, a send button and an emoji panel that can be toggled, all
 * inflated from a layout into this RelativeLayout. The constructor inflates the layout and then
 * calls initView, which wires the listeners and splits the shared emoji list into ViewPager pages
 * of 7-column grids. Tapping an emoji appends its span to the text; the delete icon instead
 * removes the character, or the bracketed face token, before the cursor. Typing and sending both
 * go through the 500-character check, and a valid send calls the registered
 * OnSendButtonClickListener, which can then use getInputText and clearInputText.
 */
package com.baidu.blabla.message.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.message.model.EmojiModel;
import com.baidu.blabla.message.util.FaceConversionUtil;
import com.baidu.common.util.DeviceUtil;

import java.util.ArrayList;

public class ChatInputLayout extends RelativeLayout {

    private static final String TAG = "ChatInputLayout";
    /**
     * Upper bound on input length, checked on every edit and on send; longer text shows a toast
     * and blocks sending.
     */
    private static final int MAX_CHARACTER_NUM = 500;

    private RelativeLayout mFaceContainer;
    private ViewPager mFacePager;
    private LinearLayout mIndicatorLayout;

    private EditText mInputView;
    private Button   mSendBtn;
    private ImageButton mFaceBtn;

    private Context mContext;
    /**
     * Created on the first overflow and reused afterwards, so repeated warnings show one Toast
     * instead of building a new one each time.
     */
    private Toast mToast;

    public ChatInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attaches the layout's children directly to this view; initView has to run after this
        // because it looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.layout_chat_input, this, true);

        initView();
    }

    public ChatInputLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initView() {
        mInputView = (EditText) findViewById(R.id.chat_input);
        mInputView.setOnFocusChangeListener(mFocusChangeListener);
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit shows the send button again, even if the focus listener had hidden it.
                if (mSendBtn != null && (!mSendBtn.isShown())) {
                    mSendBtn.setVisibility(VISIBLE);
                }

                // The result is ignored here; when the text is over the limit this call only shows
                // the warning.
                checkCharacterNumIsOK();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 当点击输入框的时候，看下是否需要隐藏表情面板
        mInputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field to type closes the emoji panel and restores the normal face
                // icon.
                if (mFaceContainer.isShown()) {
                    mFaceBtn.setImageResource(R.drawable.btn_chat_face_normal);
                    mFaceContainer.setVisibility(GONE);
                }
            }
        });
        mSendBtn   = (Button) findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(mOnClickListener);

        mFaceBtn = (ImageButton) findViewById(R.id.btn_face);
        mFaceBtn.setOnClickListener(mOnClickListener);

        mFaceContainer = (RelativeLayout) findViewById(R.id.facechoose);
        mFacePager = (ViewPager) findViewById(R.id.face_pager_container);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.face_indicator);

        // 21 emojis per page fill three rows of the 7-column grid set below.
        final int EMOJIS_PER_PAGE = 21;
        ArrayList<View> pageViews = new ArrayList<>();
        int size = FaceConversionUtil.EMOJI_MODELS.size();
        // Float division rounds the page count up: with 50 emojis, 50/21 ≈ 2.38 gives pages 0, 1
        // and 2. An empty list gives no pages.
        for (int i = 0; i < size * 1.0f / EMOJIS_PER_PAGE; i++) {
            GridView view = new GridView(mContext);
            // The end index is clamped to the list size, so in that example the last page gets
            // sublist 42..50, which is eight emojis.
            EmojiAdapter adapter = new EmojiAdapter(mContext, FaceConversionUtil.EMOJI_MODELS.subList(i*EMOJIS_PER_PAGE, (i + 1) * EMOJIS_PER_PAGE > size ? size : (i + 1) * EMOJIS_PER_PAGE));
            view.setAdapter(adapter);
            // Every page shares one item listener, which reads the tapped EmojiModel from the
            // adapter of whichever grid fired.
            view.setOnItemClickListener(mItemClickListener);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(Color.TRANSPARENT);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        mFacePager.setAdapter(new FacePagerAdapter(pageViews));
    }

    /**
     * Returns true when the length is at most MAX_CHARACTER_NUM. For example, 500 characters
     * passes, while 501 shows the toast and returns false.
     */
    private boolean checkCharacterNumIsOK() {
        boolean isOK = false;
        if (mInputView.getText().length() > MAX_CHARACTER_NUM) {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, R.string.chat_max_character, Toast.LENGTH_SHORT);
            }
            mToast.show();
        } else {
            isOK = true;
        }
        return isOK;
    }

    @Override
    public void clearFocus() {
        if (mInputView != null) {
            mInputView.clearFocus();
        }

        if (mFaceContainer.isShown()) {
            mFaceContainer.setVisibility(GONE);
            mFaceBtn.setImageResource(R.drawable.btn_chat_face_normal);
        }
    }

    public String getInputText() {
        // Returns an empty string rather than null when the field is absent.
        return mInputView != null ? mInputView.getText().toString() : "";
    }

    public void clearInputText() {
        if (mInputView != null) {
            mInputView.setText("");
        }
    }

    /**
     * Only one listener is held: a new one replaces the old, and null turns the callback off.
     */
    public void setSendButtonClickListener(OnSendButtonClickListener listener) {
        mSendClickListener = listener;
    }

    /**
     * The send button follows the field's focus: it is shown while the field is focused and gone
     * otherwise.
     */
    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mSendBtn != null) {
                if (hasFocus) {
                    mSendBtn.setVisibility(VISIBLE);
                } else {
                    mSendBtn.setVisibility(GONE);
                }
            }
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send:
                    // Over the limit, nothing is sent and the panel keeps its current state.
                    if (checkCharacterNumIsOK()) {
                        if (mSendClickListener != null) {
                            mSendClickListener.onClick();
                        }

                        // After a send goes through, the emoji panel closes and the icon resets.
                        if ((mFaceContainer != null) && (mFaceContainer.isShown())) {
                            mFaceBtn.setImageResource(R.drawable.btn_chat_face_normal);
                            mFaceContainer.setVisibility(GONE);
                        }
                    }
                    break;
                case R.id.btn_face:
                    if (mFaceContainer != null) {
                        // Toggles the panel; the icon switches between normal and pressed to match
                        // the panel's state.
                        if (mFaceContainer.isShown()) {
                            mFaceContainer.setVisibility(GONE);
                            mFaceBtn.setImageResource(R.drawable.btn_chat_face_normal);
                        } else {
                            // The keyboard is hidden before the panel is shown, so the two don't
                            // take the screen at the same time.
                            DeviceUtil.hideKeyboard(mContext);
                            mFaceContainer.setVisibility(VISIBLE);
                            mFaceBtn.setImageResource(R.drawable.btn_chat_face_pressed);
                        }
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EmojiModel emoji = (EmojiModel) parent.getAdapter().getItem(position);
            // The delete entry is recognised by its drawable id, not by a flag on the model.
            if (emoji.getId() == R.drawable.face_del_icon) {
                int selection = mInputView.getSelectionStart();
                String text = mInputView.getText().toString();
                // With the cursor at 0, nothing is deleted.
                if (selection > 0) {
                    String previousChar = text.substring(selection - 1, selection);
                    if ("]".equals(previousChar)) {
                        // Remove the whole "[...]" face token before the cursor
                        int start = text.lastIndexOf("[", selection - 1);
                        // If no '[' comes before it, control falls through and only the ']' is
                        // removed.
                        if (start >= 0) {
                            mInputView.getText().delete(start, selection);
                            // Returning here skips the append step below.
                            return;
                        }
                    }
                    mInputView.getText().delete(selection - 1, selection);
                }
            }

            // Any emoji with a non-empty character is appended at the end of the text, not at the
            // cursor.
            if (!TextUtils.isEmpty(emoji.getCharacter())) {
                SpannableString spannableString = FaceConversionUtil.getInstance().addFace(getContext(), emoji.getId(), emoji.getCharacter());
                mInputView.append(spannableString);
            }
        }
    };

    private OnSendButtonClickListener mSendClickListener;
}
