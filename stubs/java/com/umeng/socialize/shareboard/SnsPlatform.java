// Stand-in for a Umeng share board entry (SnsPlatform): mShowWord names the platform or the app's own button.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
