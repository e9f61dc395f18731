/*
 * Wraps a native nose record with five points: left, top, right, bottom and bridgeTop. Getters
 * wrap the native address of each point without ownership and give null for address 0, and setters
 * send the argument's address. Ownership decides whether delete and finalize free the record: the
 * public constructor owns what it allocates, while the protected one takes a flag.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceNose {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceNose(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceNose obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete during garbage collection. Because delete zeroes the handle, an earlier explicit
   * delete makes this a no-op.
   */
  protected void finalize() {
    delete();
  }

  /**
   * For example, a nose from the public constructor frees its record on the first call, while one
   * wrapped with cMemoryOwn false only sets the handle to 0.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceNose(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLeft(FacePoint value) {
    UIVenusJNI.UIFaceNose_left_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getLeft() {
    long cPtr = UIVenusJNI.UIFaceNose_left_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setTop(FacePoint value) {
    UIVenusJNI.UIFaceNose_top_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getTop() {
    long cPtr = UIVenusJNI.UIFaceNose_top_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setRight(FacePoint value) {
    UIVenusJNI.UIFaceNose_right_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getRight() {
    long cPtr = UIVenusJNI.UIFaceNose_right_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setBottom(FacePoint value) {
    UIVenusJNI.UIFaceNose_bottom_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getBottom() {
    long cPtr = UIVenusJNI.UIFaceNose_bottom_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setBridgeTop(FacePoint value) {
    UIVenusJNI.UIFaceNose_bridgeTop_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getBridgeTop() {
    long cPtr = UIVenusJNI.UIFaceNose_bridgeTop_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public FaceNose() {
    this(UIVenusJNI.new_UIFaceNose__SWIG_0(), true);
  }

}
