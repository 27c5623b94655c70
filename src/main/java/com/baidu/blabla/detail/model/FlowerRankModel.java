/*
 * Gson target for the flower rank reply: the score as a string, the rank, the flowers left, the
 * total score and a sign under the key tk.
 */
package com.baidu.blabla.detail.model;

import com.baidu.blabla.base.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class FlowerRankModel extends BaseModel {
    
    private static final String KEY_SCORE = "score";
    private static final String KEY_RANK = "rank";
    private static final String KEY_LEFT_FLOWERS = "leftFlowers";
    private static final String KEY_TOTAL_SCORE = "totalScore";
    private static final String KEY_SIGN = "tk";
    
    @SerializedName(KEY_SCORE) public String mScore;
    
    @SerializedName(KEY_RANK) public int mRank;
    
    @SerializedName(KEY_LEFT_FLOWERS) public int mLeftFlowers;
    
    @SerializedName(KEY_TOTAL_SCORE) public int mTotalScore;
    
    /**
     * Uses the same tk key that DetailManager uses for the vote sign parameter.
     */
    @SerializedName(KEY_SIGN) public String mSign;

}
