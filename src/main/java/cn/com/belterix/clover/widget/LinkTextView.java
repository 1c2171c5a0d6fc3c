/*
 * Text view that renders message text with HTML line breaks and optional emoticon images, then
 * rewrites its links into custom clickable spans. setLinkText builds the spanned text and calls
 * parseLinkText, which keeps only mailto:, tel: and FleafLinkify.isNormalUrl links as MyURLSpan
 * and turns the rest into plain text. A click goes first to the optional OnLinkClickListener. If
 * the listener does not consume it, the view opens the web page, the email sender or the dial
 * dialog.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.EmotionTagHelper;
import cn.com.belterix.clover.common.FleafLinkify;
import cn.com.belterix.clover.common.LinkHelper;

import com.tools.ImageSpanUtils;
import com.utils.StringUtils;

public class LinkTextView extends TextView {

    private OnLinkClickListener mLinkClickListener;

    public LinkTextView(Context context) {
        super(context);
    }
    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkText(ImageSpanUtils imageSpan, String linktxt) {
        if (StringUtils.isEmpty(linktxt)) {
            this.setText("");
        } else {
            Spanned charSequence;
            // Raw newlines are turned into <br/> because HTML parsing would otherwise collapse
            // them into spaces.
            linktxt = linktxt.replaceAll("\n", "<br/>");

            // With an ImageSpanUtils, emoticon tags are rewritten and the image span builder
            // parses the text; without one, plain Html.fromHtml is used.
            if (imageSpan != null) {
                linktxt = EmotionTagHelper.replaceEmotionTag(linktxt);
                charSequence = imageSpan.getImageSpan(linktxt);
                this.setText(charSequence);
            } else {
                charSequence = Html.fromHtml(linktxt);
                this.setText(charSequence);
            }
            parseLinkText();
        }
    }

    @SuppressWarnings("resource")
    public void parseLinkText() {
        CharSequence text = getText();
        // Nothing happens unless the current text is Spannable, and text with no URLSpan is left
        // unchanged.
        if (text instanceof Spannable) {

            int end = text.length();
            Spannable sp = (Spannable) getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            if (urls.length == 0) {
                return;
            } else {
                // The copy holds the same characters as sp, so the start and end offsets read from
                // sp are valid in style.
                SpannableString style = new SpannableString(text);
                for (URLSpan url : urls) {
                    // Every URLSpan is removed; only those passing the check are put back as
                    // MyURLSpan over the same range, so other links show as plain text.
                    style.removeSpan(url);
                    if (url.getURL().startsWith("mailto:") || url.getURL().startsWith("tel:") || FleafLinkify.isNormalUrl(url.getURL())) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                this.setText("");
                this.append(style);
                // LinkMovementMethod passes touches on to ClickableSpan.onClick; without it the
                // spans would not react to clicks.
                this.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public class MyURLSpan extends ClickableSpan {

        private String mUrl;

        public MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            // Draws links in link_text_color with no underline.
            ds.setColor(getResources().getColor(R.color.link_text_color));
        }

        @Override
        public void onClick(View widget) {
            // A listener returning true consumes the click; otherwise the URL is handled by
            // scheme, with web URLs checked first through StringUtils.isUrl.
            if (mLinkClickListener == null || !mLinkClickListener.onLinkClick(mUrl)) {
                if (StringUtils.isUrl(mUrl)) {
                    UIhelper.loadDateWithUrl(getContext(), mUrl, mUrl);
                } else if (mUrl.startsWith("mailto:")) {
                    LinkHelper linkHelper = new LinkHelper(getContext());
                    linkHelper.sendEmail(mUrl);
                } else if (mUrl.startsWith("tel:")) {
                    LinkHelper linkHelper = new LinkHelper(getContext());
                    linkHelper.showTelDialog(mUrl);
                }
            }
        }
    }

    public void setLinkClickListener(OnLinkClickListener linkClickListener) {
        this.mLinkClickListener = linkClickListener;
    }

    /**
     * Returning true stops the view's own handling of the clicked URL.
     */
    public interface OnLinkClickListener {
        public boolean onLinkClick(String url);
    }

    /**
     * Clickable span that does nothing when clicked and draws its text in a fixed dark green
     * without underline.
     */
    public class NoLinkSpan extends ClickableSpan {

        private String text;

        public NoLinkSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.rgb(0, 0x60, 0x30));
            ds.setUnderlineText(false);
        }
    }
}
