/*
 * Makes each img in rendered HTML text clickable, opening the image in the gallery. handleTag
 * finds the ImageSpan for the image, copies its source and the placeholder size, and lays an
 * ImageClickSpan over the same range. The hasImage flag records that at least one image was seen.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
    private boolean hasImage;
    
    public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}
    
    public boolean isHasImage() {
		return hasImage;
	}

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
            XMLReader xmlReader, Attributes attributes) {
        if ("img".equalsIgnoreCase(tag)) {
        	hasImage = true;
        	
            // Takes the last ImageSpan in the text as the one for this tag; the text must already
            // hold at least one, or the indexing throws.
            ImageSpan[] spans = output.getSpans(0, output.length(), ImageSpan.class);
            ImageSpan curSpan = spans[spans.length-1];
            
            int width = 0, height = 0;;
            Drawable drawable = curSpan.getDrawable();
            // Sizes are known only for UrlDrawable placeholders; other drawables leave both at 0.
            if(drawable instanceof UrlDrawable) {
            	width = ((UrlDrawable)drawable).getWidth();
            	height = ((UrlDrawable)drawable).getHeight();
            }
            String curSource = curSpan.getSource();
            
            ImageClickSpan[] clickSpans
                    = output.getSpans(output.getSpanStart(curSpan),
                                      output.getSpanEnd(curSpan),
                                      ImageClickSpan.class);
            // If a click span already covers this image, for example when the tag is handled a
            // second time, no duplicate is added.
            if (clickSpans == null || clickSpans.length == 0) {
                ImageClickSpan clickSpan = new ImageClickSpan(curSource);
                
                clickSpan.setWidth(width);
                clickSpan.setHeight(height);
                
                output.setSpan(clickSpan,
                        output.getSpanStart(curSpan), output.getSpanEnd(curSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
        }
    }

    /**
     * Keeps the image source and size so a click can open the image in the gallery.
     */
    private class ImageClickSpan extends ClickableSpan {
    	private int width;
        private int height;
        private String source;
        
        public void setWidth(int width) {
			this.width = width;
		}
        
        public void setHeight(int height) {
			this.height = height;
		}
        
        private ImageClickSpan(String source) {
            this.source = source;
        }

        @Override
        public void onClick(View widget) {
        	Context context = widget.getContext();
        	// The source is rewritten in place before opening, e.g. a path with /imgFFsrc becomes
        	// /fl_file; the field keeps the rewritten value, so later clicks see the rewritten
        	// URL.
        	if (-1 != source.indexOf("resource/view/imgAAsrc")) {
        		source = source.replace("resource/view/imgAAsrc", "resource/view/img_src");
        	}
        	if(-1 != source.indexOf("/imgFFsrc")) {
        		source = source.replace("/imgFFsrc", "/fl_file");
        	}
        	// Only an Activity context opens the gallery; otherwise the click does nothing.
        	if (context instanceof Activity) {
				GalleryParam param = new GalleryParam();
				param.setWidth(width);
				param.setHeight(height);
				param.setThumbUrl(source);
				param.setTransparent(true);
				UIhelper.showPicInGallery(context
						, GalleryType.testImages.getType(), 0, param);
			}
        }
        
        @Override
		public void updateDrawState(TextPaint ds) {
			// Defers to ClickableSpan's default styling.
			super.updateDrawState(ds);
		}
    }
}
