// Stand-in for the payment (billing) service behind learning beans (outside service, not rebuilt): every payment answers unpaid unless a test sets the answer.
package cn.com.belterix.aipay.pay;

import android.app.Activity;

/**
 * Pays a trade number with a payment method. The answer is UNPAID; only a test's own call to
 * setAnswerForTest changes it.
 */
public class PayService {

	public static final int UNPAID = 0;
	public static final int PAID = 1;

	private static int answer = UNPAID;

	/** For tests only. */
	public static void setAnswerForTest(int value) {
		answer = value;
	}

	public static int pay(Activity activity, String tradeNo, String payBy) {
		return answer;
	}
}
