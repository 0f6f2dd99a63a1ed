/*
 * Logs player user actions under one tag. Each numeric action type is turned into a label,
 * followed by the first extra object as the title, then the URL and the screen value. Nothing is
 * sent anywhere else; each case writes exactly one info log line.
 */
package com.tallario._video;

import com.tallario.common.Logger2;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;

public class BuriedPointReporter implements JCUserAction {

    /**
     * Receives each action reported through JCUserAction; objects may be empty, in which case the
     * title is logged as an empty string.
     */
    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        // Types 0 to 12, 101 and 102 have labels; 13 to 100 and every other value fall through to
        // default.
        switch (type) {
            case 0:
                // Only objects[0] is read; further extras are ignored, and a null first element is
                // logged as the text null.
                Logger2.logInfo("Buried_Point", "ON_CLICK_START_ICON title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                // Each case breaks after logging; without the break, the next label would be
                // logged as well.
                break;

            case 1:
                Logger2.logInfo("Buried_Point", "ON_CLICK_START_ERROR title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 2:
                Logger2.logInfo("Buried_Point", "ON_CLICK_START_AUTO_COMPLETE title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 3:
                Logger2.logInfo("Buried_Point", "ON_CLICK_PAUSE title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 4:
                Logger2.logInfo("Buried_Point", "ON_CLICK_RESUME title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 5:
                Logger2.logInfo("Buried_Point", "ON_SEEK_POSITION title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 6:
                Logger2.logInfo("Buried_Point", "ON_AUTO_COMPLETE title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 7:
                Logger2.logInfo("Buried_Point", "ON_ENTER_FULLSCREEN title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 8:
                Logger2.logInfo("Buried_Point", "ON_QUIT_FULLSCREEN title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 9:
                Logger2.logInfo("Buried_Point", "ON_ENTER_TINYSCREEN title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 10:
                Logger2.logInfo("Buried_Point", "ON_QUIT_TINYSCREEN title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 11:
                // Types 11 and 12 get their own labels, distinct from the seek logged for type 5.
                Logger2.logInfo("Buried_Point", "ON_TOUCH_SCREEN_SEEK_VOLUME title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 12:
                Logger2.logInfo("Buried_Point", "ON_TOUCH_SCREEN_SEEK_POSITION title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            // 101 and 102 sit apart from the contiguous 0 to 12 run, so a value such as 13 matches
            // neither and reaches default.
            case 101:
                Logger2.logInfo("Buried_Point", "ON_CLICK_START_THUMB title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;

            case 102:
                Logger2.logInfo("Buried_Point", "ON_CLICK_BLANK title is : " + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;
            default:
                // Unlabelled types log no title, URL or screen, so only the fact of an unknown
                // event is kept.
                Logger2.logInfo("Buried_Point", "unknow");
                break;
        }
    }
}
