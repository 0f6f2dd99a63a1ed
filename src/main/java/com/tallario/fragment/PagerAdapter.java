/*
 * Builds a pager's fragments lazily from registered classes. addTab stores a class and its
 * argument Bundle at the same index in two parallel lists. getItem instantiates the class at that
 * index by name with those arguments, and getCount is the list size, so the pager shows one page
 * per addTab call.
 */
package com.tallario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments added by class, each made with its arguments when the pager first shows it.
 */
public class PagerAdapter extends FragmentPagerAdapter {
	private final Context context;
	private final List<Class<?>> classes = new ArrayList<Class<?>>();
	private final List<Bundle> args = new ArrayList<Bundle>();

	public PagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		context = activity;
	}

	public void addTab(Class<?> cls, Bundle arguments) {
		classes.add(cls);
		args.add(arguments);
		// Tells the pager that the count grew, so a tab added after the adapter is attached still
		// appears.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
	}

	@Override
	public int getCount() {
		return classes.size();
	}
}
