package cn.com.belterix.clover.utils;

import cn.com.belterix.clover.R;

/**
 * The mood pictures of mood posts: emotion id 51 to 59 shows picture id - 51.
 */
public class EmotionUtils {

	public static final int[] EMOTIONS_NORMAL = {
			R.drawable.emotion_1, R.drawable.emotion_2, R.drawable.emotion_3,
			R.drawable.emotion_4, R.drawable.emotion_5, R.drawable.emotion_6,
			R.drawable.emotion_7, R.drawable.emotion_8, R.drawable.emotion_9 };
}
