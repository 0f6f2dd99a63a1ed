/*
 * Event object that hands the given NewsContentBean reference to receivers as is, without copying
 * it.
 */
package com.tallario.event;

import com.tallario._bean.NewsContentBean;

/**
 * Posted with an article's content once it is loaded or changed.
 */
public class NewsContentEvent {
    public NewsContentBean bean;

    public NewsContentEvent(NewsContentBean bean) {
        this.bean = bean;
    }
}
