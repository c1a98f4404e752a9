// Stand-in for the framework's Platform: dev info, the public actions and the hooks a platform implements.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.b.b.f;

import java.util.HashMap;

public abstract class Platform {
	private static final HashMap<String, HashMap<String, Object>> devinfos = new HashMap<String, HashMap<String, Object>>();
	private final Context context;
	protected final PlatformDb db;
	protected PlatformActionListener listener;
	private Runnable putOff;

	public Platform(Context context) {
		this.context = context;
		db = new PlatformDb(context, getName());
	}

	public static void setDevinfo(String platformName, HashMap<String, Object> devinfo) {
		devinfos.put(platformName, devinfo);
	}

	protected String getDevinfo(String key) {
		HashMap<String, Object> devinfo = devinfos.get(getName());
		return devinfo == null ? null : (String) devinfo.get(key);
	}

	protected String getNetworkDevinfo(String netKey, String devKey) {
		return getDevinfo(devKey);
	}

	protected String getShortLintk(String text, boolean b) {
		return text;
	}

	public Context getContext() {
		return context;
	}

	public void setPlatformActionListener(final PlatformActionListener l) {
		listener = l == null ? null : new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				if (action == 9) {
					f.a record = filterShareContent((ShareParams) res.get("ShareParams"), null);
					Log.i("ShareSDK", "share record: " + record.b + " " + record.c);
				}
				l.onComplete(platform, action, res);
			}

			public void onError(Platform platform, int action, Throwable t) {
				l.onError(platform, action, t);
			}

			public void onCancel(Platform platform, int action) {
				l.onCancel(platform, action);
			}
		};
	}

	public boolean isAuthValid() {
		return db.getToken() != null;
	}

	private void run(int action, Object extra, Runnable hook) {
		initDevInfo(getName());
		setNetworkDevinfo();
		putOff = hook;
		if (checkAuthorize(action, extra)) {
			putOff = null;
			hook.run();
		}
	}

	protected void innerAuthorize(int action, Object extra) {
		doAuthorize(null);
	}

	protected void afterRegister(int action, Object extra) {
		Runnable hook = putOff;
		putOff = null;
		if (hook != null) {
			hook.run();
		}
	}

	public void authorize() {
		run(1, null, () -> {
			if (listener != null) {
				listener.onComplete(this, 1, null);
			}
		});
	}

	public void share(ShareParams sp) {
		run(9, sp, () -> {
			doShare(sp);
			if (!hasShareCallback() && listener != null) {
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("ShareParams", sp);
				listener.onComplete(this, 9, res);
			}
		});
	}

	public void showUser(String account) {
		run(8, account, () -> userInfor(account));
	}

	public void customerProtocol(String url, String method, int action, HashMap<String, Object> params,
			HashMap<String, String> files) {
		run(action, params, () -> doCustomerProtocol(url, method, action, params, files));
	}

	public void followFriend(String account) {
		run(6, account, () -> follow(account));
	}

	public void getTimeLine(String account, int count, int page) {
		run(7, account, () -> timeline(count, page, account));
	}

	public void listFriend(int count, int page, String account) {
		run(2, account, () -> getFriendList(count, page, account));
	}

	protected abstract void initDevInfo(String name);
	public abstract int getPlatformId();
	public abstract String getName();
	public abstract int getVersion();
	protected abstract void setNetworkDevinfo();
	protected abstract boolean checkAuthorize(int action, Object extra);
	protected abstract void doAuthorize(String[] permissions);
	protected abstract void doShare(ShareParams params);
	protected abstract f.a filterShareContent(ShareParams params, HashMap<String, Object> testImageMap);
	public abstract boolean hasShareCallback();
	protected abstract void follow(String account);
	protected abstract void timeline(int count, int page, String account);
	protected abstract void userInfor(String uid);
	protected abstract void getFriendList(int count, int page, String cursor);
	protected abstract HashMap<String, Object> getFollowers(int count, int cursor, String account);
	protected abstract HashMap<String, Object> getFollowings(int count, int cursor, String account);
	protected abstract HashMap<String, Object> getBilaterals(int count, int cursor, String account);
	protected abstract HashMap<String, Object> filterFriendshipInfo(int sidx, HashMap<String, Object> relation);
	protected abstract void doCustomerProtocol(String url, String method, int action,
			HashMap<String, Object> params, HashMap<String, String> files);

	public static class ShareParams {
		private String text;
		private String url;
		private String title;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
