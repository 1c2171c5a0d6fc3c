/*
 * Renders HTML into a TextView with inline images. Base64 PNG data URIs are decoded at once; other
 * images get a placeholder sized from the img tag's inline style and filled later by Universal
 * Image Loader. setHtmlText parses through the app's Html class with a new HtmlImageGetter per
 * call and one shared tag handler, whose image flag decides whether links become clickable.
 */
package cn.com.belterix.clover.utils;

import Decoder.BASE64Decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.Html;
import cn.com.belterix.clover.common.HtmlDrawableAware;
import cn.com.belterix.clover.common.HtmlTagHandler;
import cn.com.belterix.clover.common.UrlDrawable;
import cn.com.belterix.clover.widget.FleafTextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HtmlImageUtils {

	private static final String KEY_FORMULA = "data:image/png;base64,";

	/**
	 * Both sizes are read once at class load, so AppContext must be ready before first use and a
	 * later screen width change is not seen.
	 */
	private static final int MAX_IMAGE_SIZE = UIhelper.getScreenWidth();

	private static final int DEFAULT_IMAGE_SIZE = AppContext
			.getInstance().getResources().getDimensionPixelSize(R.dimen.html_image_default_size);

	private static final HtmlTagHandler imageHandler = new HtmlTagHandler();
	
	private static final DisplayImageOptions htmlOptions = new DisplayImageOptions.Builder().cacheInMemory(true)  
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public static void setHtmlText(TextView container, String source) {
		// The handler is static and shared, so its flag is cleared before each parse and calls
		// must not overlap.
		imageHandler.setHasImage(false);
		Spanned span = Html.fromHtml(source, 
				new HtmlImageGetter(container, source), imageHandler);
		if(container instanceof FleafTextView){
			((FleafTextView) container).setMText(span);
		}else {
			container.setText(span);	
		}
		if(imageHandler.isHasImage()){
			container.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	static class HtmlImageGetter implements Html.ImageGetter {
		
		private String content;
		private String imgSrc;
		private TextView container;

		HtmlImageGetter(TextView container, String content) {
			this.content = content;
			this.container = container;
		}

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			imgSrc = source;
			if (source.contains(KEY_FORMULA)) {// Latex公式图
				drawable = getDrawableFromStream(source);
			} else {
				if(imgSrc.contains("resource/view/imgAAsrc")){
					imgSrc=imgSrc.replace("resource/view/imgAAsrc", "resource/view/img_src");
				}
				if(imgSrc.contains("/imgFFsrc")){
					imgSrc=imgSrc.replace("/imgFFsrc", "/fl_file");
				}
				int width = 0;
				int height = 0;
				// Bounds are looked up with the original source, since that is the src text in the
				// HTML; imgSrc may have been rewritten above.
				String bounds = parseHtml(source);
				if(!StringUtils.isEmpty(bounds)){
					String[] array = bounds.split(";");
					width = (int) Float.valueOf(array[0]).floatValue();
					height = (int) Float.valueOf(array[1]).floatValue();
				}
				// Style sizes are scaled by density, but a missing or zero side makes both use the
				// unscaled default. Example: width:100px;height:50px at density 2 gives 200x100.
				if (width == 0 || height == 0) {
					width = DEFAULT_IMAGE_SIZE;
					height = DEFAULT_IMAGE_SIZE;
				} else {
					float density = UIhelper.getDensity();
					width = (int) (width * density);
					height = (int) (height * density);
				}
				int maxSize = MAX_IMAGE_SIZE;
				// A container not yet laid out has width 0, so only the screen width limits the
				// image.
				if(container.getWidth() > 0){
					maxSize = Math.min(maxSize, container.getWidth());
				}
				// Shrinks the longer side to maxSize keeping the ratio: 1200x600 with a 600 limit
				// becomes 600x300; a square image is shrunk to maxSize on both sides.
				if(width >= height && width > maxSize){
					float radio = (float) width / height;
					width = maxSize;
					height = (int) (width / radio);
				} else if(width < height && height > maxSize){
					float radio = (float) height / width;
					height = maxSize;
					width = (int) (height / radio);
				}
				UrlDrawable urlDrawable = new UrlDrawable();
				drawable = urlDrawable;
				urlDrawable.setUrl(imgSrc);
				urlDrawable.setWidth(width);
				urlDrawable.setHeight(height);
				urlDrawable.setBounds(0, 0, width, height);
				loadBitmap(urlDrawable, container);
			}
			return drawable;
		}

		private Drawable getDrawableFromStream(String source) {
			BitmapDrawable bitmapDrawable = null;
			try {
				// Takes everything after the prefix's length as base64, so the prefix must start
				// the string; returns null if reading throws or the bytes are not an image.
				String stringImage = source.substring(KEY_FORMULA.length());
				BASE64Decoder decoder64 = new BASE64Decoder();
				byte[] b = decoder64.decodeBuffer(new ByteArrayInputStream(
						stringImage.getBytes()));
				Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				if (bitmap != null) {
					bitmapDrawable = new BitmapDrawable(bitmap);
				}
			} catch (IOException e1) {
			}
			return bitmapDrawable;
		}

		private void loadBitmap(UrlDrawable drawable, TextView text) {
			ViewAware aware = new HtmlDrawableAware(drawable, text);
			ImageLoader.getInstance().displayImage(drawable.getUrl(), aware, htmlOptions);  
		}

		/**
		 * Returns null when no img src contains source, an empty string when the first match's
		 * style has no width, otherwise width;height with DEFAULT_IMAGE_SIZE for a side not found.
		 * The regexes take the text between width: or height: and the next px, so width: 120px
		 * yields 120.
		 */
		private String parseHtml(String source){
			StringBuilder sb = new StringBuilder();
			Document doc = Jsoup.parse(content);
			Elements elements = doc.select("img[src*="+source+"]");
			if(elements.size()==0)return null;
			String wh = elements.get(0).attr("style");
			if(!StringUtils.isEmpty(wh)&&wh.indexOf("width")>-1){
				Pattern patternWidth = Pattern.compile("(?<=width:)([^;]+?)(?=px)", Pattern.CASE_INSENSITIVE);
				Matcher matcherWidth = patternWidth.matcher(wh);
				if(matcherWidth.find()){
					sb.append(matcherWidth.group().trim());
				}else{
					sb.append(DEFAULT_IMAGE_SIZE);
				}
				sb.append(";");	
				Pattern patternHeight = Pattern.compile("(?<=height:)([^;]+?)(?=px)", Pattern.CASE_INSENSITIVE);
				Matcher matcherHeight = patternHeight.matcher(wh);
				if(matcherHeight.find()){
					sb.append(matcherHeight.group().trim());
				}else{
					sb.append(DEFAULT_IMAGE_SIZE);
				}
			}
			return sb.toString();
		}

	}
}
