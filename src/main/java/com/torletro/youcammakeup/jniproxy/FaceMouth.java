/*
 * Wraps a native mouth record of sixteen points: left and right corners, two top-lip and two
 * bottom-lip points, and ten interp points named top, bottom, inner, upper and lower, each with a
 * left and a right variant. Every point has a setter that sends the argument's native address and
 * a getter that returns a non-owning FacePoint or null. The public constructor allocates the
 * record and owns it, and delete or finalization frees it.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceMouth {
  /**
   * Native address of the mouth record, shared by all thirty-two accessors. It is 0 after delete.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native record. Wrappers built with the protected constructor and
   * false never free it.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an address without allocating. The caller decides through cMemoryOwn whether this
   * wrapper frees it.
   */
  protected FaceMouth(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceMouth obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release an owned record that was never deleted explicitly.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads cannot both see ownership and free the record twice.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceMouth(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Passing this along with the address keeps the mouth wrapper reachable during the native call,
   * so its finalizer cannot free the record while the call runs.
   */
  public void setLeftCorner(FacePoint value) {
    UIVenusJNI.UIFaceMouth_leftCorner_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  /**
   * Each call builds a new wrapper around the returned address, so two calls give different Java
   * objects even when the address is the same.
   */
  public FacePoint getLeftCorner() {
    long cPtr = UIVenusJNI.UIFaceMouth_leftCorner_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  /**
   * Top-lip points are numbered 1 and 2, and each number has its own native field.
   */
  public void setTopLip1(FacePoint value) {
    UIVenusJNI.UIFaceMouth_topLip1_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getTopLip1() {
    long cPtr = UIVenusJNI.UIFaceMouth_topLip1_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setTopLip2(FacePoint value) {
    UIVenusJNI.UIFaceMouth_topLip2_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getTopLip2() {
    long cPtr = UIVenusJNI.UIFaceMouth_topLip2_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setRightCorner(FacePoint value) {
    UIVenusJNI.UIFaceMouth_rightCorner_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getRightCorner() {
    long cPtr = UIVenusJNI.UIFaceMouth_rightCorner_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setBottomLip1(FacePoint value) {
    UIVenusJNI.UIFaceMouth_bottomLip1_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getBottomLip1() {
    long cPtr = UIVenusJNI.UIFaceMouth_bottomLip1_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setBottomLip2(FacePoint value) {
    UIVenusJNI.UIFaceMouth_bottomLip2_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getBottomLip2() {
    long cPtr = UIVenusJNI.UIFaceMouth_bottomLip2_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  /**
   * Interp points follow the same pattern as the named points: the setter sends value's address,
   * or 0 when value is null.
   */
  public void setInterpTopLeft(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpTopLeft_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpTopLeft() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpTopLeft_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpTopRight(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpTopRight_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpTopRight() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpTopRight_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpBottomLeft(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpBottomLeft_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpBottomLeft() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpBottomLeft_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpBottomRight(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpBottomRight_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpBottomRight() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpBottomRight_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpInnerLeft(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpInnerLeft_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpInnerLeft() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpInnerLeft_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpInnerRight(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpInnerRight_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpInnerRight() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpInnerRight_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpUpperLeft(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpUpperLeft_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpUpperLeft() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpUpperLeft_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpUpperRight(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpUpperRight_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpUpperRight() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpUpperRight_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpLowerLeft(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpLowerLeft_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getInterpLowerLeft() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpLowerLeft_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setInterpLowerRight(FacePoint value) {
    UIVenusJNI.UIFaceMouth_interpLowerRight_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  /**
   * Returns null when the native side reports address 0 for this point.
   */
  public FacePoint getInterpLowerRight() {
    long cPtr = UIVenusJNI.UIFaceMouth_interpLowerRight_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  /**
   * Allocates a new native mouth record and takes ownership of it.
   */
  public FaceMouth() {
    this(UIVenusJNI.new_UIFaceMouth__SWIG_0(), true);
  }

}
