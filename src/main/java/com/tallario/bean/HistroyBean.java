/*
 * Holds a list of NewsItem entries and has no parsing method of its own.
 */
package com.tallario.bean;

import java.util.List;

public class HistroyBean extends ContentBean {
	public List<NewsItem> items;
}
