/*
 * Lists the scopes a change can be applied to, from one item up to all of them.
 */
package cn.belrotor.launcher2.ui.ios;

public enum ApplyMode {
	/**仅修改当前选定项*/
	APPLY_CURRENT,
	/**修改所有应用&快捷方式*/
	APPLY_ALL,
	APPLY_ALL_APP,
	APPLY_ALL_SHORTCUT,
	APPLY_CURRENT_PAGE,
	APPLY_ALL_SYSTEM_APP,
	APPLY_NON_SYSTEM_APP,
	APPLY_INVALIDATE,
}
