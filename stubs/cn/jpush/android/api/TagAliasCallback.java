// Stand-in for the push service SDK's alias and tag result callback.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/**
	 * Code 0 means the alias and tags were set.
	 */
	void gotResult(int code, String alias, Set<String> tags);
}
