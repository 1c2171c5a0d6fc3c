/*
 * Shows the user's learning beans, the bean packages on sale and this month's bill, and lets the
 * user buy a package. onCreateView reads the starting count, shows it, then starts loadPackages
 * and loadBills on the thread pool. Each package row's buy button runs buy, which does three steps
 * in order on one background task: get a trade number, pay it, then have the server check the
 * payment. Each result listener redraws only while the fragment is still attached. A confirmed
 * purchase updates lbCount, redraws the count and bill, and reports the new count to the target
 * fragment.
 */
package cn.com.belterix.aipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.aipay.pay.PayService;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Learning beans: the user's beans (argument lbCount), the packages on sale
 * (ClassRoomApi.learningBeanConfig) and this month's bill (loadBillRecord). Buying a package gets
 * a trade number (loadTradeNo), pays it through the payment service and has the server check the
 * payment (recharge); the new count goes back to the target fragment as "amount".
 */
public class LearnBeansFragment extends BaseFragment {

	/** The payment method sent with the trade. */
	private static final String PAY_BY = "alipay";
	/**
	 * Passed as the last argument of loadBillRecord.
	 */
	private static final int BILL_LIMIT = 20;

	private ClassRoomApi api = new ClassRoomApiImpl();
	private Gson gson = new Gson();
	private TextView tvCount;
	private LinearLayout llPackages, llBills;
	/**
	 * The shown count: starts from the "lbCount" argument (0 when there are no arguments) and is
	 * replaced by the server's count after each confirmed purchase.
	 */
	private float lbCount;

	static class Config extends MsgResult {
		List<Pack> list;
	}

	/** A package: beans for a price (yuan). */
	static class Pack {
		String id;
		float lb;
		String price;
	}

	static class Bills extends MsgResult {
		List<Bill> list;
	}

	/** A bill record: beans in (positive) or out, its title, dateline in seconds. */
	static class Bill {
		float lb;
		String title;
		long dateline;
	}

	static class Trade extends MsgResult {
		String tradeNo;
	}

	/** The server's check of a paid trade: the user's new bean count. */
	static class Check extends MsgResult {
		float lbCount;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learn_beans, null);
		HeaderView header = new HeaderView(view);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.beans_title);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				getFragmentManager().popBackStack();
				return true;
			}
		});
		tvCount = (TextView) view.findViewById(R.id.tv_beans_count);
		llPackages = (LinearLayout) view.findViewById(R.id.ll_beans_packages);
		llBills = (LinearLayout) view.findViewById(R.id.ll_beans_bills);
		// Without arguments the count stays 0 until a purchase is confirmed.
		if (getArguments() != null) {
			lbCount = getArguments().getFloat("lbCount");
		}
		showCount();
		loadPackages();
		loadBills();
		return view;
	}

	private void showCount() {
		tvCount.setText(getString(R.string.beans_count, formatBeans(lbCount)));
	}

	/**
	 * Whole values drop the fraction and others keep it: 5.0f gives "5" and 2.5f gives "2.5".
	 */
	private static String formatBeans(float beans) {
		return beans == (long) beans ? String.valueOf((long) beans) : String.valueOf(beans);
	}

	private void loadPackages() {
		BaseTask<Void, Config> task = new BaseTask<Void, Config>() {
			@Override
			protected Config doInBackground(Void... params) {
				try {
					// A parse or network exception is sent through publishProgress and the task
					// returns null.
					return gson.fromJson(api.learningBeanConfig(mContext), Config.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Config>() {
			@Override
			public void onSucess(Config result) {
				// A late result after the fragment is detached is dropped, as are an unsuccessful
				// reply and a missing list.
				if (getActivity() == null || !result.isSuccess() || result.list == null) {
					return;
				}
				// Rows are cleared first, so a repeated load replaces the packages instead of
				// adding to them.
				llPackages.removeAllViews();
				for (final Pack pack : result.list) {
					View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_beans_package, llPackages, false);
					((TextView) row.findViewById(R.id.tv_beans_package)).setText(
							getString(R.string.beans_package, formatBeans(pack.lb), pack.price));
					row.findViewById(R.id.tv_beans_buy).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The final pack captured here is the one this row's button buys.
							buy(pack);
						}
					});
					llPackages.addView(row);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				showError();
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadBills() {
		// The year and month are read once, when the load starts: in March, Calendar.MONTH is 2,
		// so 3 is sent.
		final Calendar now = Calendar.getInstance();
		BaseTask<Void, Bills> task = new BaseTask<Void, Bills>() {
			@Override
			protected Bills doInBackground(Void... params) {
				try {
					return gson.fromJson(api.loadBillRecord(mContext, 0, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
							1, BILL_LIMIT), Bills.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Bills>() {
			@Override
			public void onSucess(Bills result) {
				if (getActivity() == null || !result.isSuccess()) {
					return;
				}
				llBills.removeAllViews();
				// No records, or a null list, shows a single "no bill" row instead of an empty
				// section.
				if (result.list == null || result.list.isEmpty()) {
					TextView empty = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_beans_bill, llBills, false);
					empty.setText(R.string.beans_no_bill);
					llBills.addView(empty);
					return;
				}
				for (Bill bill : result.list) {
					TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_beans_bill, llBills, false);
					// dateline is in seconds and is turned into milliseconds. A positive amount
					// gets a "+": 3 shows "+3", -2 shows "-2", and 0 shows "0".
					row.setText(DateUtils.getDateToStr(bill.dateline * 1000L) + "  " + bill.title + "  "
							+ (bill.lb > 0 ? "+" : "") + formatBeans(bill.lb));
					llBills.addView(row);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				showError();
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Gets a trade number for the package, pays it, and has the server check the payment. */
	private void buy(final Pack pack) {
		// The activity is captured at tap time, so payment and the toasts still have it if the
		// fragment detaches while the task runs.
		final Activity activity = getActivity();
		BaseTask<Void, Check> task = new BaseTask<Void, Check>() {
			// A message for a failure found without an exception: either the trade reply's own
			// message, or "unpaid" when payment doesn't end as PAID.
			private String failure;

			@Override
			protected Check doInBackground(Void... params) {
				try {
					Trade trade = gson.fromJson(api.loadTradeNo(mContext, pack.id, PAY_BY), Trade.class);
					// With no trade number there is nothing to pay, so the task stops before
					// PayService is called.
					if (trade == null || !trade.isSuccess()) {
						failure = trade == null ? null : trade.getMsg();
						return null;
					}
					// Any result other than PayService.PAID counts as unpaid, and recharge is
					// never asked.
					if (PayService.pay(activity, trade.tradeNo, PAY_BY) != PayService.PAID) {
						failure = mContext.getString(R.string.beans_unpaid);
						return null;
					}
					// The trade number is checked only after payment has succeeded, and the
					// server's reply carries the new count.
					return gson.fromJson(api.recharge(mContext, trade.tradeNo), Check.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Check result) {
				// A known failure is shown here as a warning, and the listener is never called.
				// Every other outcome goes on to the base class.
				if (result == null && failure != null) {
					FoxToast.showWarning(mContext, failure, Toast.LENGTH_SHORT);
					return;
				}
				super.onPostExecute(result);
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Check>() {
			@Override
			public void onSucess(Check result) {
				if (!result.isSuccess()) {
					FoxToast.showWarning(activity, result.getMsg(), Toast.LENGTH_SHORT);
					return;
				}
				// The count is taken from the server even if the fragment is already detached.
				// Only the redraw and the result are skipped then.
				lbCount = result.lbCount;
				FoxToast.showToast(activity, R.string.beans_paid, Toast.LENGTH_SHORT);
				if (getActivity() == null) {
					return;
				}
				showCount();
				loadBills();
				if (getTargetFragment() != null) {
					Intent data = new Intent();
					// The target gets the count formatted as in formatBeans, so 12.0 arrives as
					// "12".
					data.putExtra("amount", formatBeans(lbCount));
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				showError();
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Skipped when detached, since a toast needs the activity.
	 */
	private void showError() {
		if (getActivity() != null) {
			FoxToast.showException(getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		}
	}
}
