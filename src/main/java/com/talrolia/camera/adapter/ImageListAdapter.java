/*
 * Shows the captured images as list rows. For each row, getView reads the bean's URI through the
 * content resolver, decodes the bytes with ImageUtil.makeBitmap, rotates the result 90 degrees and
 * shows it with the delete button visible. A null bean or URI gets the default picture and a
 * hidden delete button. A delete tap only reports the row's position to the listener given at
 * construction; the adapter never changes the list it holds.
 */
package com.talrolia.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrolia.camera.model.ImageBean;
import com.talrolia.camera.util.ImageUtil;
import com.talrolia.camera.util.Util;
import com.talrolia.camera.view.RotateImageView;
import com.talrolia.ezgc.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 显示当前拍摄的图像列表
 * */
public class ImageListAdapter extends BaseAdapter {
	private Context context;
	private List<ImageBean> data;
	private OnClickDeleteListener listener;
	
	public ImageListAdapter(Context context, List<ImageBean> data, OnClickDeleteListener listener) {
		this.context = context;
		// The caller's list is kept by reference, so changes the caller makes appear once the view
		// refreshes.
		this.data = data;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift when earlier items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated once and bound again on every call, so a recycled row shows its new
		// position's image and its delete button deletes that position.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.camera_list_item,
					null);
		}
		RotateImageView showimage = (RotateImageView) convertView
				.findViewById(R.id.image_show);
		ImageView deleteImage = (ImageView) convertView
				.findViewById(R.id.delete_image);
		ImageBean imageBean = data.get(position);
		if (imageBean != null && imageBean.getUri() != null) {
			InputStream inStream = null;
			Bitmap bitmapTemp = null;
			try {
				inStream = context.getContentResolver().openInputStream(imageBean.getUri());
				byte[] data = ImageUtil.getBytes(inStream);
				// The stream is closed as soon as the bytes are read; the closeSilently in finally
				// also covers the case where getBytes throws first.
				inStream.close();
				bitmapTemp = ImageUtil.makeBitmap(data, 20 * 1024);
				Bitmap bitmap = ImageUtil.rotateAndMirror(bitmapTemp, 90, false);
				showimage.setImageBitmap(bitmap);
				deleteImage.setVisibility(View.VISIBLE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The bitmap from makeBitmap is recycled once the rotated one is set, whether or
				// not later steps succeeded; it stays null if reading failed first.
				if(bitmapTemp != null){						
					bitmapTemp.recycle();
				}
				Util.closeSilently(inStream);
			}
		} else {
			showimage.setImageResource(R.drawable.camera_img_default);
			deleteImage.setVisibility(View.GONE);
		}
		// A null listener makes the tap do nothing.
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickDelete(position);
				}
			}
		});
		return convertView;
	}
	
    public interface OnClickDeleteListener {
        void onClickDelete(int position);
        void onClickLookAtOrTake(ImageBean bean);
    }
}
