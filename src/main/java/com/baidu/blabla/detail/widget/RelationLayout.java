/*
 * Shows up to four related people as round portraits with names under a title, and opens a
 * person's entry when a portrait is tapped. The constructor inflates the layout and gives all four
 * portraits one shared click listener. setDetailContentModel fills the slots in list order and
 * stores each list entry as its portrait's tag. The listener reads that tag back, so a portrait
 * does nothing on tap until a model has filled its slot.
 */
package com.baidu.blabla.detail.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.blabla.R;
import com.baidu.blabla.base.image.ImageHelper;
import com.baidu.blabla.base.widget.CircleImageView;
import com.baidu.blabla.detail.DetailActivity;
import com.baidu.blabla.detail.lemma.LemmaActivity;
import com.baidu.blabla.detail.model.DetailContentModel;
import com.baidu.blabla.detail.model.DetailItemModel;

/**
 * 相关人物关系
 * 
 */
public class RelationLayout extends RelativeLayout {
	private static final String TAG = "RelationLayout";

	private Context mContext;

	private CircleImageView mPortraitView1;
	private CircleImageView mPortraitView2;
	private CircleImageView mPortraitView3;
	private CircleImageView mPortraitView4;

	private TextView mTitleView;

	private TextView mNameText1;
	private TextView mNameText2;
	private TextView mNameText3;
	private TextView mNameText4;

	public RelationLayout(Context context) {
		this(context, null);
	}

	/**
	 * Inflates with this view as the attached parent, so the findViewById calls below find the
	 * inflated children.
	 */
	public RelationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(
				R.layout.layout_detail_relationship, this, true);

		mTitleView = (TextView) findViewById(R.id.relationship_title);
		mPortraitView1 = (CircleImageView) findViewById(R.id.portrait1);
		mPortraitView2 = (CircleImageView) findViewById(R.id.portrait2);
		mPortraitView3 = (CircleImageView) findViewById(R.id.portrait3);
		mPortraitView4 = (CircleImageView) findViewById(R.id.portrait4);

		mPortraitView1.setOnClickListener(mOnclickListener);
		mPortraitView2.setOnClickListener(mOnclickListener);
		mPortraitView3.setOnClickListener(mOnclickListener);
		mPortraitView4.setOnClickListener(mOnclickListener);

		mNameText1 = (TextView) findViewById(R.id.name1);
		mNameText2 = (TextView) findViewById(R.id.name2);
		mNameText3 = (TextView) findViewById(R.id.name3);
		mNameText4 = (TextView) findViewById(R.id.name4);
	}

	/**
	 * A null model or a missing or empty list leaves the view unchanged, and the title is replaced
	 * only when non-empty. Slots fill from index 0 and entries past the fourth are ignored. For
	 * example, a list of two fills slots 1 and 2 and leaves slots 3 and 4 as they were, including
	 * any tag from an earlier model.
	 */
	public void setDetailContentModel(DetailContentModel model) {
		if (model != null) {
			if (!TextUtils.isEmpty(model.mTitle) && mTitleView != null) {
				mTitleView.setText(model.mTitle);
			}
			if (model.mContent != null
					&& model.mContent.mTypeRelationList != null
					&& model.mContent.mTypeRelationList.size() > 0) {
				int count = model.mContent.mTypeRelationList.size();

				if (count >= 1) {
					setImageAndName(mPortraitView1, mNameText1,
							model.mContent.mTypeRelationList.get(0).mPic,
							model.mContent.mTypeRelationList.get(0).mName);
					// The tag is set even when setImageAndName skipped the slot for an empty
					// picture or name, so that portrait still responds to taps.
					mPortraitView1.setTag(model.mContent.mTypeRelationList
							.get(0));
				}

				if (count >= 2) {
					setImageAndName(mPortraitView2, mNameText2,
							model.mContent.mTypeRelationList.get(1).mPic,
							model.mContent.mTypeRelationList.get(1).mName);
					mPortraitView2.setTag(model.mContent.mTypeRelationList
							.get(1));
				}

				if (count >= 3) {
					setImageAndName(mPortraitView3, mNameText3,
							model.mContent.mTypeRelationList.get(2).mPic,
							model.mContent.mTypeRelationList.get(2).mName);
					mPortraitView3.setTag(model.mContent.mTypeRelationList
							.get(2));
				}

				if (count >= 4) {
					setImageAndName(mPortraitView4, mNameText4,
							model.mContent.mTypeRelationList.get(3).mPic,
							model.mContent.mTypeRelationList.get(3).mName);
					mPortraitView4.setTag(model.mContent.mTypeRelationList
							.get(3));
				}
			}
		}
	}

	private void setImageAndName(CircleImageView iconView, TextView nameView,
			String pic, String name) {
		// Both URL and name must be non-empty; otherwise nothing in the slot changes, including
		// its visibility.
		if (iconView != null && nameView != null
				&& !TextUtils.isEmpty(pic) && !TextUtils.isEmpty(name)) {
			iconView.setVisibility(View.VISIBLE);
			ImageHelper.loadImageAndSetDefaultImage(iconView,
					pic, R.drawable.icon_pic_not_load, R.drawable.error);
			nameView.setText(name);
		}
	}

	private OnClickListener mOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				// The cast relies on portrait tags in this class only ever being set to list
				// entries, in setDetailContentModel.
				DetailItemModel.TypeRelationListModel tag = (DetailItemModel.TypeRelationListModel) v.getTag();
				// An empty lemma id shows a toast, mInApp of 0 hands the id and name to
				// LemmaActivity.openUrl, and any other value opens DetailActivity with the id and
				// a fixed source marker as extras.
				if (TextUtils.isEmpty(tag.mLemmaId)) {
					Toast.makeText(mContext, R.string.detail_no_lemma,
							Toast.LENGTH_SHORT).show();
				} else if (tag.mInApp == 0) {
					LemmaActivity.openUrl(mContext, tag.mLemmaId, tag.mName);
				} else {
					Intent i = new Intent(mContext, DetailActivity.class);
					i.putExtra("lemmaId", tag.mLemmaId + "");
					i.putExtra("from", "detail_chat_from_detail");
					mContext.startActivity(i);
					
				}
			}
		}
	};

}
