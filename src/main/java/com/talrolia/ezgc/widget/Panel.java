package com.talrolia.ezgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talrolia.ezgc.R;

/**
 * Sliding panel of the home screen: a tap on its handle (child with id panelHandle) shows or
 * hides its content (child with id panelContent) and tells the OnPanelListener.
 */
public class Panel extends LinearLayout {

	private View mHandle;
	private View mContent;
	private OnPanelListener mPanelListener;
	private Context mContext;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.panelHandle);
		mContent = findViewById(R.id.panelContent);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = mContent.getVisibility() != View.VISIBLE;
				mContent.setVisibility(open ? View.VISIBLE : View.GONE);
				if (mPanelListener != null) {
					if (open) {
						mPanelListener.onPanelOpened(Panel.this);
					} else {
						mPanelListener.onPanelClosed(Panel.this);
					}
				}
			}
		});
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		mPanelListener = onPanelListener;
	}

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}
}
