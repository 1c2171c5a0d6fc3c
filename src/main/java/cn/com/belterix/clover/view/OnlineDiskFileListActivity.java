/*
 * Shows online-disk entries in a pull-to-refresh list, in one of three modes taken from the
 * launching intent: the remote folder tree, files received from others, or files already
 * downloaded to the local save directory. Pull-to-refresh and load-more set pageNum and call
 * getListData, whose background task fetches from the api (or scans savePath in the download mode)
 * and hands the result to GetDataTaskListener, which fills the shared items list behind the
 * adapter. In the all-files mode, tapping a folder pushes a breadcrumb onto ll_file_nav and
 * reloads with parentId, and tapping a file opens it or offers to download it. Per-row popup
 * actions each run their own task. Download completion goes through MHandler, which marks the row
 * and then opens the file.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.clover.adapter.OnlineDiskFileAdapter.ClickListener;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.OnlineDiskApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow.OnLoadingListener;
import cn.com.belterix.clover.dialog.ShareDialog;
import cn.com.belterix.clover.entity.OnlineDiskFileBean;
import cn.com.belterix.clover.entity.OnlineDiskFileListResult;
import cn.com.belterix.clover.entity.OnlineDiskMsgResult;
import cn.com.belterix.clover.entity.SharePerson;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;
import cn.com.belterix.platcontacts.fragment.PlatContactsSelectFragment;
import cn.com.belterix.platcontacts.fragment.PlatContactsSelectFragment.CacheListener;
import cn.com.belterix.platcontacts.fragment.PlatContactsSelectFragment.SelectListener;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OnlineDiskFileListActivity extends BaseActivity {
	
	/**
	 * Message codes for MHandler. After a download, the row is marked first, and the file is
	 * opened about half a second later.
	 */
	private static final int DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE 	= 1001;
	private static final int DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST 	= 1002;
	//通知刷新列表
	
	private static final int LOAD_MORE    = 0x110;
	/**
	 * Passed to GetDataTaskListener to tell a first-page reload, which replaces items, from a
	 * next-page load, which appends to items and rolls pageNum back on failure.
	 */
	private static final int LOAD_REFREASH = 0x111;
	
	/**
	 * Intent extra read in onCreate. It defaults to PAGE_TYPE_ALL when absent.
	 */
	public static final String KEY_PAGE_TYPE = "key_page_type";
	
	/**
	 * Only ALL shows the breadcrumb bar and enters folders. Only DOWNLOAD lists the local save
	 * directory and gets the edit, select-all and delete controls. Only RECEIVE wires the detail,
	 * save, delete and forward popup entries.
	 */
	public static final int PAGE_TYPE_ALL = 0;
	public static final int PAGE_TYPE_RECEIVE = 1;
	public static final int PAGE_TYPE_DOWNLOAD = 2;
	
	/**
	 * These view fields are set by the companion view binder's bind and nulled by its unbind.
	 */
	@Bind(R.id.file_list)
	IXListView listview;
	@Bind(R.id.empty_view)
	View emptyView;
	@Bind(R.id.hs_file_nav)
	HorizontalScrollView hs_file_nav;
	@Bind(R.id.ll_file_nav)
	LinearLayout ll_file_nav;
	@Bind(R.id.ll_bottom)
	LinearLayout ll_bottom;//底部操作栏
	@Bind(R.id.tv_delete)
	TextView tv_delete;
	@Bind(R.id.tv_choose_all)
	TextView tv_choose_all;
	
	/**
	 * pageNum is 1-based: refresh resets it to 1, load-more adds 1 before fetching, and a failed
	 * load-more takes it back. limit is the page size, and a page with fewer than limit entries
	 * turns load-more off.
	 */
	private int pageType = PAGE_TYPE_ALL;
	//当前页面类型，0=全部；1=查看转发；2=下载
	private int pageNum = 1;
	//当前页数
	private int limit = 15;
	//每页大小
	
	private List<OnlineDiskFileBean> items = new ArrayList<OnlineDiskFileBean>();
	
	/**
	 * Receives items through setList. Changes made to items here are followed by setList or
	 * notifyDataSetChanged so the rows stay in step.
	 */
	private OnlineDiskFileAdapter adapter;
	
	private OnlineDiskApiImpl api;
	
	private Context ctx;
	
	private Resources res;
	/**
	 * Only the latest list fetch is tracked. getListData cancels a still-running one before
	 * replacing it.
	 */
	private BaseTask<Void, OnlineDiskFileListResult> getDataTask;
	
	/**
	 * Id stored as the tag of the root breadcrumb added in onCreate.
	 */
	private String defaultFolderId = "document";
	private String defaultFolderName = "";
	/**
	 * Read by the fetch task for the all-files mode. It is changed only on a folder tap or a
	 * breadcrumb tap, each time right before startRefresh.
	 */
	private String parentId = "";//当前打开的文件夹ID
	
	private TextView header_operate;
	private TextView header_title;
	
	/**
	 * Local download directory built in onCreate from the host id and the cloud or school app id.
	 * Downloads are saved as savePath plus the last segment of the file name, and the download
	 * mode lists this directory.
	 */
	private String savePath = "";
	private boolean isCloud;//为true时使用云盘的保存目录
	/**
	 * Toggled only by the header button in the download mode. It is mirrored into the adapter and
	 * decides whether ll_bottom is shown.
	 */
	private boolean editMode = false;
	/**
	 * Passed as the module id to OpusFileLoadingWindow and ClassFileDTO. GetDataTaskListener has
	 * its own unrelated field with the same name.
	 */
	private int type = 9;
	
	private RefreshListener refreshListener;
    private LoadMoreListener loadMoreLister;
    
    /**
     * The static handler holds the activity only weakly, so pending download messages do not keep
     * a finished activity alive.
     */
    private Handler mHandler = new MHandler(this);
    
  //保存接口
	private BaseTask<Void, OnlineDiskMsgResult> saveFileTask;
	//删除接口
	private BaseTask<Void, OnlineDiskMsgResult> deleteFileTask;
	//分享接口
	private BaseTask<Void, OnlineDiskMsgResult> shareFileTask;
	
	/**
	 * Item whose share or forward was chosen. It is kept here because the contact picker reports
	 * its selection later, through a callback.
	 */
	private OnlineDiskFileBean shareItem = null;
	/**
	 * Contact tree nodes cached by node id across picker openings, for the life of this activity.
	 */
	private Map<String, TreeNodeDTO> cacheTreeNode = new HashMap<String, TreeNodeDTO>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_disk_files);
		
		ctx = this;
		
		res = getResources();
		
		// Extras are optional. Without them, the page shows all files and uses the school disk's
		// save directory.
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			pageType = bundle.getInt(KEY_PAGE_TYPE, PAGE_TYPE_ALL);
			isCloud = (Boolean)bundle.getBoolean("isCloud", false);
		}
		
		String appId = "";
		if(isCloud){
			appId = Constants.APP_ID_ONLINE_DISK_CLOUD;
		}else{
			appId = Constants.APP_ID_ONLINE_DISK_SCHOOL;
		}
		// Must be set before the adapter is created, because the adapter takes savePath in its
		// constructor.
		savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(),appId);
		
		// Runs after pageType is read, since both the title and the download-mode controls depend
		// on it.
		initHeader();
		
		// Only the all-files mode starts with a root breadcrumb.
		if(pageType == PAGE_TYPE_ALL){
			hs_file_nav.setVisibility(View.VISIBLE);
			defaultFolderName = res.getString(R.string.online_disk_all_file);
			addNavView(defaultFolderName,defaultFolderId);
		}else{
			hs_file_nav.setVisibility(View.GONE);
		}
		
		api = new OnlineDiskApiImpl();
		adapter = new OnlineDiskFileAdapter(ctx,pageType,savePath);
		adapter.setClickListener(new ClickListener() {
			
			@Override
			public void onFunctionBtnClick(final OnlineDiskFileBean item,final int position,View parentview) {
				showFunctionWindow(item, position, parentview);
			}

			// Keeps the select-all label in step with the selection count. Fewer selected than
			// items shows select-all, and all selected shows cancel.
			@Override
			public void onChooseBtnClick(boolean ischeck) {
				int selectedCount = adapter.getSelectedItem().size();
				if(selectedCount < items.size()){
					tv_choose_all.setText(R.string.hw_check_all);
				}else if(selectedCount == items.size()){
					tv_choose_all.setText(R.string.cancle_choose_all);
				}
			}
		});
		listview.setAdapter(adapter);
		refreshListener = new RefreshListener();
		listview.setPullRefreshEnable(refreshListener);
		loadMoreLister = new LoadMoreListener();
		listview.setPullLoadEnable(loadMoreLister);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts the list's header views so the row index matches items. For example,
				// with one header, tapping position 3 opens items.get(2).
				int mPostion = position - listview.getHeaderViewsCount();
				final OnlineDiskFileBean item = items.get(mPostion);
				if(!OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())){
					showOrDownload(item, mPostion);
				}else{
					// Appends the folder's breadcrumb and sets parentId before refreshing, because
					// the fetch task reads parentId when it runs.
					if(pageType == PAGE_TYPE_ALL){
						addNavView(item.getFolderName(),item.getId());
						parentId = item.getId();
						listview.startRefresh();
					}else if(PAGE_TYPE_RECEIVE == pageType){
						//转发文件没有文件夹
					}else if(PAGE_TYPE_DOWNLOAD == pageType){
						//已经下载的文件没有文件夹
					}
				}
			}
		});
		
		// The first load goes through the same refresh path as a pull, which resets pageNum to 1.
		listview.startRefresh();
		
	}
	
	/**
	 * Sets the title for the page mode and, for the download mode only, wires the edit toggle,
	 * select-all and delete controls. The back button finishes the activity in every mode.
	 */
	private void initHeader(){
		header_operate = (TextView) findViewById(R.id.header_operate);
		header_title = (TextView) findViewById(R.id.header_title);
		String title = "";
		if(pageType == PAGE_TYPE_ALL){
			title = res.getString(R.string.online_disk_all_file);
		}else if(pageType == PAGE_TYPE_RECEIVE){
			title = res.getString(R.string.online_disk_receive_file);
		}else if(pageType == PAGE_TYPE_DOWNLOAD){
			title = res.getString(R.string.online_disk_download_file);
			header_operate.setText(R.string.edit_hint);
			header_operate.setVisibility(View.VISIBLE);
			header_operate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap flips between edit and normal mode, switching the button label and
					// showing or hiding the bottom bar.
					editMode = !editMode;
					adapter.setEditMode(editMode);
					if(editMode){
						header_operate.setText(R.string.tv_ok);
						ll_bottom.setVisibility(View.VISIBLE);
					}else{
						header_operate.setText(R.string.edit_hint);
						ll_bottom.setVisibility(View.GONE);
					}
				}
			});
			
			tv_choose_all.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If fewer than all items are selected, everything is selected; otherwise
					// everything is deselected. For example, 3 of 5 selected becomes 5 of 5, and 5
					// of 5 becomes none.
					if(!CollectionUtils.isEmpty(items)){
						int selectedCount = adapter.getSelectedItem().size();
						if(selectedCount < items.size()){
							for(OnlineDiskFileBean bean:items){
								bean.setSelected(true);
							}
							tv_choose_all.setText(R.string.cancle_choose_all);
						}else{
							for(OnlineDiskFileBean bean:items){
								bean.setSelected(false);
							}
							tv_choose_all.setText(R.string.hw_check_all);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
			
			tv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!CollectionUtils.isEmpty(items)){
						// Selected rows are collected in a separate pass, because removing from
						// items while iterating over it would throw
						// ConcurrentModificationException.
						List<OnlineDiskFileBean> needToDelete = new ArrayList<OnlineDiskFileBean>();
						for(OnlineDiskFileBean item : items){
							if(item.isSelected()){
								needToDelete.add(item);
							}
						}
						if(needToDelete.size() > 0){
							// Rows leave the list before their local files are deleted. With
							// nothing selected, only a warning is shown.
							items.removeAll(needToDelete);
							adapter.notifyDataSetChanged();
							for(OnlineDiskFileBean bean : needToDelete){
								File f = new File(bean.getFilepath());
								f.delete();
							}
						}else{
							FoxToast.showWarning(getApplicationContext(), R.string.online_disk_selectno, Toast.LENGTH_SHORT);
						}
					}
				}
			});
			
		}
		header_title.setText(title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Appends a breadcrumb TextView tagged with folderId, with wrap-content size and a 10-pixel
	 * left margin.
	 */
	private void addNavView(String folderName,String folderId){
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, -2);
        layoutparams.setMargins(10, 0, 0, 0);
        layoutparams.gravity = Gravity.CENTER_VERTICAL;
        
        TextView tv = new TextView(ctx);
        tv.setLayoutParams(layoutparams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        tv.setTextColor(getResources().getColor(R.color.main_text));
        tv.setTag(folderId);
        tv.setText(folderName + " > ");
        
        tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取该视图对应的文件夹ID
				String tmpId = (String)v.getTag();
				// Tapping the current folder's crumb does nothing, which avoids a redundant
				// reload.
				if(!tmpId.equals(parentId)){
					parentId = tmpId;
					//移除子view
					int index = ll_file_nav.indexOfChild(v);
					// Keeps crumbs 0 to index and removes the rest. For example, with four crumbs
					// and index 1, this removes two views starting at position 2.
					ll_file_nav.removeViews(index + 1, ll_file_nav.getChildCount() - index - 1);
					listview.startRefresh();
				}
			}
		});
        
        ll_file_nav.addView(tv);
	}
	
	/**
	 * Shows exactly one of the list and the empty placeholder.
	 */
	private void updateEmptyStatus(boolean empty){
		if(empty){
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private void showOrDownload(final OnlineDiskFileBean item,final int position){
		//未下载则提示下载，已下载则直接打开
		if(!item.isDown()){
			//弹出是否下载对话框
			showDownloadDialog(item, position);
		}else{
			//打开文件
			//没有文件路径时按保存目录拼接
			if(StringUtils.isEmpty(item.getFilepath())){
				// Rows without a local path get one built the same way showDownloadDialog names
				// the file: savePath plus the last segment of the file name.
				item.setFilepath(savePath + localFileName(item.getFileName()));
			}
			// Failures to open are only logged; the user sees no message.
			try {
				FileUtils.openFile(item.getFilepath(), AppContext.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a per-row popup anchored under the row's iv_function view. Which entries show and
	 * which respond to taps depends on the folder type, the download flag, the page mode and the
	 * saved flag (shift).
	 */
	private void showFunctionWindow(final OnlineDiskFileBean item,
			final int position, View parentview) {
		final View opView = parentview.findViewById(R.id.iv_function);
		View view = View.inflate(ctx, R.layout.popup_onlinedisk_function_layout, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		final TextView saveTv = (TextView) view.findViewById(R.id.receive_pop_save_tv);
		final TextView downTv = (TextView) view.findViewById(R.id.receive_pop_down_tv);
		final TextView trasmitTv = (TextView) view.findViewById(R.id.receive_pop_transmit_tv);
		LinearLayout saveLin = (LinearLayout) view.findViewById(R.id.receive_pop_save_lin);
		LinearLayout downLin = (LinearLayout) view.findViewById(R.id.receive_pop_down_lin);
		LinearLayout detailLin = (LinearLayout) view.findViewById(R.id.receive_pop_detail_lin);
		LinearLayout transmitLin = (LinearLayout) view.findViewById(R.id.receive_pop_transmit_lin);
		LinearLayout deleteLin = (LinearLayout) view.findViewById(R.id.receive_pop_delete_lin);
		//文件夹不显示下载
		if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())){
			downLin.setVisibility(View.GONE);
		}else{
			downLin.setVisibility(View.VISIBLE);
			// A downloaded file gets the downloaded label and no click handler, so the entry does
			// nothing.
			if (item.isDown()) {
				downTv.setText(res.getString(R.string.online_disk_operate_downloaded));
			}else{
				downTv.setText(res.getString(R.string.online_disk_operate_download));
				downLin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showOrDownload(item, position);
						window.dismiss();
					}
				});
			}
		}
		
		// In the all-files mode, the save entry is relabelled as share and opens the contact
		// picker. Detail, forward and delete are hidden.
		if(pageType == PAGE_TYPE_ALL){
			detailLin.setVisibility(View.GONE);
			transmitLin.setVisibility(View.GONE);
			deleteLin.setVisibility(View.GONE);
			saveTv.setText(res.getString(R.string.share_tv_texts));
			saveLin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareItem = item;
					toSelectPlatContactsFragment();
					window.dismiss();
				}
			});
		}else if(pageType == PAGE_TYPE_RECEIVE){
			detailLin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, OnlineDiskReceiveDetailActivity.class);
					intent.putExtra("file", item);
					ctx.startActivity(intent);
					window.dismiss();
				}
			});
			//保过一次显示已保存不可点击
			if(item.getShift() == 1){
				saveTv.setText(res.getString(R.string.online_disk_operate_saved));
			}else{
				saveTv.setText(res.getString(R.string.online_disk_operate_save));
				saveLin.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSaveDialog(item);
						window.dismiss();
					}
				});
			}
			deleteLin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDeleteDialog(item, position);
					window.dismiss();
				}
			});
			
			trasmitTv.setText(res.getString(R.string.online_disk_operate_transmit));
			transmitLin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareItem = item;
					toSelectPlatContactsFragment();
					window.dismiss();
				}
			});
			
		}
		
		// A background drawable plus outside-touchable lets a tap outside the popup dismiss it.
		// Focusable lets the popup receive key events.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		
		window.showAsDropDown(opView);
	}
	
	/**
	 * Turns the picked contacts into a JSON list of SharePerson ids and a comma-joined title of
	 * their names, skipping nodes with an empty id. If no contact remains, it warns instead of
	 * opening the dialog.
	 */
	private void showShareDialog(final OnlineDiskFileBean item,List<TreeNodeDTO> users){
		List<SharePerson> list = new ArrayList<SharePerson>();
		StringBuilder titleSb = new StringBuilder();
		int count = 0;
		for(TreeNodeDTO user : users){
			if(!StringUtils.isEmpty(user.getId())){
				count ++;
				list.add(new SharePerson(user.getId()));
				titleSb.append(user.getText() + ",");
			}
		}
		if(count > 0){
			if(titleSb.length() > 0){
				// Drops the trailing comma. For example, names A and B build "A,B," and become
				// "A,B".
				titleSb.deleteCharAt(titleSb.length() - 1);
			}
			Gson gson = new Gson();
			final String shareUidJson = gson.toJson(list);
			String fileName = "";
			if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())){
				fileName = item.getFolderName();
			}else{
				fileName = item.getFileName();
			}
			String pasitiveButtonText = "";
			// The send button reads share in the all-files mode and forward in the other modes,
			// matching the popup entry that opened the picker.
			if(pageType == PAGE_TYPE_ALL){
				pasitiveButtonText = res.getString(R.string.share_tv_texts);
			}else{
				pasitiveButtonText = res.getString(R.string.online_disk_operate_transmit);
			}
			final ShareDialog dialog = new ShareDialog(ctx);
			dialog.setTitle(titleSb.toString());
			dialog.setContent(fileName);
			dialog.setPositiveButtonText(pasitiveButtonText);
			dialog.setOnPositiveButtonClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String remark = dialog.getEditTextValue();
					// Remarks longer than 40 characters are refused with a warning, and the dialog
					// stays open. Empty remarks are sent.
					if(!StringUtils.isEmpty(remark) && remark.length() > 40){
						FoxToast.showWarning(getApplicationContext(), R.string.online_disk_remark_length_too_long, Toast.LENGTH_SHORT);
					}else{
						shareFile(item, remark, shareUidJson);
						dialog.dismiss();
					}
				}
			});
			dialog.setOnNegativeButtonClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setETHint(res.getString(R.string.online_disk_remark));
			dialog.setETTextWatcher(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Live counter such as "12/40". It turns red past the same 40-character limit
					// that the send button enforces.
					dialog.setTipText(s.toString().length() + "/40");
					if(s.toString().length() > 40){
						dialog.setTipColor(Color.RED);
					}else{
						dialog.setTipColor(res.getColor(R.color.main_text));
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			dialog.show();
		}else{
			FoxToast.showWarning(getApplicationContext(), R.string.online_disk_share_user_not_exist, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Asks before calling saveFile. The negative button just closes the dialog.
	 */
	private void showSaveDialog(final OnlineDiskFileBean item){
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.online_disk_confirm_save_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveFile(item);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}
	
	/**
	 * Asks before calling deleteFile with the row's position from when the popup opened.
	 */
	private void showDeleteDialog(final OnlineDiskFileBean item,final int position){
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.online_disk_confirm_delete_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFile(item,position);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}
	
	/**
	 * On confirm, describes the download in a ClassFileDTO: the download URL from the api by id,
	 * the save directory, the local name, the full path as their concatenation, and the extension
	 * as suffix.
	 */
	private void showDownloadDialog(final OnlineDiskFileBean item,final int position){
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.online_disk_confirm_download_tip);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				ClassFileDTO bean = new ClassFileDTO();
				bean.setId(item.getId());
				bean.setName(item.getFileName());
				bean.setUrl(api.getDownloadURL(bean.getId()));
				
				// Keeps only the last path segment, so "a/b.pdf" is saved as savePath + "b.pdf".
				// The concatenation relies on savePath ending with a separator.
				String saveName = localFileName(item.getFileName());
				String filePath = savePath + saveName;
				bean.setSavePath(savePath);
				bean.setSaveName(saveName);
				bean.setFilePath(filePath);
				bean.setAction("download");
				bean.setModelId(type);
				bean.setSuffix(FileUtils.getExt(item.getFileName()));
				
				downloadFile(bean,position);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}
	
	/**
	 * Returns null for null. Otherwise it returns File.getName, the part after the last separator;
	 * for example, "x/y/report.doc" gives "report.doc".
	 */
	private String localFileName(String fileName){
		if(fileName == null){
			return null;
		}
		return new File(fileName).getName();
	}
	
	/**
	 * Runs the download in an OpusFileLoadingWindow shown over the decor view. On success, it
	 * posts one message to mark the row downloaded and, 500 ms later, another to open the file,
	 * both through mHandler.
	 */
	private void downloadFile(final ClassFileDTO bean,final int position){
		OpusFileLoadingWindow window = new OpusFileLoadingWindow(this,type){
			@Override
			public String getFilePath() {
				return bean.getFilePath();
			}
		};
		window.setOnDownloadListener(new OnLoadingListener() {
			@Override
			public void onFinished(OpusFileLoadingWindow dw) {
				try {
					bean.setNotityStatus(1);
					// From here on, the DTO's savePath holds the full file path rather than the
					// directory.
					bean.setSavePath(bean.getFilePath());
					
					Message msg = new Message();
					msg.what = DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST;
					// The position is boxed as an Integer. The handler re-checks it against items,
					// since the list may have changed during the download.
					msg.obj = position;
					mHandler.sendMessage(msg);
					
					mHandler.postDelayed(new Runnable() {		
						@Override
						public void run() {
							Message msg =  mHandler.obtainMessage();
							msg.what = DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE;
							msg.obj = bean.getFilePath();
							mHandler.sendMessage(msg);
						}
					}, 500);
				} catch (Exception e) {
					FoxToast.showWarning(getApplicationContext(), R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onCancled() {
				// Cancelling resets the notify status; the row stays unmarked.
				bean.setNotityStatus(0);
			}
			@Override
			public void onError() {
				FoxToast.showWarning(getApplicationContext(), R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
			}
		});
		window.download(bean);
		window.show(getWindow().getDecorView());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still lets the superclass handle the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Applies a fetched page. type is LOAD_REFREASH or LOAD_MORE and decides whether items is
	 * replaced or appended to.
	 */
	private class GetDataTaskListener implements TaskListener<OnlineDiskFileListResult>{
		int type;
		public GetDataTaskListener(int type){
			this.type = type;
		}
		@Override
		public void onSucess(OnlineDiskFileListResult result) {
			// Both indicators are stopped whatever the type, so neither keeps spinning after a
			// result.
			listview.stopRefresh();
			listview.stopLoadMore();
			List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
			if(pageType == PAGE_TYPE_DOWNLOAD){
				//本地浏览不支持文件夹
				mList = result.getFiles();
				if(CollectionUtils.isEmpty(mList) && type == LOAD_REFREASH){
					updateEmptyStatus(true);
				}
				items.clear();
				items.addAll(mList);
				adapter.setList(items);
				listview.disablePullLoad();
			}else{
				// Folders come first and are stamped with FILE_TYPE_FOLDER, because the click,
				// popup and share logic tell folders apart only by that type.
				List<OnlineDiskFileBean> folders = result.getFolders();
				if(!CollectionUtils.isEmpty(folders)){
					for(OnlineDiskFileBean folder:folders){
						folder.setFileType(OnlineDiskFileBean.FILE_TYPE_FOLDER);
					}
					mList.addAll(folders);
				}
				List<OnlineDiskFileBean> files = result.getFiles();
				if(!CollectionUtils.isEmpty(files)){
					mList.addAll(files);
				}
				
				// An empty first page shows the empty view. An empty later page leaves the current
				// display as it is.
				if(CollectionUtils.isEmpty(mList) && type == LOAD_REFREASH){
					updateEmptyStatus(true);
				}else if(!CollectionUtils.isEmpty(mList)){
					updateEmptyStatus(false);
				}
				
				// Folders and files count together here. With limit 15, a page of 9 entries turns
				// load-more off, and a full page of 15 turns it back on.
				if(mList.size() < limit){
					listview.disablePullLoad();
				}else{
					listview.setPullLoadEnable(loadMoreLister);
				}
				if(type == LOAD_REFREASH){
					items.clear();
				}
				items.addAll(mList);
				adapter.setList(items);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			// Undoes the increment from LoadMoreListener so the next load-more asks for the same
			// page again.
			if(type == LOAD_MORE){
				pageNum -= 1;
			}
			listview.setLoadFailed();
			listview.stopRefresh();
			listview.stopLoadMore();
		}
	}
	
	/**
	 * Builds a result from the immediate entries of savePath, marking each as downloaded with its
	 * size, absolute path, last-modified time as yyyy-MM-dd HH:mm:ss, and extension as file type.
	 * A missing or unreadable directory makes listFiles return null, which gives an empty list.
	 * The method then pauses 100 ms before returning.
	 */
	private OnlineDiskFileListResult getLocalFileList(){
		OnlineDiskFileListResult result = new OnlineDiskFileListResult();
		List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
		File root = new File(savePath);
		File[] files = root.listFiles();
        if(files != null){
        	for (File file:files) {
        		OnlineDiskFileBean item = new OnlineDiskFileBean();
        		item.setFileSize(file.length());
        		item.setDown(true);
        		item.setFileName(file.getName());
        		item.setFilepath(file.getAbsolutePath());
        		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        		String time = formatter.format(new Date(file.lastModified()));
        		item.setScrq(time);
        		item.setFileType(FileUtils.getExt(file.getName()));//获取后缀名
        		mList.add(item);
			}
        }
		
		result.setFiles(mList);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private class RefreshListener implements IXListViewRefreshListener{

		@Override
		public void onRefresh() {
			// Back to the first page. The listener will replace items rather than append.
			pageNum = 1;
			getListData(LOAD_REFREASH);
		}
	}
	
	private class LoadMoreListener implements IXListViewLoadMore{

		@Override
		public void onLoadMore() {
			// Advances before fetching; GetDataTaskListener undoes this if the fetch fails.
			pageNum += 1;
			getListData(LOAD_MORE);
		}
	}
	
	/**
	 * Pushes a contact picker fragment backed by cacheTreeNode. A non-null selection opens the
	 * share dialog for shareItem.
	 */
	private void toSelectPlatContactsFragment(){
		PlatContactsSelectFragment fragment = new PlatContactsSelectFragment();
		fragment.setCacheListener(new CacheListener() {
			@Override
			public TreeNodeDTO getCacheData(String id) {
				return cacheTreeNode.get(id);
			}
			@Override
			public void cacheData(String id, TreeNodeDTO data) {
				cacheTreeNode.put(id, data);
			}
		});
		fragment.setSelectListener(new SelectListener() {
			@Override
			public List<TreeNodeDTO> getSelected() {
				return null;
			}
			@Override
			public void onSelected(List<TreeNodeDTO> users) {
				if(users != null){
					showShareDialog(shareItem, users);
				}
			}
		});
		UIhelper.addFragmentToStack(OnlineDiskFileListActivity.this, fragment);
	}
	
/**
 * Cancels a still-running fetch, then starts a new one on the thread pool. The task reads
 * pageType, parentId, pageNum and limit when it runs, not when it is created. Exceptions are
 * wrapped in AlbumConnectException and published as progress, leaving the result null.
 */
private void getListData(final int type){
		
		if( getDataTask != null && getDataTask.getStatus() == Status.RUNNING){
			getDataTask.cancel(true);
		}
		
		getDataTask = new BaseTask<Void,OnlineDiskFileListResult>(){
			@Override
			protected OnlineDiskFileListResult doInBackground(Void... params) {
				OnlineDiskFileListResult result = null;
				try {
					if(pageType == PAGE_TYPE_ALL){
						result = api.getAllFileList(parentId,pageNum,limit);
					}else if(pageType == PAGE_TYPE_RECEIVE){
						result = api.getReceiveFileList(pageNum,limit);
					}else if(pageType == PAGE_TYPE_DOWNLOAD){
						result = getLocalFileList();
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
			
		};
		getDataTask.setTaskListener(new GetDataTaskListener(type));
		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Saves a received item to the user's disk. Status "1" sets shift to 1, so the next popup
	 * shows it as saved and not clickable. The server message is shown either way.
	 */
	private void saveFile(final OnlineDiskFileBean item){
		if( saveFileTask != null && saveFileTask.getStatus() == Status.RUNNING){
			saveFileTask.cancel(true);
		}
		
		saveFileTask = new BaseTask<Void,OnlineDiskMsgResult>(){
			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result = null;
				try {
					result = api.saveFileToOnlineDisk(item.getId(),item.getFileType());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
			
		};
		saveFileTask.setTaskListener(new TaskListener<OnlineDiskMsgResult>() {

			@Override
			public void onSucess(OnlineDiskMsgResult result) {
				if("1".equals(result.getStatus())){
					item.setShift(1);
					adapter.notifyDataSetChanged();
				}
				FoxToast.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Deletes a received item on the server. Status "1" removes its row, and the server message is
	 * shown either way.
	 */
	private void deleteFile(final OnlineDiskFileBean item,final int position){
		if( deleteFileTask != null && deleteFileTask.getStatus() == Status.RUNNING){
			deleteFileTask.cancel(true);
		}
		
		deleteFileTask = new BaseTask<Void,OnlineDiskMsgResult>(){
			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result = null;
				try {
					result = api.deleteFileFromMyReceive(item.getId(),item.getFileType());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
			
		};
		deleteFileTask.setTaskListener(new TaskListener<OnlineDiskMsgResult>() {

			@Override
			public void onSucess(OnlineDiskMsgResult result) {
				if("1".equals(result.getStatus())){
					// The position dates from when the popup opened. The bounds check avoids an
					// IndexOutOfBoundsException if the list shrank in the meantime.
					if(position < items.size()){
						items.remove(position);
					}
					adapter.notifyDataSetChanged();
				}
				FoxToast.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Sends the item as either a folder id or a file id, leaving the other null, together with the
	 * recipients' JSON and the remark. Only the server message is shown afterwards.
	 */
	private void shareFile(final OnlineDiskFileBean item,final String remark,final String shareUidJson){
		if( shareFileTask != null && shareFileTask.getStatus() == Status.RUNNING){
			shareFileTask.cancel(true);
		}
		
		shareFileTask = new BaseTask<Void,OnlineDiskMsgResult>(){
			@Override
			protected OnlineDiskMsgResult doInBackground(Void... params) {
				OnlineDiskMsgResult result = null;
				String fileIds = null;
				String folderIds = null;
				try {
					if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())){
						folderIds = item.getId();
					}else{
						fileIds = item.getId();
					}
					result = api.shareFile(fileIds, folderIds, shareUidJson, remark);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
			
		};
		shareFileTask.setTaskListener(new TaskListener<OnlineDiskMsgResult>() {

			@Override
			public void onSucess(OnlineDiskMsgResult result) {
				
				FoxToast.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		shareFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Created during activity construction with the no-argument Handler constructor, so it runs on
	 * the main thread's looper, and its list and adapter updates happen on the UI thread. Messages
	 * are dropped once the activity has been garbage-collected.
	 */
	private static class MHandler extends Handler{
		
		WeakReference<OnlineDiskFileListActivity> ref;
		
		public MHandler(OnlineDiskFileListActivity activity){
			ref = new WeakReference<OnlineDiskFileListActivity>(activity);
		}
		
		public void handleMessage(Message msg) {
			OnlineDiskFileListActivity activity = ref.get();
			if(null != activity){
				switch (msg.what) {
				// Posted 500 ms after the row update. Open failures are only logged.
				case DOWNLOAD_FILE_SUCCESS_TO_OPEN_FILE:
					String filePath = (String)msg.obj;
					try {
						FileUtils.openFile(filePath, AppContext.getInstance());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST:
					int position = (Integer)msg.obj;
					// Re-checks the position because rows may have been removed or reloaded during
					// the download.
					if(position < activity.items.size()){
						activity.items.get(position).setDown(true);
						activity.adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
