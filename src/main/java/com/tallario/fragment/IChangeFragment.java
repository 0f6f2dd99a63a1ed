package com.tallario.fragment;

/**
 * Lets a child fragment ask its host to swap the displayed screen.
 */
public interface IChangeFragment {   
	
	/**
	 * <p>Description:替换的界面</p>
	 * @param flag
	 */
	void changeFragment(int flag);
	
	/**
	 * <p>Description:替换的界面</p>
	 * @param flag
	 * @param params
	 */
	void changeFragment(int flag, Object[] params);

}
