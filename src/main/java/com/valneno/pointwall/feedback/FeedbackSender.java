/*
 * Sends one user feedback entry to a remote endpoint and reports the outcome both as a return
 * value and through Handler messages. The three text fields each pass through CryptoUtils.encode
 * with a fixed key, are form-encoded as UTF-8 and are posted to a URL carrying SdkCore's common
 * parameters. The call blocks on the network, so it belongs on a worker thread, as Android rejects
 * network access on the main thread.
 */
package com.valneno.pointwall.feedback;

import android.os.Handler;
import android.os.Message;

import com.ads.tracking.CryptoUtils;
import com.download.task.SdkCore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class FeedbackSender {
	public static boolean submitFeedback(final String feedbackType, final String feedbackContent, final String feedbackContact, final Handler handler) {
	    boolean isSuccess = false;
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		String url = "http://feedback.adhost.example/index.php/androidwall/feedback/feedback?" + SdkCore.buildCommonParams();
		HttpPost request = new HttpPost(url);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("feedback_type", CryptoUtils.encode(feedbackType, "YOUR_FEEDBACK_KEY")));
		params.add(new BasicNameValuePair("feedback_content", CryptoUtils.encode(feedbackContent, "YOUR_FEEDBACK_KEY")));
		params.add(new BasicNameValuePair("feedback_contact", CryptoUtils.encode(feedbackContact, "YOUR_FEEDBACK_KEY")));
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			request.setEntity(entity);
			
			HttpResponse resp = defaultHttpClient.execute(request);
			// Any status other than 200 skips the body entirely, and the method returns false.
			if (resp.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = resp.getEntity();
				InputStream inputStream = httpEntity.getContent();
				byte[] buffer = new byte[1024];
				int read = 0;
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				try {
					while ((read = inputStream.read(buffer)) != -1)
						byteStream.write(buffer, 0, read);
					String jsonString = new String(byteStream.toByteArray());
					// A missing state key throws JSONException, caught below, so the result stays
					// false; only the exact string success counts.
					if ("success".equals(new JSONObject(jsonString).getString("state"))) {
						// On success, what 12 is queued before what 9, so the handler receives
						// them in that order.
						Message message = handler.obtainMessage();
						message.what = 12;
						handler.sendMessage(message);
						Message message2 = handler.obtainMessage();
						message2.what = 9;
						handler.sendMessage(message2);
						isSuccess = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success and after any caught exception, so the client's connections are
		// released in both cases.
		defaultHttpClient.getConnectionManager().shutdown();
		return isSuccess;
	}
}
