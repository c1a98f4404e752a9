// Stand-in for the tool library's ResHelper: resource ids by name, and a URL's query as a Bundle.
package com.mob.tools.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class ResHelper {
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static Bundle urlToBundle(String url) {
		Uri uri = Uri.parse(url);
		Bundle bundle = new Bundle();
		for (String name : uri.getQueryParameterNames()) {
			bundle.putString(name, uri.getQueryParameter(name));
		}
		return bundle;
	}
}
