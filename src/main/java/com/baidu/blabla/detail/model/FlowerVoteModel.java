/*
 * Gson target for the flower vote reply, parsed like FlowerRankModel but with a weekly score under
 * weekScore in place of score, and without the tk sign.
 */
package com.baidu.blabla.detail.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class FlowerVoteModel extends BaseModel {
    
    private static final String KEY_WEEK_SCORE = "weekScore";
    private static final String KEY_RANK = "rank";
    private static final String KEY_LEFT_FLOWERS = "leftFlowers";
    private static final String KEY_TOTAL_SCORE = "totalScore";
    
    @SerializedName(KEY_WEEK_SCORE) public String mWeekScore;
    
    @SerializedName(KEY_RANK) public int mRank;
    
    @SerializedName(KEY_LEFT_FLOWERS) public int mLeftFlowers;
    
    @SerializedName(KEY_TOTAL_SCORE) public int mTotalScore;

}
