/*
 * Signs the user in to an outside service inside a WebView and finishes once the login completes.
 * onCreate picks the service from the ARG_TYPE extra, loads its login URL and intercepts every
 * navigation. A URL on the redirect domain is parsed for a code, and any other URL opens in an
 * external viewer. With a code, the api task fragment logs in with the service, and LoginListener,
 * registered in onResume, receives the resulting event, sets RESULT_OK and finishes.
 * LinkedinService keeps the state and code between the redirect and login(), which exchanges the
 * code for a token and fetches the profile.
 */
package com.valreren.app.activity.otherservices;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OtherServiceActivity extends ValrerenActionBarActivity {

	private WebView webView;
	private String type;
	private OtherService otherService;
	public static final String ARG_TYPE = "com.valreren.app.activity.otherservices.OtherServiceActivity.ARG_TYPE";
	public static final String TYPE_LINKEDIN = "linkedin";
	private LoginListener listener = new LoginListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_service);
		// The intent must carry ARG_TYPE, because getObjectService calls equals on this value.
		type = getIntent().getExtras().getString(ARG_TYPE);
		webView = (WebView) findViewById(R.id.webView);
		otherService = getObjectService(type);
		// For an unknown type no client is set and no page is loaded.
		if (otherService != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Only the host is compared with the configured redirect URI; the path is
					// ignored.
					if (otherService.isValidRedirectUrl(url)) {
						String code = otherService.parseRequestToken(url);
						// A null code means the state did not match or the redirect had no code
						// parameter, so the activity closes without setting a result.
						if (code == null) {
							finish();
						} else {
							apiTaskFragment.loginOtherService(otherService);
						}
					} else {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}
					// Returning true for every URL keeps the WebView itself from navigating
					// anywhere after the login page.
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				};
			});
			webView.loadUrl(otherService.getLoginUrl());
		}
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener must be registered before the login event is posted, or the activity would
		// not finish on success.
		register(listener);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private OtherService getObjectService(String type) {
		// The match is case-sensitive, and only "linkedin" yields a service.
		if (type.equals(TYPE_LINKEDIN)) {
			return new LinkedinService();
		}
		return null;
	}

	@Override
	protected void processTaskFinishError(Integer action, Object result, ApiException e) {
		// Only errors flagged for the user raise an alert, and the activity stays open either way.
		if (e.mustAlertUser()) {
			UITools.alertUser(this, e.getMessage(), true, null, null);
		}
	}

	private class LoginListener {
		@Subscribe
		public void onLoginOtherService(LoginOtherServiceEvent loginOtherServiceEvent) {
			loginOtherServiceEvent.getOtherService();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Callers use getLoginUrl first, then isValidRedirectUrl and parseRequestToken on each
	 * redirect, and login() last; login() builds its requests from getAccessTokenUrl and
	 * getUserInfoUrl.
	 */
	public interface OtherService {
		String getLoginUrl();

		String parseRequestToken(String url);

		String getAccessTokenUrl();

		String getUserInfoUrl(String accessToken);

		String login() throws IOException;

		boolean isValidRedirectUrl(String url);

		String getType();
		
		String getLoginError();
	}

	private class LinkedinService implements OtherService {
		/**
		 * Set by parseRequestToken and read by getAccessTokenUrl, so login() only works after a
		 * successful parse.
		 */
		private String code;
		/**
		 * Read from the outer activity's config when the service object is created.
		 */
		private String redirectUri = valrerenContext.getConfigString("com.valreren.app.LINKEDIN_URL_REDIRECT");
		private String clientId = valrerenContext.getConfigString("com.valreren.app.LINKEDIN_CLIENT_ID");
		private String clientSecret = valrerenContext.getConfigString("com.valreren.app.LINKEDIN_CLIENT_SECRET");
		/**
		 * 130 random bits written in base 32, which is at most 26 characters because each digit
		 * carries 5 bits.
		 */
		private final String state = new BigInteger(130, new SecureRandom()).toString(32);
		private String finalResponse;

		@Override
		public String getLoginUrl() {
			// The state appended here is compared again in parseRequestToken against the
			// redirect's state parameter.
			return "https://www.linkedin.com/uas/oauth2/authorization" + "?response_type=code" + "&client_id="
					+ clientId + "&redirect_uri=" + redirectUri + "&" + "state=" + state + "&scope=r_basicprofile";
		}

		@Override
		public String parseRequestToken(String url) {
			Uri uri = Uri.parse(url);
			// A missing or different state also clears any earlier code, so login() cannot reuse a
			// stale one.
			if (!state.equals(uri.getQueryParameter("state"))) {
				code = null;
				return null;
			}
			code = uri.getQueryParameter("code");
			if (code != null) {
				return code;
			}
			return null;
		}

		@Override
		public String getAccessTokenUrl() {
			String url = "https://www.linkedin.com/uas/oauth2/accessToken";
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("grant_type", "authorization_code"));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("redirect_uri", redirectUri));
			params.add(new BasicNameValuePair("client_id", clientId));
			params.add(new BasicNameValuePair("client_secret", clientSecret));
			// Parameters are URL-encoded as UTF-8 and joined with "&", for example
			// "grant_type=authorization_code&code=…", then sent in the query string of the POST.
			String paramString = URLEncodedUtils.format(params, "utf-8");
			url += "?" + paramString;
			return url;
		}

		@Override
		public String login() throws IOException {
			Gson gson = new Gson();
			HttpPost httpPost = new HttpPost(getAccessTokenUrl());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			// The body is read completely before shutdown, because shutting down the connection
			// manager releases the connection.
			String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
			httpClient.getConnectionManager().shutdown();
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = gson.fromJson(responseString, Map.class);
			String accessToken = (String) map.get("access_token");
			if (accessToken != null) {
				HttpGet httpGet = new HttpGet(getUserInfoUrl(accessToken));
				DefaultHttpClient httpClient2 = new DefaultHttpClient();
				HttpResponse response2 = httpClient2.execute(httpGet);
				responseString = EntityUtils.toString(response2.getEntity(), "UTF-8");
				httpClient2.getConnectionManager().shutdown();
				return responseString;
			}
			return null;
		}

		@Override
		public String getUserInfoUrl(String accessToken) {
			// The field selector limits the profile to the listed fields, and format=json makes
			// the body JSON.
			String url = "https://api.linkedin.com/v1/people/~"
					+ ":(id,formatted-name,headline,location,summary,positions,picture-urls::(original),"
					+ "public-profile-url)";
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("oauth2_access_token", accessToken));
			params.add(new BasicNameValuePair("format", "json"));
			String paramString = URLEncodedUtils.format(params, "utf-8");
			url += "?" + paramString;
			return url;
		}

		@Override
		public boolean isValidRedirectUrl(String url) {
			// A URL that fails to parse or has no host counts as no redirect, so it is handed to
			// the external viewer.
			boolean result = false;
			try {
				result = getDomainName(url).equals(getDomainName(redirectUri));
			} catch (URISyntaxException ex) {

			}
			return result;
		}

		public String getDomainName(String url) throws URISyntaxException {
			URI uri = new URI(url);
			String domain = uri.getHost();
			if (domain == null) {
				// A mail or phone link has no host, so it is no redirect.
				throw new URISyntaxException(url, "no host");
			}
			return domain.startsWith("www.") ? domain.substring(4) : domain;
		}

		@Override
		public String getType() {
			return TYPE_LINKEDIN;
		}

		@Override
		public String getLoginError() {
			return getString(R.string.linkedin_login_error);
		}

	}
}
