/*
 * Reads a picture from a content URI, cuts the largest centred square out of it and shows it; OK
 * scales that square and writes it as JPEG to a path the caller gives. onCreate must build square
 * before save can run, and any failure while loading shows an error and closes the screen instead.
 */
package cn.com.belterix.clover.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture (extra uri) to its centre square, scaled to outputX by outputY, and saves it
 * as JPEG with the given quality to the path in extra output; RESULT_OK when saved.
 */
public class CropperActivity extends BaseActivity {

	/**
	 * The centre square cut in onCreate. The OK listener is only installed after it is set, so
	 * save always has it.
	 */
	private Bitmap square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_cropper);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.s1_crop_title);
		// A missing uri, an unreadable stream or an image that does not decode to a bitmap all end
		// in this catch, which closes the screen before any view is bound.
		try {
			Uri uri = getIntent().getParcelableExtra("uri");
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			int side = Math.min(source.getWidth(), source.getHeight());
			// Offsets split the extra length evenly. For example, a 400 by 300 source gives side
			// 300 and offsets 50 and 0, so the square covers columns 50 to 349 at full height.
			square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		} catch (Exception e) {
			FoxToast.showException(this, R.string.s1_operation_failed, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.cropper_image)).setImageBitmap(square);
		findViewById(R.id.cropper_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Without outputX or outputY the square keeps its own size on that axis.
		int width = getIntent().getIntExtra("outputX", square.getWidth());
		int height = getIntent().getIntExtra("outputY", square.getHeight());
		Bitmap out = Bitmap.createScaledBitmap(square, width, height, true);
		try (OutputStream os = new FileOutputStream(getIntent().getStringExtra("output"))) {
			out.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("quality", 90), os);
			// RESULT_OK is set only when opening the file and compressing throw nothing. After a
			// failure the result stays cancelled, and the screen finishes either way.
			setResult(RESULT_OK);
		} catch (Exception e) {
			FoxToast.showException(this, R.string.s1_operation_failed, Toast.LENGTH_SHORT);
		}
		finish();
	}
}
