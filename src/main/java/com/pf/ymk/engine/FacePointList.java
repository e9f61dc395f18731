/*
 * Wraps a public, initially empty ArrayList of PointF that other code reads and changes directly.
 */
package com.pf.ymk.engine;

import android.graphics.PointF;

import java.util.ArrayList;

public class FacePointList {
    public  ArrayList<PointF> point_list = new ArrayList<PointF>();
}
