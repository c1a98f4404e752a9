// Stand-in for the framework's share record; f.a holds what a share sent.
package cn.sharesdk.framework.b.b;

import java.util.ArrayList;
import java.util.HashMap;

public class f {
	public static class a {
		public String a;
		public String b;
		public ArrayList<String> c = new ArrayList<String>();
		public HashMap<String, Object> g;
	}
}
