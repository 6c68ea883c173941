/*
 * Integer codes naming where a picture is loaded from. LoadLocalImageUtil maps URL, SDFile, Assets
 * and Content to URI schemes, while None, Drawable and Bitmap match no case in its type dispatch.
 */
package com.norribex.meterboxprobes.util;

/**
 * ImageLoader加载网络访问类型
 */
public class ImageType {

    public static final int None = 0x00;//空
    public static final int URL = 0x01;// 网站加载图片
    public static final int SDFile = 0x02;// 加载sd卡图片
    public static final int Assets = 0x03;// 加载assets图片
    public static final int Drawable = 0x04;// 加载本地资源图片
    public static final int Content = 0x05;// 加载content图片
    public static final int Bitmap = 0x06;

}
