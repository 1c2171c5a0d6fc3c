/*
 * Reply whose cover field is a list of FoxBitmap items, added to the MsgResult fields.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;
import com.media.FoxBitmap;

import java.util.List;

public class EditActivityBean extends MsgResult {
	private List<FoxBitmap> cover;

	public List<FoxBitmap> getCover() {
		return cover;
	}
}
