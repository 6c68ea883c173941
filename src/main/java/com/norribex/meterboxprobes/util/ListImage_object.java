/*
 * Holds a small and a big picture for one list entry, each as a path plus an ImageType code saying
 * how to load it. The setters take the code and path together so the two stay paired. The
 * no-argument constructor leaves both paths null and both codes 0, which equals ImageType.None.
 */
package com.norribex.meterboxprobes.util;

import java.io.Serializable;

/**
 * Gridview,List等图片加载对象
 */
public class ListImage_object implements Serializable {
    /**
     * Declared explicitly, so Java serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private String smallimagePath, bigimagePath;//小图路径,大图加载路径
    private int smalltype, bigtype;//图片加载类型

    public ListImage_object(int stype, String smallimag, int btype, String bigpath) {
        this.smalltype = stype;
        this.smallimagePath = smallimag;
        this.bigtype = btype;
        this.bigimagePath = bigpath;

    }

    public ListImage_object() {
        super();
    }

    public String getBigimagePath() {
        return bigimagePath;
    }

    public void setBigimagePath(int type, String bigimagePath) {
        this.bigimagePath = bigimagePath;
        this.bigtype = type;
    }

    public String getSmallImagePath() {
        return smallimagePath;
    }

    public void setSmallImagePath(int type, String smallimagePath) {
        this.smalltype = type;
        this.smallimagePath = smallimagePath;
    }

    public int getSmallImageType() {
        return smalltype;
    }

    public int getBigImageType() {
        return bigtype;
    }

    @Override
    public String toString() {
        return "ListImage_object [smallimagePath=" + smallimagePath
                + ", bigimagePath=" + bigimagePath + ", smalltype=" + smalltype
                + ", bigtype=" + bigtype + "]";
    }

}
