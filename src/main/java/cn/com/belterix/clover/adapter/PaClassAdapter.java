/*
 * Renders class-feed entries (TweetItem) as list rows and routes row taps by tweet type to the
 * matching screen. isEnabled decides which rows react to taps. getView fills the title, text,
 * date, activity card and picture or emotion gallery according to the item's type. doClick builds
 * the intent or fragment for that type. Images load through the shared BitmapManager, with URLs
 * built from httpUtils' host. The inherited mContext must be a Main activity for class-score taps,
 * since that branch casts it.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.TweetType;
import cn.com.belterix.clover.manager.dto.ExamDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.ActivityCommentsActivity;
import cn.com.belterix.clover.view.ExamQuestionView;
import cn.com.belterix.clover.view.HomeWorkContentActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.WeikeContainFragment;
import cn.com.belterix.clover.view.fragment.ScoreResultFragment;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.model.ClassActivity;

import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.GoogleGallery;

import java.util.Random;

public class PaClassAdapter extends ArrayListAdapter<TweetItem>{

    /**
     * The fixed seed makes the sequence of decorative icon picks the same each time an adapter is
     * created; which row gets which icon still depends on binding order.
     */
    private Random random = new Random(47);
    private HttpUtils httpUtils;
    private ImageSpanUtils isUtils;
    /**
     * httpUtils is kept only to supply the host for thumbnail URLs.
     */
    public PaClassAdapter(Activity context,HttpUtils httpUtils) {
        super(context);
        this.httpUtils = httpUtils;
        isUtils = new ImageSpanUtils();
    }
    
    @Override
    public int getCount() {
        return super.getCount();
    }
    
    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }
    
    /**
     * Position 0 is always tappable. Other rows are disabled for PERFORMANCE and BEHAVIOR types,
     * and otherwise defer to the superclass.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean enabled = position == 0;
        if(!enabled){
            TweetItem item = (TweetItem) getItem(position);
            enabled = !TweetType.PERFORMANCE.getType().equals(item.getType()) && !TweetType.BEHAVIOR.getType().equals(item.getType()) && super.isEnabled(position);
        }
        return enabled;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pa_course, null);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            holder.date = (TextView)convertView.findViewById(R.id.date);
            holder.gg = (GoogleGallery)convertView.findViewById(R.id.item_tweet_pictures);
            holder.icon = (ImageView)convertView.findViewById(R.id.image);
            holder.panel = convertView.findViewById(R.id.panel);
            holder.llActivity = (LinearLayout) convertView.findViewById(R.id.item_tweet_activity);
            holder.ivActivity = (ImageView) convertView.findViewById(R.id.iv_activity);
            holder.tvActivityTitle = (TextView) convertView.findViewById(R.id.tv_activity_title);
            holder.tvActivityContent = (TextView) convertView.findViewById(R.id.tv_activity_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }


        //活动
        holder.llActivity.setVisibility(View.GONE);
        final TweetItem item = (TweetItem)getItem(position);
        // Title choice by type. Essay and share use a formatted "share" title with the owner name.
        // Attend and join activity fill the card and build a title from owner and activity title.
        // Every other type shows its raw title through ImageSpanUtils.
        if(TweetType.ESSAY.getType().equals(item.getType()) || TweetType.SHARE.getType().equals(item.getType())){
            String nickname = mContext.getString(R.string.situations_share_title,item.getOwenerName());
            holder.title.setText(nickname);
        } else if(TweetType.ATTEND_ACTIVITY.getType().equals(item.getType()) || TweetType.JOIN_ACTIVITY.getType().equals(item.getType())) {
            // Only the first picture is used for the card, so a non-null list must hold at least
            // one picture.
            if (item.getPictures() != null) {
                setCacheImage(holder.ivActivity, item.getPictures().get(0), true);
            } else {
                holder.ivActivity.setImageResource(R.drawable.activity_no_picture_thumb);
            }
            holder.tvActivityTitle.setText((item).getTitle());
            holder.tvActivityContent.setText((item).getWords());
            holder.llActivity.setVisibility(View.VISIBLE);
            String content;
            if(TweetType.ATTEND_ACTIVITY.getType().equals(item.getType())){
                content = mContext.getString(R.string.view_tweet_attend_activity_title, item.getOwenerName(), item.getTitle());
            } else {
                content = mContext.getString(R.string.view_tweet_join_activity_title, item.getOwenerName(), item.getTitle());
            }
            isUtils.setImgTextView(holder.title, content);
        }else{
            isUtils.setImgTextView(holder.title, item.getTitle());
        }
        
        // createDate must be non-null for every item, since it is dereferenced unconditionally.
        holder.date.setText(DateUtils.getDateToStr(item.getCreateDate().getTime()));
        
        // The text line is hidden when empty, and also for activity types, whose words already
        // appear in the card.
        if(TextUtils.isEmpty(item.getWords()) || TweetType.ATTEND_ACTIVITY.getType().equals(item.getType()) || TweetType.JOIN_ACTIVITY.getType().equals(item.getType())){
            holder.content.setVisibility(View.GONE);
        }else{
            holder.content.setVisibility(View.VISIBLE);
            isUtils.setImgTextView(holder.content, item.getWords());
        }
        if(TweetType.ATTEND_ACTIVITY.getType().equals(item.getType()) || TweetType.JOIN_ACTIVITY.getType().equals(item.getType())){
            holder.gg.setVisibility(View.GONE);
        }else{
            // With no pictures the gallery stays hidden unless emotionId lies in 51..59. That
            // range maps to EMOTIONS_NORMAL indices 0..8; for example, 53 gives index 2, shown in
            // the first child only with its click cleared.
            if(CollectionUtils.isEmpty(item.getPictures())){
                holder.gg.setVisibility(View.GONE);
                if(item.getEmotionId() >= 51 && item.getEmotionId() <= 59){
                    holder.gg.setVisibility(View.VISIBLE);
                    for(int i = 0; i < holder.gg.getChildCount(); i++){
                        ImageView image = (ImageView) holder.gg.getChildAt(i);
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if(i == 0){
                            image.setVisibility(View.VISIBLE);
                            image.setImageResource(EmotionUtils.EMOTIONS_NORMAL[item.getEmotionId()-51]);
                            image.setOnClickListener(null);
                        }else{
                            image.setVisibility(View.GONE);
                        }
                    }
                }
            }else{
                holder.gg.setVisibility(View.VISIBLE);
                for(int i = 0; i < holder.gg.getChildCount(); i++){
                    ImageView image = (ImageView) holder.gg.getChildAt(i);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A single picture goes in the first child only. VIEW_MICRO items show the
                    // fixed ic_micro image instead of loading that picture.
                    if(item.getPictures().size() == 1){
                        if(i == 0){
                            image.setVisibility(View.VISIBLE);
                            if(TweetType.VIEW_MICRO.getType().equals(item.getType())){
                                image.setImageResource(R.drawable.ic_micro);
                            } else {
                                setCacheImage(image, item.getPictures().get(0), false);
                            }
                        }else{
                            image.setVisibility(View.GONE);
                        }
                    }else{
                        // Several pictures fill children in order and hide the rest. For example,
                        // 3 pictures show children 0-2, and any picture beyond the child count is
                        // not shown.
                        if(i < item.getPictures().size()){
                            image.setVisibility(View.VISIBLE);
                            setCacheImage(image, item.getPictures().get(i), true);
                        }else{
                            image.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        
        // Picks one of the first five entries of CRILE_RESIDS (index 0..4) on each bind.
        holder.icon.setImageResource(Constants.CRILE_RESIDS[random.nextInt(5)]);
        
        // The click handler is attached only for enabled rows and cleared otherwise, so a recycled
        // row cannot keep another item's handler.
        if(isEnabled(position)){
            holder.panel.setEnabled(true);
            holder.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClick(item);
                }
            });
        }else{
            holder.panel.setEnabled(false);
            holder.panel.setOnClickListener(null);
        }
        return convertView;
    }
    
    /**
     * Dispatches on the item's type string; types not matched below do nothing.
     */
    private void doClick(TweetItem item){
        if(TweetType.ESSAY.getType().equals(item.getType())
                || TweetType.CLASS_ALBUM.getType().equals(item.getType())
                || TweetType.SHARE.getType().equals(item.getType())){
            UIUtils.toTweetDetailView(-1, item, ViewType.CLASS_PICTURE, mContext);
        }else if(TweetType.ATTEND_ACTIVITY.getType().equals(item.getType()) || TweetType.JOIN_ACTIVITY.getType().equals(item.getType())){
            // Activity taps open the comments screen only when the item carries its activity bean.
            ClassActivity classActivity = item.getActivityBean();
            if (null != classActivity) {
                Intent intent = new Intent(mContext, ActivityCommentsActivity.class);
                intent.putExtra("activity_bean", classActivity.toActivityListItemBean());
                mContext.startActivity(intent);
            }
        } else if (TweetType.FINISH_HOMEWORK.getType().equals(item.getType())) {
            Intent intent = new Intent();
            intent.setClass(mContext, HomeWorkContentActivity.class);
            Bundle b = new Bundle();
            b.putString("HomeWorkId", item.getTypeId());
            intent.putExtras(b);
            mContext.startActivity(intent);
        } else if(TweetType.CLASS_SCORE.getType().equals(item.getType())){
            // Reads classId from extras and pushes a score fragment onto the Main activity's
            // stack.
            String classId = item.getExtras().get("classId");
            Main activity = (Main) mContext;
            activity.addFragmentToStack(ScoreResultFragment.newInstance(classId,item.getTypeId(),null));
        }
         else if(TweetType.VIEW_MICRO.getType().equals(item.getType())){
            // A missing or empty needPay counts as false; otherwise Boolean.parseBoolean yields
            // true only for "true", ignoring case.
            String needPayStr = item.getExtras().get("needPay");
            boolean needPay = false;
            if (!StringUtils.isEmpty(needPayStr)) {
                needPay = Boolean.parseBoolean(needPayStr);
            }

            // 弹窗 收费资源
            if(needPay){
                UIhelper.showNeedPayDialog(mContext);
            }
            else {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                String seconds = item.getExtras().get("seconds");
                // A null or literal "null" seconds value becomes 0; any other value must be a
                // parseable integer or parseInt throws.
                if (seconds != null && !"null".equals(seconds)) {
                    b.putInt("seconds", Integer.parseInt(seconds));
                } else {
                    b.putInt("seconds", 0);
                }
                b.putInt("PubWeiKe", 3);
                b.putString("MicroId", item.getTypeId());
                b.putString("moduleType", "course_video");
                intent.setClass(mContext, WeikeContainFragment.class);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        }
         else if (TweetType.SUBMIT_EXAM.getType().equals(item.getType())) {
             Intent intent = new Intent(mContext,ExamQuestionView.class);
             ExamDTO exam = new ExamDTO();
             String title = item.getTitle();
             // Extracts the exam name from the title. For 'X“Quiz”正确率80%', temp points at the
             // closing quote, the prefix is 'X“Quiz', and the text after the last opening quote is
             // 'Quiz'. Without an opening quote, lastIndexOf gives -1 + 1 = 0 and the whole prefix
             // is used. When the marker is absent, a string resource is used instead. typeId must
             // parse as a long.
             int temp = title.indexOf("”正确率");
             exam.setId(Long.parseLong(item.getTypeId()));
             if(temp != -1){
                 title = title.substring(0,temp);
                 int index = title.lastIndexOf("“")+1;
                 exam.setExamName(title.substring(index));
             }else{
                 exam.setExamName(mContext.getString(R.string.titile_exam_header));
             }
             intent.putExtra("ExamDTO", exam);
             mContext.startActivity(intent);
         }
    }

    /**
     * Always loads the thumbnail URL built from the host and the FoxBitmap, through the
     * application-wide BitmapManager.
     */
    private  void setCacheImage(ImageView imageView, FoxBitmap fb, boolean isThumb) {
        BitmapManager bitmapManager = AppContext.getInstance().getBitmapManager();
        bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(),fb),imageView);
    }
    
    /**
     * Caches row child views in the row's tag so each bind skips findViewById.
     */
    static class ViewHolder{
        TextView title;
        TextView content;
        TextView date;
        GoogleGallery gg;
        ImageView icon;
        View panel;

        LinearLayout llActivity;
        ImageView ivActivity;
        TextView tvActivityTitle;
        TextView tvActivityContent;
    }

}
