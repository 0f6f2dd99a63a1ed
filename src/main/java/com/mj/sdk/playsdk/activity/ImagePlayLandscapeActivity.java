/*
 * Reuses ImagePlayActivity unchanged under a separate class, which MJGuideActivity launches for
 * images.
 */
package com.mj.sdk.playsdk.activity;

public class ImagePlayLandscapeActivity extends ImagePlayActivity {
}
