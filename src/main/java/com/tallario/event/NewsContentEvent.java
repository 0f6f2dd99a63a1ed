package com.tallario.event;

import com.tallario._bean.NewsContentBean;

public class NewsContentEvent {
    public NewsContentBean bean;

    public NewsContentEvent(NewsContentBean bean) {
        this.bean = bean;
    }
}
