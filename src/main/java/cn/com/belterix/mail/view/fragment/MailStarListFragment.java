/*
 * Shows the starred-mail list by filling in MailListFragment's hooks: pages come from
 * api.getMailStarList, rows are drawn by a MailListAdapter in "starbox" mode, and the list is
 * cached per host and district flag. A tap opens MailDetailFragment with a folder flag, and a
 * star-mark success can drop the marked mails from the list.
 */
package cn.com.belterix.mail.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.adapter.MailListAdapter;
import cn.com.belterix.mail.bean.MailInfo;

import com.ioc.view.BaseFragment;
import com.tools.CacheUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 星标邮件列表FRAGMENT
 */
public class MailStarListFragment extends MailListFragment {

    private String CACHE_KEY = "_MAIL_STAR_LIST";

    private CacheUtils cacheUtils = new CacheUtils();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefixes the key, so host id 7 with district false gives "7_false_MAIL_STAR_LIST" and
        // each host and mode keeps its own cached list.
        CACHE_KEY = AppContext.getInstance().getHost().getId() + "_" + baseActivity.isDistrict() + CACHE_KEY;
    }

    @Override
    protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View contentView) {
        super.onCreateView(inflater, contentView);
        titleTv.setText(R.string.mail_star);
    }

    @Override
    protected MailListAdapter getAdapter() {
        // Built once, on first use. The adapter is given the fragment's own datas list, so any
        // change to datas shows after notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new MailListAdapter(baseActivity, "starbox");
            mAdapter.setList(datas);
        }
        return mAdapter;
    }

    @Override
    protected void onMailMarkStarSuccess(boolean isStar, List<MailInfo> selectedMailList) {
        super.onMailMarkStarSuccess(isStar, selectedMailList);
        if (selectedMailList != null && selectedMailList.size() != 0)
            if (isStar) {//去星标
                for (MailInfo mailInfo : selectedMailList) {
                    if (datas.contains(mailInfo))
                        datas.remove(mailInfo);
                }
                getAdapter().notifyDataSetChanged();
            }

    }

    @Override
    protected void showCachedMailList() {
        try {
            // The read result is cast without a check. Any exception is only printed; if it comes
            // after clear(), the list is left empty.
            List<MailInfo> mList = (List<MailInfo>) cacheUtils.readObject(CACHE_KEY);
            datas.clear();
            datas.addAll(mList);
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void cacheMailList(List<MailInfo> list) {
        // A null list is skipped. A list that is not Serializable fails the cast, and the
        // exception is only printed.
        if (list != null)
            try {
                cacheUtils.saveObject((Serializable) list, CACHE_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void toMailDetail(MailInfo info) {
        MailDetailFragment f = new MailDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mailInfo", info);
        // The folder is mapped first, so a mail stored in "star" opens with the flag "starbox".
        bundle.putSerializable("mailTypeFlag", getMailTypeFlag(info.getFolder()));
        f.setArguments(bundle);
        UIhelper.addFragmentToStack(baseActivity, f);
    }

    @Override
    protected ArrayList<MailInfo> getServerDataInBackground() throws HttpException {
        // page is the paging state kept by the superclass.
        return api.getMailStarList(page);
    }

    private String getMailTypeFlag(String folder) {
        String flag = "";
        // Names are trimmed before matching, so " inbox " maps to "inbox". Empty, null or unknown
        // folders give "".
        if (TextUtils.isEmpty(folder))
            return flag;
        else if (folder.trim().equals("inbox")) flag = "inbox";         //收件箱
        else if (folder.trim().equals("sendbox")) flag = "sendbox";     //发件箱
        else if (folder.trim().equals("groupbox")) flag = "groupbox";   //群发箱
        else if (folder.trim().equals("star")) flag = "starbox";        //星标箱
        else if (folder.trim().equals("draftbox")) flag = "draftbox";   //草稿箱 
        else if (folder.trim().equals("garbage")) flag = "garbagebox";  //已删除邮件
        return flag;
    }
}
