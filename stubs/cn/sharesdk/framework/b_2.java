// Stand-in for the framework's authorize helper, which a platform's API class extends.
package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.b;
import cn.sharesdk.framework.authorize.e;

public abstract class b_2 {
	private final Platform platform;

	public b_2(Platform platform) {
		this.platform = platform;
	}

	public Platform getPlatform() {
		return platform;
	}

	protected int c() {
		return platform.getPlatformId();
	}

	public abstract String getAuthorizeUrl();

	public abstract b getAuthorizeWebviewClient(e authPage);
}
