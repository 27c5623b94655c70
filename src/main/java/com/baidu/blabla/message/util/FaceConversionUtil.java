/*
 * Turns bracketed text tokens in a message into small inline emoji images, and builds single-image
 * spans for individual emoji. A static table pairs each drawable with its bracketed token. The
 * lazily created instance copies that table into a token-to-drawable map. getExpressionString
 * scans text with a regex and hands off to the recursive dealExpression, which attaches an image
 * span over each recognised token. Both span-building paths decode a drawable once, scale it to a
 * 20 dip square and keep it in a shared per-instance cache keyed by drawable id.
 */
package com.baidu.blabla.message.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import com.baidu.blabla.R;
import com.baidu.blabla.message.model.EmojiModel;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {
	/**
	 * Order is significant to anyone indexing this public list: an entry with face_del_icon and an
	 * empty token follows each run of twenty emoji, and one more closes the final run of
	 * seventeen, for 123 entries in total.
	 */
	public static final List<EmojiModel> EMOJI_MODELS = new ArrayList<>();
	
	static {
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_1, "[可爱]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_2, "[笑脸]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_3, "[囧]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_4, "[生气]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_5, "[鬼脸]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_6, "[花心]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_7, "[害怕]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_8, "[我汗]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_9, "[尴尬]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_10, "[哼哼]"));
		
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_11, "[忧郁]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_12, "[呲牙]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_13, "[媚眼]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_14, "[累]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_15, "[苦逼]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_16, "[瞌睡]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_17, "[哎呀]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_18, "[刺瞎]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_19, "[哭]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_20, "[激动]"));
		
		// The empty token can never be produced by the regex in getExpressionString, which needs
		// at least one character between the brackets, so these entries are never turned into
		// spans from text.
		EMOJI_MODELS.add(new EmojiModel(R.drawable.face_del_icon, ""));
		
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_21, "[难过]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_22, "[害羞]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_23, "[高兴]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_24, "[愤怒]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_25, "[亲]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_26, "[飞吻]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_27, "[得意]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_28, "[惊恐]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_29, "[口罩]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_30, "[惊讶]"));
		
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_31, "[委屈]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_32, "[生病]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_33, "[红心]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_34, "[心碎]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_35, "[玫瑰]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_36, "[花]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_37, "[外星人]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_38, "[金牛座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_39, "[双子座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_40, "[巨蟹座]"));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.face_del_icon, ""));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_41, "[狮子座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_42, "[处女座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_43, "[天平座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_44, "[天蝎座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_45, "[射手座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_46, "[摩羯座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_47, "[水瓶座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_48, "[白羊座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_49, "[双鱼座]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_50, "[星座]"));

		
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_51, "[男孩]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_52, "[女孩]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_53, "[嘴唇]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_54, "[爸爸]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_55, "[妈妈]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_56, "[衣服]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_57, "[皮鞋]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_58, "[照相]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_59, "[电话]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_60, "[石头]"));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.face_del_icon, ""));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_61, "[胜利]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_62, "[禁止]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_63, "[滑雪]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_64, "[高尔夫]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_65, "[网球]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_66, "[棒球]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_67, "[冲浪]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_68, "[足球]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_69, "[小鱼]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_70, "[问号]"));
		
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_71, "[叹号]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_179, "[顶]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_180, "[写字]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_181, "[衬衫]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_182, "[小花]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_183, "[郁金香]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_184, "[向日葵]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_185, "[鲜花]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_186, "[椰树]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_187, "[仙人掌]"));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.face_del_icon, ""));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_188, "[气球]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_189, "[炸弹]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_190, "[喝彩]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_191, "[剪子]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_192, "[蝴蝶结]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_193, "[机密]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_194, "[铃声]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_195, "[女帽]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_196, "[裙子]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_197, "[理发店]"));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_198, "[和服]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_199, "[比基尼]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_200, "[挎包]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_201, "[拍摄]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_202, "[铃铛]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_203, "[音乐]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_204, "[心星]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_205, "[粉心]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_206, "[丘比特]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_207, "[吹气]"));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.face_del_icon, ""));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_208, "[口水]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_209, "[对]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_210, "[错]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_211, "[绿茶]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_212, "[面包]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_213, "[面条]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_214, "[咖喱饭]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_215, "[饭团]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_216, "[麻辣烫]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_217, "[寿司]"));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_218, "[苹果]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_219, "[橙子]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_220, "[草莓]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_221, "[西瓜]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_222, "[柿子]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_223, "[眼睛]"));
		EMOJI_MODELS.add(new EmojiModel(R.drawable.emoji_224, "[好的]"));

        EMOJI_MODELS.add(new EmojiModel(R.drawable.face_del_icon, ""));
	}
	
	private static final String TAG = "FaceConversionUtil";
	
	/** 单例对象 */
    private static FaceConversionUtil mFaceConversionUtil;
 
    /**
     * Token-to-drawable lookup filled once by initList; the six empty-token entries collapse into
     * one key, which is harmless because they all carry the same drawable.
     */
    private HashMap<String, Integer> mEmojiMaps = new HashMap<>();
    
    /**
     * Scaled bitmaps keyed by drawable id, shared by dealExpression and addFace; an entry is added
     * only after a successful decode and is never removed by this class, so each drawable is
     * decoded at most once per successful load.
     */
    private SparseArray<Bitmap> mEmojiBitmaps = new SparseArray<>();
 
    /**
     * Creates the instance on the first call; every later call returns the same object and
     * therefore the same map and bitmap cache.
     */
    public static FaceConversionUtil getInstance() {
        if (mFaceConversionUtil == null) {
        	mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * Private so that instances come only from getInstance; the map is complete before any caller
     * can use it.
     */
    private FaceConversionUtil() {
        initList();
    }
 
    /**
     * 建立表情字符到资源ID的映射
     */
    private void initList() {
        int length = EMOJI_MODELS.size();
        // Later entries with an equal token overwrite earlier ones.
        for (int i = 0; i < length; i++) {
        	mEmojiMaps.put(EMOJI_MODELS.get(i).getCharacter(), EMOJI_MODELS.get(i).getId());
        }
    }
 
    /**
     * 根据String内容查找出表情名
     * @param context Context
     * @param str 原始文本
     * @return SpannableString
     */
    public SpannableString getExpressionString(Context context, String str) {
        // Spans are attached to this copy, so the caller's String is untouched and the text keeps
        // its bracketed tokens underneath the images.
        SpannableString spannableString = new SpannableString(str);
        // Matches a '[' followed by one or more non-']' characters and a ']'; for "hi[笑脸]" the
        // match is "[笑脸]" at index 2, while "[]" matches nothing.
        Pattern facePattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        // Any failure is logged and the partly spanned string is still returned, so tokens handled
        // before the failure keep their images.
        try {
            dealExpression(context, spannableString, facePattern, 0);
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage(), e);
        }
        return spannableString;
    }



    /**
     * 对spanableString进行正则判断
     * @param context Context
     * @param spannableString SpannableString
     * @param pattern Pattern
     * @param start int
     */
    private void dealExpression(Context context, SpannableString spannableString, Pattern pattern, int start) throws Exception {
        // Each call builds a fresh matcher that scans from index 0 and skips matches already
        // handled. The first known, decodable token at or after start gets a span, and the rest of
        // the text is handed to a recursive call. Trace for "a[笑脸]b[囧]" (length 9): the first call
        // spans 1..5 and recurses with start 5. The second call skips the match at 1, spans 6..9
        // and stops because 9 is not below 9. Recursion depth equals the number of tokens turned
        // into images.
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Matches that start before start were either handled by an outer call or lie inside
            // text already scanned.
            if (matcher.start() < start) {
                continue;
            }

            int resourceId;
            // An unknown token such as "[abc]" maps to 0, which the next check treats as "leave as
            // plain text and keep scanning".
            if (mEmojiMaps.get(key) == null) {
                resourceId = 0;
            } else {
                resourceId = mEmojiMaps.get(key);
            }

            if (resourceId == 0) {
                continue;
            }

            Bitmap bitmap;
            // Reuse the cached scaled bitmap for this drawable if one was already decoded by
            // either method.
            if (mEmojiBitmaps.get(resourceId) != null) {
                bitmap = mEmojiBitmaps.get(resourceId);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                // Converts 20 dip to pixels for the current screen density; the image is forced to
                // a square of that size whatever its original proportions.
                int size = DeviceUtil.dipToPx(context, 20.0F);
                // decodeResource yields null when the resource cannot be decoded; nothing is
                // cached then, so a later call tries again.
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                    mEmojiBitmaps.put(resourceId, bitmap);
                }
            }

            if (bitmap != null) {
                // Every span for the same drawable draws the one cached Bitmap instance.
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                // The exclusive end index, equal to matcher.end() because key is the whole match;
                // "[笑脸]" at 1 gives end 5.
                int end = matcher.start() + key.length();
                // With this flag, text later inserted at the span's start joins the span and text
                // inserted at its end does not; it only matters once the text is copied into
                // editable text.
                spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Recursing only when characters remain after the token ends the chain at a token
                // that closes the text.
                if (end < spannableString.length()) {
                    dealExpression(context, spannableString, pattern, end);
                }
            }
            // The loop ends after the first token that reached this point, whether or not a span
            // was set; further tokens are left to the recursive call.
            break;
        }
    }
    
    /**
     * 首先使用 imgId + str 的方式，当 imgId 无法读取图片时使用后者；str 为空时返回 null
     */
    public SpannableString addFace(Context context, int imgId, String str) {
    	// Null or empty text yields null rather than an empty span, so callers must check the
    	// result before use.
    	if (TextUtils.isEmpty(str)) {
    		return null;
		}
    	
        Bitmap bitmap;
        // Same cache as dealExpression, so a drawable decoded on either path is reused on the
        // other.
        if (mEmojiBitmaps.get(imgId) != null) {
            bitmap = mEmojiBitmaps.get(imgId);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
            int size = DeviceUtil.dipToPx(context, 20.0F);
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                mEmojiBitmaps.put(imgId, bitmap);
            }
        }

        if (bitmap != null) {
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            SpannableString spannableString = new SpannableString(str);
            // The image covers every character of str, so the token text, such as "[笑脸]" over
            // 0..4, is hidden behind it. Unlike dealExpression, text inserted at either edge stays
            // outside the span.
            spannableString.setSpan(imageSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        // When the drawable cannot be decoded, the plain text is returned in place of an image so
        // that it can still be inserted.
        return new SpannableString(str);
    }
}
