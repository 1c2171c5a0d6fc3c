/*
 * Lets the user pick images or videos from the current album bucket in a grid, preview them
 * full-screen in a pager, and hand the choices back. Selections live in the static map keyed by
 * file path, are mirrored by each ImageItem's isSelected flag, and are counted in totalNumb. Grid
 * clicks and preview checks read or update these together. The camera action from AppContext picks
 * video mode, the save-to-album options and whether preview is offered. Sending copies the map
 * into Bimp's static lists and leaves through UIhelper, while back returns the selected count as a
 * result.
 */
package com.elrazo.multiselectalbum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.GroupAlbumModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.fragment.SelectAlbumFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.FileUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class ImageGridActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{

	// 完成按钮
	private Button bt, preview, sendBtn;
	//去原图
	private CheckBox radio;
	// 预览勾选
	private CheckBox check;
	/**
	 * Option to also save the picks to an album or class file; its state is kept in
	 * optionIsChecked.
	 */
	private CheckBox saveConfirm;
	/**
	 * Shows the target album's name and, when visible, opens SelectAlbumFragment on tap.
	 */
	private TextView selectAlbum;
	private TextView previewTitle;

	// 返回按钮
	private RotateImageView back;
	//预览
	private ViewSwitcher switcher;
	private ImageView imageBack;
	/**
	 * True while the switcher shows the pager, so back returns to the grid instead of leaving.
	 */
	private boolean isPreview;
	// 取消按钮
	private TextView cancel;

	// 标题
	private HeaderView headerView;

	// 预览列表
	private ViewPager viewPager;
	private PreviewPageAdapter pagerAdapter;
	// 显示列表
	private GridView gridView;	
	// 数据列表
	private List<ImageItem> dataList;
	private ImageGridAdapter adapter; // 适配器
	private AlbumHelper helper;	
	// 当前预览页
	private int count;

	// 单选
	private int selectModel;
	// 文件(Video)
	private boolean isVideo;

	/**
	 * Raised only inside setIgnoreCheck, so code-driven changes to check are not taken as user
	 * selections.
	 */
	private boolean ignore;
	
	private SharedPreferenceUtils prefer;	
	
	/**
	 * Save target: the first album from loadDefaultAlbum, or one picked in the fragment; send
	 * passes it back only when optionIsChecked.
	 */
	private GroupAlbumListModel albumItem;
	private boolean optionIsChecked;
	// 缓存
	private static final Map<String, Object> map = new LinkedHashMap<String, Object>();
	/**
	 * Last item selected in the grid; single-select mode deselects it when another is picked.
	 */
	private ImageItem preChecked;
	/**
	 * Starts from the s_sum extra and moves by one on each toggle; added to Bimp.drr's size, it is
	 * checked against the limit of 9.
	 */
	private int totalNumb;

	long sId;
	long gId;
	public static final String ALBUM_SELECT_MODEL = "model";
	public static final int SINGLE_SELECT_MODEL = 1;
	/**
	 * Grid position of the last selection change, recorded by onListen and -1 until then;
	 * showPreview opens the pager here.
	 */
	private int curPosition = -1;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		gId = getIntent().getLongExtra("gId", -1);
		sId = getIntent().getLongExtra("sId", -1);
		selectModel = getIntent().getIntExtra(ALBUM_SELECT_MODEL,-1);
		// The default album is fetched only when both the gId and sId extras were passed.
		if(gId!=-1 && sId!=-1){
			loadDefaultAlbum();
		}
		prefer = AppContext.getSharedPreferenceUtils();
		totalNumb = getIntent().getIntExtra("s_sum", 0);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// dataList is the same list object as the helper's current bucket, so flag changes made
		// here are seen through the helper.
		dataList = helper.curBucket.imageList;
		// initView must run before initHeaderView and initMapRecord: it sets isVideo, which picks
		// the title and the map value type, and it creates the buttons that onListen updates.
		initView();
		initHeaderView(savedInstanceState);
		initMapRecord();
	}

	/**
	 * Re-adds items already flagged in the bucket, skipping paths the static map holds, then
	 * refreshes the buttons from totalNumb. An empty list leaves the buttons as initView set them.
	 */
	private void initMapRecord(){
		if(!CollectionUtils.isEmpty(dataList)){
			for(ImageItem img : dataList){
				if(!map.containsKey(img.imagePath)){
					if(img.isSelected){
						if(isVideo){
							map.put(img.imagePath, img);
						} else{
							map.put(img.imagePath, img.imagePath);
						}
					}
				}
			}
			onListen(totalNumb,0);
		}
	}
	

	private void initView(){		
		//预览勾选
		check = (CheckBox) findViewById(R.id.check);
		//去原图
		radio = (CheckBox) findViewById(R.id.radio);
		radio.setOnCheckedChangeListener(this);
		check.setOnCheckedChangeListener(this);
		sendBtn = (Button) findViewById(R.id.send);
		sendBtn.setOnClickListener(this);
		
		previewTitle = (TextView) findViewById(R.id.title);
		imageBack = (ImageView) findViewById(R.id.image_back);
		imageBack.setOnClickListener(this);
		switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		pagerAdapter = new PreviewPageAdapter();
		viewPager.setAdapter(pagerAdapter);
		
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Tablets get three columns; otherwise the layout's column count applies.
		if(UIhelper.isPad(this)){
			gridView.setNumColumns(3);
		}
		adapter = new ImageGridAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		bt = (Button) findViewById(R.id.bt);
		bt.setText(String.format(getString(R.string.files_checked), totalNumb+Bimp.bmp.size()));
		bt.setOnClickListener(this);

		preview = (Button) findViewById(R.id.preview);
		// Preview is offered only when the camera action is start_from_note.
		if(!"start_from_note".equals(AppContext.getInstance().getCameraAction())){
			preview.setVisibility(View.GONE);
		} else{
			preview.setOnClickListener(this);
		}
		saveConfirm = (CheckBox)findViewById(R.id.save_option);
		selectAlbum = (TextView)findViewById(R.id.select_group_album);
		if(sId == 1L){
			selectAlbum.setText(R.string.select_class_album);
		}
		// In video mode the save option appears for teachers when sId is 1, and for anyone when
		// sId is above 1.
		if("chat_video".equals(AppContext.getInstance().getCameraAction())){
			isVideo = true;
			if(sId == 1L){
				if(AppContext.getInstance().getHost().isTeacher()){
					saveConfirm.setText(R.string.save_class_file);
					saveConfirm.setVisibility(View.VISIBLE);	
					saveConfirm.setOnCheckedChangeListener(this);
				}
			} else if(sId > 1L){
				saveConfirm.setVisibility(View.VISIBLE);	
				saveConfirm.setText(R.string.save_file_tips);
				saveConfirm.setOnCheckedChangeListener(this);
				
			}
		} else{
			// In picture mode the save option and album picker appear only when starting from chat
			// with a group id.
			if(gId!=-1 &&	"start_from_chat".equals(AppContext.getInstance().getCameraAction())){
				saveConfirm.setVisibility(View.VISIBLE);
				selectAlbum.setVisibility(View.VISIBLE);
				selectAlbum.setOnClickListener(this);
				saveConfirm.setText(R.string.save_pic_tips);	
				saveConfirm.setOnCheckedChangeListener(this);
			}
		}
	}
	
	/**
	 * Enables both buttons only for a count above zero. In single-select the labels read OK;
	 * otherwise they show Bimp.bmp's size plus count, so 2 and 3 give 5. The position is stored
	 * for showPreview.
	 */
	public void onListen(int count,int position) {
		curPosition  = position;
		if(count == 0){ 
			bt.setEnabled(false);
			preview.setEnabled(false);
		}
		else{
			preview.setEnabled(true);
			bt.setEnabled(true);
		}
		
		if(selectModel == SINGLE_SELECT_MODEL){
			bt.setText(R.string.tv_ok);
			sendBtn.setText(R.string.tv_ok);
		}else{
			bt.setText(String.format(getString(R.string.files_checked),Bimp.bmp.size() +count));
			sendBtn.setText(String.format(getString(R.string.files_checked),Bimp.bmp.size() +count));
		}
	}
	
	/**
	 * Turns each map value into a string in pick order; for path values this is the path itself.
	 */
	private ArrayList<String> getSelectedList(){
		ArrayList<String> list = new ArrayList<String>();
		Collection<Object> c = map.values();
		Iterator<?> it = c.iterator();
		while (it.hasNext()){
			list.add(it.next().toString());
		}
		return list;
	}
	
	/**
	 * Sums the lengths of the selected files and formats the total; File.length gives 0 for a
	 * missing file, so such entries add nothing.
	 */
	private String getTotalSpace(){
		List<String> list = getSelectedList();
		long total =0;
		for(Iterator<String> it = list.iterator(); it.hasNext();){
			String s = it.next();
			File file =  new File(s);
			total += file.length();
		}
		return FileUtils.formatFileSize(total);
	}
	
	private void send(){
		ArrayList<Object> list = new ArrayList<Object>();
		// With an empty map nothing is sent and the screen stays open.
		if(map.size()==0){
			return;
		}
		Collection<Object> c = map.values();
		Iterator<Object> it = c.iterator();
		while (it.hasNext()){
			list.add(it.next());
		}
		// Video mode adds ImageItem values only while Bimp.videoItems holds fewer than 9.
		// Single-select clears Bimp's records before each add, so one path remains. Otherwise
		// paths go into Bimp.drr until it holds 9.
		for(int i=0; i< list.size();i++){
			if(isVideo){
				if(Bimp.videoItems.size() < 9){
					Object item = list.get(i);
					if(item instanceof ImageItem){
						Bimp.videoItems.add((ImageItem)item);		
					}
					
				}
			} else if(SINGLE_SELECT_MODEL == selectModel){
					Bimp.clearRecords();
					Bimp.drr.add(list.get(i).toString());
			} else if(Bimp.drr.size()<9) {
				Bimp.drr.add(list.get(i).toString());
			}
		}
		// Video mode passes the save flag; picture mode passes albumItem only when saving is
		// ticked.
		if(isVideo){
			UIhelper.goBack(ImageGridActivity.this, optionIsChecked);			
		} else{
			if(optionIsChecked){
				UIhelper.goBack(ImageGridActivity.this, albumItem);
			}else{
				UIhelper.goBack(ImageGridActivity.this);
			}		
		}
		
		// Cleared last, after the values were copied out, so the next opening starts empty.
		map.clear();
	}
	
	/**
	 * Requests the group's albums with gId, sId and two 1L arguments. On success the first album
	 * becomes the default target, tagged with sId, and its name is shown. A failure is ignored and
	 * leaves albumItem unchanged.
	 */
	private void loadDefaultAlbum(){
		GetGroupAlbumTask mTask=new GetGroupAlbumTask(this);
		mTask.setTaskListener(new BaseTask.TaskListener<GroupAlbumModel>() {
			@Override
			public void onSucess(GroupAlbumModel result) {
				if(!CollectionUtils.isEmpty(result.getList())){
					albumItem =  result.getList().get(0);
					albumItem.setFieldId((int)sId);
					selectAlbum.setText(albumItem.getName());
				}
				
		}
			@Override
			public void onFailed(AlbumConnectException exception) {
			}
		});
		mTask.execute(gId,sId,1L,1L);
	}
	
	/**
	 * Serves one zoomable PhotoView per dataList entry, loaded from the file path with the grid
	 * adapter's image options. Each page object is its own view, so isViewFromObject compares
	 * identity and destroyItem removes that view.
	 */
	private class PreviewPageAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		@Override
		public Object instantiateItem(View container, int position) {
			PhotoView img = new PhotoView(ImageGridActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(
					"file://"+ dataList.get(position).imagePath, img,
					adapter.getOptions());
			((ViewPager)container).addView(img);
			return img;
		}
		
		
	}
	
	/**
	 * The listener runs inside setChecked, so ignore must be raised before the call and lowered
	 * after it.
	 */
	private void setIgnoreCheck(boolean isCheck){
		ignore =  true;
		check.setChecked(isCheck);
		ignore = false;
	}
	/**
	 * Opens the pager at curPosition with a title such as 3/20 for position 2 of 20. It syncs the
	 * check box and shows the selection's total size on the original-size box.
	 */
	private void showPreview(){
		isPreview =true;
		previewTitle.setText((curPosition+1)+"/"+dataList.size());
		viewPager.setCurrentItem(curPosition);
		// Syncs the preview box to the shown item's selection state without triggering selection.
		setIgnoreCheck(curPosition >= 0 && map.containsKey(dataList.get(curPosition).imagePath));
		String totalSpace =getTotalSpace();
		radio.setText(getString(R.string.the_orginal_size, totalSpace));
		switcher.showNext();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean doublt = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isPreview){
				isPreview = false;
				switcher.showPrevious();
				return doublt ;
			}
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (f!=null) {
				getSupportFragmentManager().popBackStack();
				return doublt;
			} else{
				doBack();
			}
		}
		doublt = super.onKeyDown(keyCode, event);
		return doublt;
	}
	
	/**
	 * Runs after initView so isVideo already chooses the title; the cancel view is the header's
	 * operate text, handled in onClick.
	 */
	private void initHeaderView(Bundle savedInstanceState){
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		if(!isVideo){
		headerView.setTitle(R.string.album);
		} else{
			headerView.setTitle(R.string.video);
		}
	 	back = headerView.getRivBack();
	 	
	 	cancel = headerView.getOperateTextView();
	 	cancel.setVisibility(View.VISIBLE);
	 	cancel.setText(R.string.cancel);
	 	back.setOnClickListener(this);
	 	cancel.setOnClickListener(this);
	}
	
	/**
	 * Goes on the back stack so the back key or selectAlbum can pop it.
	 */
	public void addFragmentToStack(Fragment f){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.replace(R.id.fragment_container, f);
	    ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.save_option:
			optionIsChecked = isChecked;
			break;
		// Saves the original-size choice under upload_orgin; checking also refreshes the size in
		// the label.
		case R.id.radio:
			if(isChecked){
				String space= getTotalSpace();	
				radio.setText(getString(R.string.the_orginal_size, space));
				prefer.put("upload_orgin", true);
					break;
			} else{
				prefer.put("upload_orgin", false);
			}
			break;
		case R.id.check:
			if(ignore){
				return;
			}
			// Blocks a new pick when Bimp.drr plus totalNumb already make 9, such as 4 and 5: the
			// box is unchecked and the limit message shown.
			if(isChecked && Bimp.drr.size()+totalNumb == 9){
				buttonView.setChecked(false);
				showMessage();
				break;
			}
			// Updates the item flag and the map first, then totalNumb and the size label; once
			// nothing is selected the label drops the size.
			changeSelect(isChecked);
			if(isChecked){
				totalNumb++;
				String space= getTotalSpace();	
				radio.setText(getString(R.string.the_orginal_size, space));
			} else{
				totalNumb--;
				List<String> list = getSelectedList();
				if(list.size()>0){
					String space= getTotalSpace();	
					radio.setText(getString(R.string.the_orginal_size, space));
				} else {
					radio.setText(getString(R.string.the_orginal));
				}
			}
			break;
		}
	}
	/**
	 * Keeps count, the title and the check box in step with the shown page; setIgnoreCheck stops
	 * this sync from changing selections.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			count = position;
			previewTitle.setText( count + 1 + "/" + dataList.size());
			if (map.containsKey(dataList.get(position).imagePath)) {		
					setIgnoreCheck(true);
			} else {
					setIgnoreCheck(false);
			}	
			
		}
		
		@Override
		public void onPageScrolled(int position, float webviewffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	/**
	 * Toggles the item on the current pager page, stores its path string in the map, and refreshes
	 * the buttons from the map's size.
	 */
	private void changeSelect(boolean isChecked) {
		int position =  viewPager.getCurrentItem();
		ImageItem item = dataList.get(position);
		String file = item.imagePath;
		if (isChecked) {
			item.isSelected = true;
			map.put(file, file);
		} else {
			item.isSelected = false;
			map.remove(file);
		}
		onListen(map.size(),position);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case  R.id.widget_header_tweet_text_operate:
			cancle();
			break;
		case R.id.preview:
			showPreview();
			break;	
		case R.id.select_group_album:
			SelectAlbumFragment fragment = SelectAlbumFragment.newInstance(gId,sId);
			addFragmentToStack(fragment);
			break;
		// Both buttons lead to send.
		case R.id.bt:		
		case R.id.send:
			send();			
			break;	
		// Returns to the grid and redraws it so picks made in preview show on the cells.
		case R.id.image_back:
			switcher.showPrevious();
			adapter.notifyDataSetChanged();
			isPreview = false;
			break;
		// Any view without a case here ends the screen through doBack.
		default:
			doBack();
			break;
		}
	}
	
/**
 * Returns the launching intent with s_count, the number of flagged items in dataList, as an OK
 * result, then finishes.
 */
private void doBack(){
		
		Intent data = getIntent();
		data.putExtra("s_count", calSelectedCount());
		setResult(RESULT_OK, data);
		finish();
	}
	private int calSelectedCount(){
		int sum =0;
		for(ImageItem item : dataList){
			if(item.isSelected){
				sum++;
			}
		}
		return sum;		
	}
	/**
	 * Closes the picker fragment and makes the chosen group album the save target.
	 */
	public void selectAlbum(GroupAlbumListModel groupAlbum){
		getSupportFragmentManager().popBackStack();
		albumItem = groupAlbum;
		selectAlbum.setText(albumItem.getName());
	}
	
	/**
	 * Copies a class album's fields into a GroupAlbumListModel so albumItem keeps one type, with
	 * sId as its field id.
	 */
	public void selectAlbum(AlbumModel classAlbum) {
		getSupportFragmentManager().popBackStack();
		albumItem =  new GroupAlbumListModel();
		albumItem.setId(classAlbum.getId());
		albumItem.setUid(classAlbum.getUid());
		albumItem.setName(classAlbum.getName());
		albumItem.setDescription(classAlbum.getDescription());
		albumItem.setFieldId((int)sId);
		albumItem.setIsmanager(classAlbum.getIsmanager());
		selectAlbum.setText(albumItem.getName());
		
	}

	/**
	 * Clears every flag and the static map so no selection carries over, then leaves through
	 * UIhelper without a result.
	 */
	private void cancle(){
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				item.isSelected = false;
			}
		}
		map.clear();
		UIhelper.goBack(this);
	}
	

	/**
	 * File and group-notice actions get the nine-files message; all other actions get the
	 * nine-pictures one.
	 */
	private void showMessage(){
		String action = AppContext.getInstance().getCameraAction();
		if("start_from_file".equals(action) || "start_from_group_notice".equals(action)){
			FoxToast.showToast(this, R.string.class_picture_nine_files, 0);
		} else{
			FoxToast.showToast(this, R.string.class_picture_nine_pictures, 0);
		}
	}
	
	/**
	 * GridView has child views only for visible cells, so the position is offset by the first
	 * visible one: 14 with 12 first gives child 2. Off-screen cells give null and are skipped.
	 */
	private void uploadView(int position,boolean isChecked){
		int vis = gridView.getFirstVisiblePosition();
		int y = position-vis;
		View view  = gridView.getChildAt(y);
		if(view!=null){
			ImageView box = (ImageView) view.findViewById(R.id.isselected);
			if(box!=null){
				box.setSelected(isChecked);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageItem item = (ImageItem) parent.getItemAtPosition(position);
		// A new pick is refused at the limit, while deselecting still works.
		if(!item.isSelected && (Bimp.drr.size()+totalNumb == 9)){ 
			showMessage();
	    return ;
		}
		item.isSelected = !item.isSelected;
		if(item.isSelected){			
			// In single-select a new pick drops the old one: its flag and cell are cleared, the
			// map emptied and totalNumb reset, so the increment below leaves 1.
			if(selectModel == SINGLE_SELECT_MODEL){
				if (preChecked != null) {
					preChecked.isSelected = false;
					uploadView(dataList.indexOf(preChecked), false);
					map.clear();
					totalNumb = 0;
				}
			}
			totalNumb++;
			// Video mode stores the item itself so send can pass it to Bimp.videoItems.
			if(isVideo){
				map.put(item.imagePath, item);
			} else{
				map.put(item.imagePath, item.imagePath);
			}
			preChecked = item;
				
		} else{
			preChecked = null;
			totalNumb--;
			map.remove(item.imagePath);			
		}
		onListen(totalNumb,position);
		uploadView(position,item.isSelected);
		
	}
}
