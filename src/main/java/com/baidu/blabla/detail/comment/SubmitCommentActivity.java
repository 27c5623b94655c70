/*
 * Composes a short comment with an optional topic and optional image, and returns them to the
 * caller with RESULT_SEND_COMMENT. Up to six topic chips in mTextViewList mirror the first entries
 * of mTopicList by index, and the highlighted chip sets mCurrentTopic. The image comes from
 * SelectImageActivity, which returns an image id and local path; the path feeds a small preview
 * bitmap. Sending first requires a login, non-blank text and at most MAX_CHARACTER_NUM characters,
 * checked in canSendComment.
 */
package com.baidu.blabla.detail.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.blabla.BlablaApp;
import com.baidu.blabla.R;
import com.baidu.blabla.base.BlablaActivity;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.detail.topic.MoreTopicActivity;
import com.baidu.blabla.detail.topic.model.TopicListModel;
import com.baidu.blabla.detail.topic.model.TopicModel;
import com.baidu.blabla.message.SinglePictureActivity;
import com.baidu.blabla.user.LoginActivity;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.common.util.DeviceUtil;
import com.baidu.sapi2.SapiAccountManager;

import java.util.ArrayList;

public class SubmitCommentActivity extends BlablaActivity {

	private static final String TAG = "SubmitCommentActivity";
	/**
	 * Limit both for the live overflow reminder and for the send check.
	 */
	public static final int MAX_CHARACTER_NUM = 500;
	public static final int REQUEST_SELECT_TOPIC = 10;
	public static final String KEY_TOPIC = "key_topic";
	public static final String KEY_IMAGE_ID = "key_image_id";
	public static final String KEY_IMAGE_PATH = "key_image_path";
	public static final String KEY_TOPIC_ID = "key_topic_id";
	public static final String KEY_CONTENT = "key_content";
	public static final String PARAM_LEMMA_ID = "lemma_id";

	private TextView mReminder;
	private int mReminderColor;
	private EditText mEditText;
	private View mCloseBtn;
	private View mAddContainer;
	private View mAddTopicBtn;
	private EditText mTopicEdit;

	/**
	 * Index-aligned with mTextViewList for the first six entries; switchTopicState reads it by
	 * chip position.
	 */
	private ArrayList<TopicModel> mTopicList = new ArrayList<TopicModel>();
	private ArrayList<TextView> mTextViewList = new ArrayList<TextView>();
	/**
	 * Starts as an empty model, so sending without choosing a topic passes that model's title and
	 * id.
	 */
	private TopicModel mCurrentTopic = new TopicModel();

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_view:
				finish();
				break;
			case R.id.btn_comment_send:
				// Validation sees the raw text, but the sent content is trimmed and has its
				// newlines turned into spaces.
				if (canSendComment(mEditText.getText().toString())) {
					String content = mEditText.getText().toString().trim()
							.replaceAll("\n", " ");
					Intent intent = new Intent();
					intent.putExtra(KEY_TOPIC, mCurrentTopic.mTopicTitle);
					intent.putExtra(KEY_TOPIC_ID, mCurrentTopic.mTopicId);
					intent.putExtra(KEY_IMAGE_ID, mImageId);
					intent.putExtra(KEY_CONTENT, content);
					setResult(RESULT_SEND_COMMENT, intent);

                    BdStatisticsService.getInstance().addAct("clk", "actname", "submit_comment_click_send",
                            PARAM_LEMMA_ID, mLemmaId);
					finish();
				}
				break;
			case R.id.topic_container:
				// Opens the full topic list; its choice comes back in onActivityResult and is
				// added as a chip.
				startActivityForResult(new Intent(SubmitCommentActivity.this, MoreTopicActivity.class)
						.putExtra(MoreTopicActivity.PARAM_LEMMA_ID, mLemmaId), REQUEST_SELECT_TOPIC);
				break;
			// Each of the six chips selects the topic at the same index in mTopicList.
			case R.id.topic_1:
				switchTopicState(0);
				break;
			case R.id.topic_2:
				switchTopicState(1);
				break;
			case R.id.topic_3:
				switchTopicState(2);
				break;
			case R.id.topic_4:
				switchTopicState(3);
				break;
			case R.id.topic_5:
				switchTopicState(4);
				break;
			case R.id.topic_6:
				switchTopicState(5);
				break;
			case R.id.btn_add_topic:
				mAddTopicBtn.setVisibility(View.GONE);
				mAddContainer.setVisibility(View.VISIBLE);
				break;
			// Adds the typed title as a topic with no id and selects it.
			case R.id.btn_add_ok:
				mAddTopicBtn.setVisibility(View.VISIBLE);
				mAddContainer.setVisibility(View.GONE);
				TopicModel model = new TopicModel();
				model.mTopicTitle = mTopicEdit.getText().toString();
				addTopic(model);

				break;
			case R.id.select_image:
				// With an image set, tapping the preview shows it full screen from its image id;
				// otherwise it opens the image sheet.
				if (mHasSelectImage) {
					Intent picIntent = new Intent(SubmitCommentActivity.this,
							SinglePictureActivity.class);
					picIntent.putExtra("url", mImageId);
					startActivity(picIntent);
				} else {
					startActivityForResult(new Intent(
							SubmitCommentActivity.this,
							SelectImageActivity.class), REQUEST_PICK_IMAGE);
				}
				break;
			// Clearing the id means a later send carries an empty image id.
			case R.id.closeBtn:
				mPreviewImage.setImageBitmap(null);
				mHasSelectImage = false;
				mCloseBtn.setVisibility(View.GONE);
				mImageId = "";
				break;
			}
		}
	};
	/**
	 * Thumbnail decoded from the uploaded file; it is registered in the image cache under this
	 * activity's tag.
	 */
	private Bitmap mBmp;
	private ImageView mPreviewImage;
	private String mImageId = "";
	private boolean mHasSelectImage = false;
	private String mLemmaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLemmaId = getIntent().getStringExtra(PARAM_LEMMA_ID);
		setContentView(R.layout.activity_submit_comment);
		initView();
		overridePendingTransition(R.anim.slide_in_right, R.anim.none);
		mReminderColor = Color.parseColor("#f55849");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login started by canSendComment, the user info is refreshed.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_ISLOGIN) {
			UserManager.getUserInfo(null, null);
		}

		if (requestCode == REQUEST_SELECT_TOPIC && resultCode == MoreTopicActivity.RESULT_SELECT_TOPIC) {
			Bundle bundle = data.getExtras();
			String topicId = bundle.getString("topic_id");
			String topicName = bundle.getString("topic_title");
			TopicModel model = new TopicModel();
			model.mTopicId = topicId;
			model.mTopicTitle = topicName;
			addTopic(model);
		}
		// The image sheet returns no data intent on cancel, so only a finished upload gets here,
		// and the preview is set only when both id and path are present.
		if (requestCode == REQUEST_PICK_IMAGE && data != null) {
			Bundle bundle = data.getExtras();
			mImageId = bundle.getString(KEY_IMAGE_ID);
			String imgPath = bundle.getString(KEY_IMAGE_PATH);
			if (!TextUtils.isEmpty(mImageId) && !TextUtils.isEmpty(imgPath)) {
				// Decodes a sample of roughly 75 dp square instead of the full image, just for the
				// preview.
				mBmp = ImageHelper.decodeSampledBitmapFromSd(imgPath, DeviceUtil
						.dipToPx(BlablaApp.instance(), 75), DeviceUtil.dipToPx(BlablaApp.instance(), 75));
				ImageLoaderManager.getInstance().putBitmap("SubmitCommentActivity", mBmp);
				mPreviewImage.setImageBitmap(mBmp);
				mHasSelectImage = true;
				mCloseBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initView() {
		findViewById(R.id.btn_comment_send).setOnClickListener(mClickListener);
		findViewById(R.id.topic_container).setOnClickListener(mClickListener);
		findViewById(R.id.left_view).setOnClickListener(mClickListener);

		findViewById(R.id.topic_1).setOnClickListener(mClickListener);
		findViewById(R.id.topic_2).setOnClickListener(mClickListener);
		findViewById(R.id.topic_3).setOnClickListener(mClickListener);
		findViewById(R.id.topic_4).setOnClickListener(mClickListener);
		findViewById(R.id.topic_5).setOnClickListener(mClickListener);
		findViewById(R.id.topic_6).setOnClickListener(mClickListener);
		findViewById(R.id.btn_add_ok).setOnClickListener(mClickListener);
		mCloseBtn = findViewById(R.id.closeBtn);
		mCloseBtn.setOnClickListener(mClickListener);
		mPreviewImage = (ImageView) findViewById(R.id.select_image);
		mPreviewImage.setOnClickListener(mClickListener);
		mEditText = (EditText) findViewById(R.id.comment_content);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Counts the whole field after each change; above the limit, the reminder shows by
				// how much.
				int characterNum = mEditText.getText().length();
				if (characterNum > MAX_CHARACTER_NUM) {
					String content = "已超出"
							+ (characterNum - MAX_CHARACTER_NUM) + "字";
					SpannableStringBuilder style = new SpannableStringBuilder
							(content);
					// Colors only the number: for 512 characters the text is six characters long,
					// and the span 3 to 5 covers "12".
					style.setSpan(new ForegroundColorSpan
							(mReminderColor), 3, content.length() - 1, Spannable
							.SPAN_EXCLUSIVE_EXCLUSIVE);
					mReminder.setText(style);
					mReminder.setVisibility(View.VISIBLE);
				} else {
					mReminder.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mTopicEdit = (EditText) findViewById(R.id.topic_input);
		mAddContainer = findViewById(R.id.topic_input_container);
		mAddTopicBtn = findViewById(R.id.btn_add_topic);
		mAddTopicBtn.setOnClickListener(mClickListener);

		mReminder = (TextView) findViewById(R.id.overstep_remind);
		mTextViewList.add((TextView) findViewById(R.id.topic_1));
		mTextViewList.add((TextView) findViewById(R.id.topic_2));
		mTextViewList.add((TextView) findViewById(R.id.topic_3));
		mTextViewList.add((TextView) findViewById(R.id.topic_4));
		mTextViewList.add((TextView) findViewById(R.id.topic_5));
		mTextViewList.add((TextView) findViewById(R.id
				.topic_6));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The preview bitmap is recycled once the screen is gone, as it is still drawn while it
		// closes; the cache lets go of it first.
		if (mBmp != null) {
			ImageLoaderManager.getInstance().removeBitmap("SubmitCommentActivity");
			ImageHelper.recycleBitmap(mBmp);
		}
	}

	private boolean canSendComment(String content) {
		boolean canSend = false;
		// Checks run in order: login first (which also opens LoginActivity), then blank text, then
		// length; only the first failing check shows its toast.
		if (!SapiAccountManager.getInstance().isLogin()) {
			Toast.makeText(SubmitCommentActivity.this, "请先登录", Toast
					.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(SubmitCommentActivity.this,
					LoginActivity.class);
			startActivityForResult(loginIntent, REQUEST_LOGIN);
		} else if (TextUtils.isEmpty(content.trim())) {
			Toast.makeText(SubmitCommentActivity.this, "请输入短评内容", Toast
					.LENGTH_SHORT).show();
		} else if (content.length() > MAX_CHARACTER_NUM) {
			Toast.makeText(SubmitCommentActivity.this, "字数超过500字啦", Toast
					.LENGTH_SHORT).show();
		} else {
			canSend = true;
		}
		return canSend;
	}

	private void switchTopicState(int selectedPosition) {
		// Precondition: initView has filled all six chips and selectedPosition is below
		// mTopicList's size.
		for (int i = 0; i < 6; i++) {
			mTextViewList.get(i).setBackgroundResource(R.drawable.bg_comment_topic);
		}
		mTextViewList.get(selectedPosition).setBackgroundResource(R.drawable
				.bg_comment_topic_selected);
		mCurrentTopic = mTopicList.get(selectedPosition);
	}

	/**
	 * Makes the new model current and shows it on the next free chip; once six exist, it goes to
	 * index 5.
	 */
	private void addTopic(TopicModel model) {
		mCurrentTopic = model;
		int position = 0;
		if (mTopicList.size() < 6) {
			position = mTopicList.size();
		} else {
			position = 5;
		}
		// With six topics already present, the new one is inserted at index 5, the old fifth-index
		// topic moves to index 6 with no chip, and the list grows to seven.
		mTopicList.add(position, model);
		mTextViewList.get(position).setVisibility(View.VISIBLE);
		mTextViewList.get(position).setText(model.mTopicTitle);
		switchTopicState(position);
	}

	/**
	 * Shows at most the first six titles; chips beyond the list size keep their current
	 * visibility.
	 */
	private void initTopics() {
		int size = 0;
		if (mTopicList.size() > 6) {
			size = 6;
		} else {
			size = mTopicList.size();
		}
		for (int i = 0; i < size; i++) {
			mTextViewList.get(i).setVisibility(View.VISIBLE);
			mTextViewList.get(i).setText(mTopicList.get(i).mTopicTitle);
		}
	}

	/**
	 * A successful topic response replaces the whole list and shows its first six titles; a null
	 * response or list leaves things as they were.
	 */
	private Response.Listener<TopicListModel> getResponseListener() {
		return new Response.Listener<TopicListModel>() {
			@Override
			public void onResponse(TopicListModel topicListModel) {
				if (topicListModel != null && topicListModel.mLists != null) {
					mTopicList = topicListModel.mLists;
					initTopics();
				}
			}
		};
	}

	private Response.ErrorListener getErrorResponse() {
		// A failed topic request only shows a toast; the chips stay unchanged.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(SubmitCommentActivity.this, "获取短评信息异常", Toast
						.LENGTH_SHORT).show();
			}
		};
	}

}
