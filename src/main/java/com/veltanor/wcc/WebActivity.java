/*
 * Shows, in an M2WebView, the page and title given by the launching intent's "url" and "title"
 * extras. After each page load, the WebViewClient updates the back button icon and the title. It
 * sends pdf, sms:, tel: and mailto: links to other apps instead of loading them. Both the back key
 * and the back button step through the page history before leaving.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.M2WebView;

public class WebActivity extends Activity implements View.OnClickListener {
	M2WebView webview;
	TextView title;
	LinearLayout back;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		getWindow().setWindowAnimations(0);
		webview = (M2WebView) findViewById(R.id.web);
		webview.Setting(this);
		title = (TextView) findViewById(R.id.title);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		Intent intent = getIntent();
		webview.loadUrl(intent.getStringExtra("url"));
		title.setText(intent.getStringExtra("title"));
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Shows btn_back while there is history to return to and btn_menu2 otherwise,
				// matching what onClick does on a tap.
				if (webview.canGoBack()) {
					back.setBackgroundResource(R.drawable.btn_back);
				} else {
					back.setBackgroundResource(R.drawable.btn_menu2);
				}
				// The first matching substring wins, and a URL that matches none keeps the current
				// title.
				if (url.contains("bbs/list.php")) {
					title.setText("Notice");
				} else if (url.contains("information/information.html")) {
					title.setText("Information for Case Supply");
				} else if (url.contains("information/copyright.html")) {
					title.setText("Capyright & Permission");
				} else if (url.contains("information/board.html")) {
					title.setText("Editorial Board");
				} else if (url.contains("information/index.php")) {
					title.setText("Information");
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Tries a PDF viewer first. If none is found, it falls back to a plain VIEW of the
				// URL with no type.
				if (url.endsWith(".pdf")) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setDataAndType(Uri.parse(url), "application/pdf");
					
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Intent i = new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction(Intent.ACTION_VIEW);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
					// Returning true stops the WebView from loading the link itself, and the false
					// at the end lets it load every other URL.
					return true;
				} else if (url.startsWith("sms:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					// With no messaging app the link does nothing.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					return true;
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					// With no mail app the link does nothing.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}

				return false;
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when there is history; otherwise the default handling runs.
		if (webview != null && keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (webview != null && webview.canGoBack()) {
				webview.goBack();
			} else {
				// At the first page, this opens the side menu and finishes instead of only
				// finishing.
				Intent intent = new Intent(this, SideMenuActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();
			}
			break;
		}
	}
}
