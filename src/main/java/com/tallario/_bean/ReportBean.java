package com.tallario._bean;

/**
 * A plain holder with no parser; state carries no meaning in this file.
 */
public class ReportBean {
    public String name;//名称
    public int state;//状态
}
