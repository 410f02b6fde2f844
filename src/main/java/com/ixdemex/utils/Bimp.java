package com.ixdemex.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen in the multi-picture picker (view.pic.ImageGridActivity). The screen that
 * opened the picker copies the paths and clears the list.
 */
public class Bimp {

    public static List<ImageItem> selectBitmap = new ArrayList<ImageItem>();
}
