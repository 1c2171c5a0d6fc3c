/*
 * Pairs a context with a listener and drops both in destory(), after which both fields are null.
 */
package cn.com.belterix.xiaona.utils;

import android.content.Context;

import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;

/**
 * Holds a screen's listener for the speech evaluation engine (the iFlytek SDK, an outside
 * service). The screen is told the engine's callbacks through it until destory() releases it.
 */
public class SpeechEvaluatorProxy {

	private Context context;
	/**
	 * Null after destory(), so any code that reads it must check for null first.
	 */
	private SimpleEvaluatorListener listener;

	public SpeechEvaluatorProxy(Context context, SimpleEvaluatorListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Drops the screen and its listener; later engine callbacks go nowhere. */
	public void destory() {
		listener = null;
		context = null;
	}

	/**
	 * The engine's callbacks, each doing nothing until a screen overrides the ones it needs.
	 */
	public static class SimpleEvaluatorListener {

		/**
		 * SimpleEvaluatorListener is a class, not an interface, so a screen extends it and
		 * overrides only the callbacks it uses.
		 */
		public void onBeginOfSpeech() {
		}

		public void onResult(EvaluatorResult result, boolean isLast) {
		}

		public void onError(SpeechError error) {
		}
	}
}
