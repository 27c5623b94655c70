/*
 * Shows a lemma's introduction page as a vertical stack of section views built from
 * DetailContentModel items, followed by a button that opens the lemma in LemmaActivity. The lemma
 * id comes from the fragment arguments in onCreate, and initViews takes the inflated root as the
 * container. setContentList then appends one view per recognised item type. setContentList needs
 * initViews to have run first, since it adds to mContainer.
 */
package com.baidu.blabla.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.blabla.R;
import com.baidu.blabla.base.BaseFragment;
import com.baidu.blabla.detail.lemma.LemmaActivity;
import com.baidu.blabla.detail.model.DetailContentModel;
import com.baidu.blabla.detail.widget.InformationLayout;
import com.baidu.blabla.detail.widget.IntroductionLayout;
import com.baidu.blabla.detail.widget.PicturesLayout;
import com.baidu.blabla.detail.widget.RelationLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class IntroductionFragment extends BaseFragment {

    private static final String TAG = "IntroductionFragment";

    public static final String PARAM_LEMMA_ID = "lemma_id";
    /**
     * Values of DetailContentModel.mType that setContentList renders; any other value is skipped.
     */
    public static final int VIEW_TYPE_RELATION = 2;
    public static final int VIEW_TYPE_INTRODUCTION = 3;
    public static final int VIEW_TYPE_INFORMATION = 4;
    public static final int VIEW_TYPE_PICTURES = 5;

    /**
     * Stays null when the fragment has no arguments, and is then passed on as null when the button
     * is clicked.
     */
    private String mLemmaId;

    private LinearLayout mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLemmaId = getArguments().getString(PARAM_LEMMA_ID);
        }
    }

    @Override
    public void initViews() {
        // The root of fragment_detail_introduction must be a LinearLayout, or this cast throws
        // ClassCastException.
        mContainer = (LinearLayout) mView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_introduction;
    }

    public void setContentList(ArrayList<DetailContentModel> contentList) {
        DetailContentModel model = null;
        // Sections are added in the list's order, which becomes the on-screen order; each call
        // appends and removes nothing first.
        for (Iterator<DetailContentModel> iterator = contentList.iterator(); iterator.hasNext();) {
            model = iterator.next();
            switch (model.mType) {
                case VIEW_TYPE_RELATION:
                    RelationLayout relationLayout = new RelationLayout(getDetailActivity());
                    relationLayout.setDetailContentModel(model);
                    mContainer.addView(relationLayout);
                    break;
                case VIEW_TYPE_INTRODUCTION:
                    IntroductionLayout introductionLayout = new IntroductionLayout(
                            getDetailActivity());
                    introductionLayout.setDetailContentModel(model);
                    mContainer.addView(introductionLayout);
                    break;
                case VIEW_TYPE_INFORMATION:
                    InformationLayout informationLayout = new InformationLayout(getDetailActivity());
                    informationLayout.setDetailContentModel(model);
                    mContainer.addView(informationLayout);
                    break;
                case VIEW_TYPE_PICTURES:
                    PicturesLayout pictureLayout = new PicturesLayout(getDetailActivity());
                    pictureLayout.setDetailContentModel(model);
                    mContainer.addView(pictureLayout);
                    break;
                default:
                    break;
            }
        }

        // Inflated with attachToRoot true, so the footer lands after all sections and its button
        // can then be looked up by id.
        LayoutInflater.from(getDetailActivity()).inflate(R.layout.layout_detail_check_wiki,
                mContainer, true);
        View checkWiki = findViewById(R.id.btn_chat_chek_wiki);
        checkWiki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LemmaActivity.openUrl(getDetailActivity(), mLemmaId, "");
            }
        });

    }

}
