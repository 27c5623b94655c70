/*
 * Pairs an image resource id with the text it stands for. Both values are set only in the
 * constructor and never change.
 */
package com.baidu.blabla.message.model;

/**
 * 表情：图片资源id和对应的文字，如"[可爱]"；删除键的文字为""
 */
public class EmojiModel {

    private int mId;

    private String mCharacter;

    public EmojiModel(int id, String character) {
        mId = id;
        mCharacter = character;
    }

    public int getId() {
        return mId;
    }

    public String getCharacter() {
        return mCharacter;
    }
}
