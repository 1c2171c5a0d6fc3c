/*
 * Loads the classrooms of the host held by AppContext from TagServiceImpl and wraps each one as a
 * TagItem around a Tag carrying the classroom id and a title. This task never returns null: a
 * failure or an empty classroom list gives an empty list.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.tweet.TagServiceImpl;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.tweet.entity.Tag;

import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取教师班级集合
 */
public class GetClassOfTeacherTask extends BaseTask<Void,List<TagItem>> {
    public GetClassOfTeacherTask(Context mContext) {
        super(mContext);
    }

    @Override
    protected List<TagItem> doInBackground(Void... params) {
        TagService service=new TagServiceImpl();
        List<TagItem> data = new ArrayList<TagItem>();
        try {
        	 // Items are collected in a separate list and copied into data only after the loop
        	 // ends. An exception partway through therefore leaves data empty rather than partly
        	 // filled.
        	 List<TagItem> tmp =new ArrayList<TagItem>();
             List<CCTagDTO> classroomOfTeacher = service.loadClassroomsOfTeacher(AppContext.getInstance().getHost().getId(), mContext);
             if(!CollectionUtils.isEmpty(classroomOfTeacher)){
                 for(CCTagDTO cc:classroomOfTeacher){
                     Tag tag = new Tag();
                     tag.setId(cc.getId());
                     // The title is the level followed directly by the name, with no separator.
                     tag.setTitle(cc.getLevel() + cc.getName());
                     tmp.add(new TagItem(tag, false));
                 }
                 data.addAll(tmp);
             }
        } catch (Exception e) {
        	// Any exception, including one from a null host, is wrapped as an
        	// AlbumConnectException that carries only the message, and is then published.
        	publishProgress(new AlbumConnectException(e.getMessage()));
        }
        return data;
    }

}
