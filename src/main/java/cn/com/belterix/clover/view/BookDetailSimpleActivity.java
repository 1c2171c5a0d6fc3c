/*
 * Shows one book, passed in as the "book" extra, with its cover and name, loads its units and
 * lessons in the background, and lets the user pick one of them. onCreate wires the header buttons
 * and the list, then starts getBookRes. The task's success callback flattens units and their
 * lessons into one list, which fills both items and the adapter. Tapping a row toggles a single
 * selection held in the beans' selected flag. The confirm button broadcasts the chosen bean within
 * this app's package, then closes this screen and BookChooseActivity.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.BookResSimpleListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.BookApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.BookBean;
import cn.com.belterix.clover.bean.BookResResult;
import cn.com.belterix.clover.bean.BookUnitBean;
import cn.com.belterix.clover.bean.UnitDirectory;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class BookDetailSimpleActivity extends BaseActivity {
    @Bind(R.id.header_back)
    RotateImageView    headerBack;
    @Bind(R.id.header_title)
    TextView           headerTitle;
    @Bind(R.id.header_operate)
    TextView           headerOperate;
    @Bind(R.id.books_book_image)
    ImageView          booksBookImage;
    @Bind(R.id.books_book_name)
    TextView           booksBookName;
    @Bind(R.id.unit_list)
    ListView           unitList;
    
    private Resources           res;
    private BookBean            book;
    private BookApiImpl         api = new BookApiImpl();
    private LoadingDialog       dialogLoading;
    private BitmapManager       bitmapManager;
    /**
     * Kept so a later getBookRes call can cancel a run that is still in progress.
     */
    private BaseTask<String, BookResResult> getBookResTask;
    private Activity            ctx;
    private BookResSimpleListAdapter    adapter;
    /**
     * Holds the same beans, in the same order, as the adapter's rows, so a list position indexes
     * straight into it. Both click handlers read the selection state from here.
     */
    private List<BookUnitBean>  items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_detail_simple_layout);
        ctx = this;
        res = getResources();
        headerTitle.setText(R.string.book_detail);
        headerOperate.setVisibility(View.VISIBLE);
        headerOperate.setText(R.string.confirm);
        headerOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first selected bean. The row click handler keeps at most one bean
                // selected, so this is the user's choice.
                BookUnitBean selectedItem = null;
                for (BookUnitBean item : items) {
                    if (item.isSelected()) {
                        selectedItem = item;
                        break;
                    }
                }
                if (selectedItem != null) {
                    Intent intent = new Intent("cn.com.belterix.homework.ACTION_HOMEWORK_CHOOSE_UNIT");
                    intent.putExtra("selectedItem", selectedItem);
                    // Limiting the broadcast to this app's own package keeps other apps from
                    // receiving the chosen unit.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    // Closes BookChooseActivity through ActivityManager, along with this screen.
                    ActivityManager.getInstance().finishActivity(BookChooseActivity.class);
                    finish();
                } else {
                    FoxToast.showException(getApplication(), R.string.choose_book_tip, 0);
                }
            }
        });
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without extras there is no book to show. Returning right after finish skips the setup
        // below, which reads book.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            book = (BookBean) bundle.get("book");
        } else {
            finish();
            return;
        }
        dialogLoading = new LoadingDialog(this);
        bitmapManager = AppContext.getInstance().getBitmapManager();
        adapter = new BookResSimpleListAdapter(ctx);
        unitList.setAdapter(adapter);
        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                BookUnitBean item = items.get(position);
                // Toggles within a single choice: every row is cleared, then the tapped row gets
                // the opposite of its old flag. Tapping a selected row leaves none selected.
                // Tapping an unselected row makes it the only selected one.
                boolean newstatus = (item.isSelected() ? false : true);
                for (int i=0; i<items.size(); i++) {
                    items.get(i).setSelected(false);
                }
                item.setSelected(newstatus);
                adapter.notifyDataSetChanged();
            }
        });

        bitmapManager.displayImage(book.getCoverUrl(), booksBookImage);
        booksBookName.setText(book.getName());
        
        getBookRes();
    }
    
    private void getBookRes() {
        showLoadingDialog();
        // Only a task whose status is RUNNING is cancelled before the new task replaces it in the
        // field.
        if(getBookResTask!=null&&getBookResTask.getStatus()==AsyncTask.Status.RUNNING)
            getBookResTask.cancel(true);
        
        getBookResTask = new BaseTask<String, BookResResult>(){
            @Override
            protected BookResResult doInBackground(String... params) {
                BookResResult result = null;
                try {
                    // On any exception the result stays null, and the error is passed on through
                    // publishProgress as an AlbumConnectException.
                    result = api.getBookRes(book.getBookcode());
                }catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getBookResTask.setTaskListener(new BaseTask.TaskListener<BookResResult>(){
            @Override
            public void onSucess(BookResResult result) {
                hideLoadingDialog();
                List<BookUnitBean> list = new ArrayList<>();
                // Flattens the tree into display order, with each unit followed directly by its
                // lessons. Units are marked Unit1 and lessons Unit2. Full names are chained with "
                // - ", so book "Math", unit "U1" and lesson "L1" give "Math - U1" and "Math - U1 -
                // L1". Each bean's file path is the first entry of its txtDownPath when that list
                // is non-empty.
                List<BookUnitBean> units = result.getUnitReturnList();
                if (!CollectionUtils.isEmpty(units)) {
                    String bookName = book.getName();
                    for (BookUnitBean unit : units) {
                        unit.setUd(UnitDirectory.Unit1);
                        String unitName = bookName + " - " + unit.getName();
                        unit.setFullName(unitName);
                        if (!CollectionUtils.isEmpty(unit.getTxtDownPath())) {
                            unit.setFilePath(unit.getTxtDownPath().get(0));
                        }
                        list.add(unit);
                        List<BookUnitBean> lessons = unit.getCourses();
                        if (!CollectionUtils.isEmpty(lessons)) {
                            for (BookUnitBean lesson : lessons) {
                                lesson.setUd(UnitDirectory.Unit2);
                                lesson.setFullName(unitName + " - " + lesson.getName());
                                if (!CollectionUtils.isEmpty(lesson.getTxtDownPath())) {
                                    lesson.setFilePath(lesson.getTxtDownPath().get(0));
                                }
                            }
                            list.addAll(lessons);
                        }
                    }
                    // Reached only when units is non-empty, so an empty reply leaves the earlier
                    // rows and selection in place. items and the adapter get the same beans so
                    // that positions stay aligned.
                    items.clear();
                    items.addAll(list);
                    adapter.setList(list);
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
            }
        });
        // The thread pool executor lets this request run in parallel instead of queuing behind
        // other AsyncTasks on the serial default executor.
        getBookResTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void showLoadingDialog(){
        // The dialog exists only once onCreate has passed its extras check, hence the null checks
        // here and in hideLoadingDialog.
        if(dialogLoading!=null)
            dialogLoading.show();
    }
    private void hideLoadingDialog(){
        if(dialogLoading!=null)
            dialogLoading.hide();
    }
}
