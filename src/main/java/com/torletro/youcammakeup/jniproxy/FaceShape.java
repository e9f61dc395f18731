/*
 * Wraps a native shape record holding two points, shape1 and shape2. Getters return non-owning
 * FacePoint wrappers, or null for address 0, and setters send the argument's native address, with
 * 0 for null. The public constructor allocates an owned record that delete or finalization frees.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceShape {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceShape(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceShape obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceShape(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Passing value along with its address keeps it reachable until the native call returns.
   */
  public void setShape1(FacePoint value) {
    UIVenusJNI.UIFaceShape_shape1_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getShape1() {
    long cPtr = UIVenusJNI.UIFaceShape_shape1_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setShape2(FacePoint value) {
    UIVenusJNI.UIFaceShape_shape2_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getShape2() {
    long cPtr = UIVenusJNI.UIFaceShape_shape2_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public FaceShape() {
    this(UIVenusJNI.new_UIFaceShape__SWIG_0(), true);
  }

}
