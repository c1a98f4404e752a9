/*
 * Fills a localized HTML template with the form labels, the login URL, an optional error block and
 * the prefilled account. The auth page uses it for the first form, and the web client uses it to
 * show the form again after a failed login.
 */
package cn.sharesdk.instapaper;

import android.content.Context;
import android.text.TextUtils;

import com.mob.tools.utils.ResHelper;

/**
 * Instapaper 登录页面的HTML
 */
public class InstapaperLoginHtml {

	public static String getLoginHtml(Context context) {
		return buildLoginHtml(context, 0, null, null);
	}

	public static String buildLoginHtml(Context context, int errorCode,
			String message, String account) {
		String errorMsg = "";
		// Code 0 adds no error block. Any other code prints as #code:, adds the wrong-credentials
		// text only for 401, and appends the encoded message. For example, -1 with timeout gives
		// #-1: <br/>timeout inside the error div.
		if (errorCode != 0) {
			errorMsg += "<div class=\"error\">";
			errorMsg += "#" + errorCode + ": ";
			switch (errorCode) {
			case 401:
				errorMsg += context
						.getString(ResHelper.getStringRes(context, "ssdk_instapager_email_or_password_incorrect"));
				break;
			}
			if (!TextUtils.isEmpty(message)) {
				errorMsg += "<br/>" + TextUtils.htmlEncode(message);
			}
			errorMsg += "</div>";
		}

		// The account is HTML-encoded before it goes into the form.
		if (TextUtils.isEmpty(account)) {
			account = "";
		} else {
			account = TextUtils.htmlEncode(account);
		}

		String instapaper = context.getString(ResHelper.getStringRes(context, "ssdk_instapaper"));
		String email = context.getString(ResHelper.getStringRes(context, "ssdk_instapaper_email"));
		String pwd = context.getString(ResHelper.getStringRes(context, "ssdk_instapaper_pwd"));
		String login = context.getString(ResHelper.getStringRes(context, "ssdk_instapaper_login"));
		return context.getString(ResHelper.getStringRes(context, "ssdk_instapager_login_html"),
				instapaper, "instapaper://login/", 
				errorMsg, account,
				email, pwd, login);
	}
}
