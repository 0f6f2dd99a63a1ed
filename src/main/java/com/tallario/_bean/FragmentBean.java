/*
 * Plain holder pairing a support-library Fragment with its title and name.
 */
package com.tallario._bean;

import android.support.v4.app.Fragment;

public class FragmentBean {
	public String title;
	public String name;
	public Fragment fragment;
}
