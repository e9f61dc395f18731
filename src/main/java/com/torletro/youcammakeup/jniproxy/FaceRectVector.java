/*
 * Wraps a native list of rectangles. Only allocation, deletion and indexed reads are exposed here.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceRectVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceRectVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceRectVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceRectVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FaceRectVector() {
    this(UIVenusJNI.new_UIFaceRectVector__SWIG_0(), true);
  }

  /**
   * Wraps the returned address without ownership and without a zero check, so deleting the result
   * never frees the list's storage.
   */
  public FaceRect get(int i) {
    return new FaceRect(UIVenusJNI.UIFaceRectVector_get(swigCPtr, this, i), false);
  }

}
