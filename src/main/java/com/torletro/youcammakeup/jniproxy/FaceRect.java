/*
 * Wraps a native rectangle whose four int edges, left, top, right and bottom, are read and written
 * through native getter and setter calls. The two public constructors allocate an owned rectangle,
 * either default or from another rectangle's native address. The protected constructor adopts an
 * address, as FaceRectVector.get does without ownership.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceRect {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceRect(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceRect obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceRect(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FaceRect() {
    this(UIVenusJNI.new_UIFaceRect__SWIG_0(), true);
  }

  /**
   * The new wrapper owns the address returned by the native call, so its delete frees that address
   * and not rect's.
   */
  public FaceRect(FaceRect rect) {
    this(UIVenusJNI.new_UIFaceRect__SWIG_1(FaceRect.getCPtr(rect), rect), true);
  }

  public int getLeft() {
    return UIVenusJNI.UIFaceRect_getLeft(swigCPtr, this);
  }

  public void setLeft(int value) {
    UIVenusJNI.UIFaceRect_setLeft(swigCPtr, this, value);
  }

  public int getTop() {
    return UIVenusJNI.UIFaceRect_getTop(swigCPtr, this);
  }

  public void setTop(int value) {
    UIVenusJNI.UIFaceRect_setTop(swigCPtr, this, value);
  }

  public int getRight() {
    return UIVenusJNI.UIFaceRect_getRight(swigCPtr, this);
  }

  public void setRight(int value) {
    UIVenusJNI.UIFaceRect_setRight(swigCPtr, this, value);
  }

  public int getBottom() {
    return UIVenusJNI.UIFaceRect_getBottom(swigCPtr, this);
  }

  public void setBottom(int value) {
    UIVenusJNI.UIFaceRect_setBottom(swigCPtr, this, value);
  }

}
