/*
 * Wraps a native eye record with five points: left, top, right, bottom and center. Each getter
 * asks the native side for a point's address and wraps it without ownership, returning null when
 * the address is 0. Each setter passes the given point's address, with 0 standing for a null
 * point. The wrapper frees the record on delete or finalization only if it owns it.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceEye {
  /**
   * Native address of the record. It becomes 0 once deleted, after which every accessor passes 0
   * to native code.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing native address. A cMemoryOwn of false leaves freeing to whoever allocated
   * it.
   */
  protected FaceEye(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceEye obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceEye(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLeft(FacePoint value) {
    UIVenusJNI.UIFaceEye_left_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getLeft() {
    long cPtr = UIVenusJNI.UIFaceEye_left_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setTop(FacePoint value) {
    UIVenusJNI.UIFaceEye_top_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getTop() {
    long cPtr = UIVenusJNI.UIFaceEye_top_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setRight(FacePoint value) {
    UIVenusJNI.UIFaceEye_right_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getRight() {
    long cPtr = UIVenusJNI.UIFaceEye_right_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setBottom(FacePoint value) {
    UIVenusJNI.UIFaceEye_bottom_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getBottom() {
    long cPtr = UIVenusJNI.UIFaceEye_bottom_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setCenter(FacePoint value) {
    UIVenusJNI.UIFaceEye_center_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getCenter() {
    long cPtr = UIVenusJNI.UIFaceEye_center_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public FaceEye() {
    this(UIVenusJNI.new_UIFaceEye__SWIG_0(), true);
  }

}
