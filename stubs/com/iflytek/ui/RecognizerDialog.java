/*
 * Stand-in for the iFlytek speech SDK (com.iflytek), not the real SDK: no recognition service;
 * the dialog takes the text typed into it as what was said. Only the members this project calls.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * A dialog with a text field: OK hands its text to the listener as the result, Cancel (or back)
 * ends with a SpeechError.
 */
public class RecognizerDialog extends Dialog {

	private RecognizerDialogListener listener;
	private boolean answered;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("Speech");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(context);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		layout.addView(input);
		layout.addView(ok);
		layout.addView(cancel);
		setContentView(layout);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				answered = true;
				if (listener != null) {
					ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
					results.add(new RecognizerResult(input.getText().toString()));
					listener.onResults(results, true);
					listener.onEnd(null);
				}
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (!answered && listener != null) {
					listener.onEnd(new SpeechError("cancelled"));
				}
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String area, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	public void show() {
		answered = false;
		super.show();
	}
}
