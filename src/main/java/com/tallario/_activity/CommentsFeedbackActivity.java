/*
 * Collects a user's feedback text and submits it when the action bar's right button is tapped.
 * submitFeedback rejects a second tap while a request is in flight and rejects blank text.
 * Otherwise it builds a device description, posts it with the content and device id, and shows a
 * progress dialog. The response handlers clear the in-flight flag and the dialog only while the
 * activity is not finishing. A parsed FeedBackBean with errcode 0 shows a success toast and closes
 * the screen, and every other result shows a failure toast, passing the server's errmsg together
 * with a default string.
 */
package com.tallario._activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.FeedBackBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;

import cz.msebera.android.httpclient.Header;

public class CommentsFeedbackActivity extends BaseActionBarActivity {
	public static final int REQUEST_CODE = 2213;
	private final String logTag = "CommentsFeedbackActivity";
	/**
	 * Set to true when a request starts and reset only by a response handler on a non-finishing
	 * activity; meanwhile taps just show the "submitting" toast.
	 */
	boolean submitting = false;
	private EditText feedbackInput;

	@Override
	int getLayoutId() {
		return R.layout.activity_comments_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleText(R.string.activity_setting_comments_feedback);
		setRightText(R.string.str_submit);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);

		feedbackInput = (EditText) findViewById(R.id.et_activity_comments_feedback_submit);
		feedbackInput.setFocusableInTouchMode(true);
		// The input takes focus as soon as the screen is built, ready for typing.
		feedbackInput.requestFocus();
	}

	/**
	 * A right action bar click submits. No tag is checked.
	 */
	@Override
	protected void onActionbarRightClick(View v) {
		super.onActionbarRightClick(v);
		submitFeedback();
	}

	private void submitFeedback() {

		if (submitting) {
			showToast(R.string.str_submiting);

		} else {
			String content = feedbackInput.getText().toString();

			if (isBlank(content)) {
				showToast(R.string.str_feedback_null);

			} else {
				// The flag is set before the request is sent, so a tap arriving before the
				// response is rejected.
				submitting = true;
				hideKeyboard(feedbackInput);

				// Request server
				RequestParams params = new RequestParams();
				// If getPackageInfo throws, devid stays at this constant version name with no
				// device details appended.
				String devid = AppConstants.versionName;
				try {
					// devid is built on every submit as version, model, SDK, release and
					// device id, joined by commas, for example "1.2,Pixel,23,6.0,<id>". If
					// getPackageInfo throws, the previous value is kept.
					devid = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;

					devid += ("," + Build.MODEL + ","
							+ Build.VERSION.SDK + "," + Build.VERSION.RELEASE
							+ ","+ DeviceIdProvider
							.getDeviceId(getApplicationContext()));

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				params.put("devid", devid);
				params.put("content", content);
				// The device id is sent a second time on its own, besides being the last field of
				// devid.
				params.put("deviceid", DeviceIdProvider.getDeviceId(this));
				// The dialog stays up until closeProgressDialog runs in one of the handlers.
				showProgressDialog(R.string.str_submiting);
                String url = "https://app.newsportal.example?m=Feedback&a=receive";
				NanduClient.post(url, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								Logger2.logInfo(logTag, "onFailure:"
										+ error.getMessage());
								// When the activity is finishing, neither the dialog nor the flag
								// is reset.
								if (!isFinishing()) {
									closeProgressDialog();
									submitting = false;
								}
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								if (!isFinishing()) {
									Logger2.logInfo(logTag, "onSuccess:");
									submitting = false;
									closeProgressDialog();
									try {
										// If decoding or parsing throws, the exception is only
										// printed and no toast is shown; the flag and the dialog
										// are already cleared by then.
										String responseStr = new String(responseBody , "utf-8");

										FeedBackBean response = FeedBackBean
												.getBean(responseStr);
										// A null bean means the body did not parse, and it is
										// reported as a failure.
										if (response == null) {
											showToast(R.string.str_comments_feedback_failed);

										} else {

											if (response.errcode != 0) {
												showToastWithDefault(
														response.errmsg,
														R.string.str_comments_feedback_failed);

											} else {
												showToastWithDefault(
														response.errmsg,
														R.string.str_comments_feedback_success);
												// Only a success closes the screen, so after a
												// failure the typed text stays for another try.
												CommentsFeedbackActivity.this
														.finish();
											}
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
		}
	}
}
