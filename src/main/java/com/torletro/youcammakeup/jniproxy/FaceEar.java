/*
 * Wraps a native ear record with top and bottom points, reached through the handle in swigCPtr.
 * Getters return non-owning FacePoint views or null, and setters send a point's native address.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceEar {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceEar(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceEar obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native free and zeroes the handle afterward, so a repeated call or
   * a later finalize does nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceEar(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setTop(FacePoint value) {
    UIVenusJNI.UIFaceEar_top_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getTop() {
    long cPtr = UIVenusJNI.UIFaceEar_top_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setBottom(FacePoint value) {
    UIVenusJNI.UIFaceEar_bottom_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getBottom() {
    long cPtr = UIVenusJNI.UIFaceEar_bottom_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public FaceEar() {
    this(UIVenusJNI.new_UIFaceEar__SWIG_0(), true);
  }

}
