/*
 * Subclasses supply createRenderer and may override init, which the constructor calls before any
 * subclass field initializers run. navigate and finish forward to the router, so setRouter must be
 * called before them.
 */
package com.jalvarix.viewcore.view;

import android.content.Context;

import com.jalvarix.viewcore.math.RenderContext;

/**
 * Controller that lazily creates its renderer and navigates through a router.
 */
public abstract class ViewController {

    private Context context;
    private ViewRouter router;
    private GLViewItem renderer;

    public ViewController(Context context) {
        this.context = context;
        init();
    }

    protected Context getContext() {
        return context;
    }

    public void setRouter(ViewRouter router) {
        this.router = router;
    }

    /**
     * rContext matters only on the first call; later calls return the cached renderer whatever the
     * argument.
     */
    public GLViewItem getRenderer(RenderContext rContext) {
        if (renderer == null) {
            renderer = createRenderer(rContext);
        }
        return renderer;
    }

    public void init() {}

    protected abstract GLViewItem createRenderer(RenderContext rContext);

    public void onStart() {}

    /**
     * The reference is kept, so getRenderer afterwards returns this same instance.
     */
    public void releaseRenderer() {
        if (renderer != null) {
            renderer.release();
        }
    }

    public void onResume() {}

    protected void navigate(ViewController controller, RenderContext pController) {
        router.navigate(controller, pController);
    }

    protected void navigate(ViewController controller) {
        router.navigate(controller, null);
    }

    public void finish() {
        router.close(this);
    }
}
