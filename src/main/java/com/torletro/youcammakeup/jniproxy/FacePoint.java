/*
 * Wraps a native point of two float coordinates, x and y, read and written through native calls.
 * It can be built fresh, copied from another point, or wrapped around an existing address, as the
 * face-part getters do without ownership.
 */
package com.torletro.youcammakeup.jniproxy;

public class FacePoint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FacePoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FacePoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFacePoint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setX(float value) {
    UIVenusJNI.UIFacePoint_x_set(swigCPtr, this, value);
  }

  public float getX() {
    return UIVenusJNI.UIFacePoint_x_get(swigCPtr, this);
  }

  public void setY(float value) {
    UIVenusJNI.UIFacePoint_y_set(swigCPtr, this, value);
  }

  public float getY() {
    return UIVenusJNI.UIFacePoint_y_get(swigCPtr, this);
  }

  public FacePoint() {
    this(UIVenusJNI.new_UIFacePoint__SWIG_0(), true);
  }

  /**
   * Allocates a new native point from point's native address. The result owns the new address
   * whatever point's ownership is.
   */
  public FacePoint(FacePoint point) {
    this(UIVenusJNI.new_UIFacePoint__SWIG_1(FacePoint.getCPtr(point), point), true);
  }

}
