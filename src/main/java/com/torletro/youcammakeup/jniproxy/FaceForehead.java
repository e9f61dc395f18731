/*
 * Wraps a native forehead record with middle, left and right points, read as non-owning FacePoint
 * views and written by passing a point's native address. The public constructor allocates the
 * record and takes ownership, so delete or finalization frees it.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceForehead {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceForehead(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, which is the address the setters send when given a null point.
   */
  protected static long getCPtr(FaceForehead obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceForehead(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMiddle(FacePoint value) {
    UIVenusJNI.UIFaceForehead_middle_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  /**
   * The returned point does not own its memory, so calling delete on it only detaches the wrapper
   * and never frees the forehead's storage.
   */
  public FacePoint getMiddle() {
    long cPtr = UIVenusJNI.UIFaceForehead_middle_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setLeft(FacePoint value) {
    UIVenusJNI.UIFaceForehead_left_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getLeft() {
    long cPtr = UIVenusJNI.UIFaceForehead_left_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public void setRight(FacePoint value) {
    UIVenusJNI.UIFaceForehead_right_set(swigCPtr, this, FacePoint.getCPtr(value), value);
  }

  public FacePoint getRight() {
    long cPtr = UIVenusJNI.UIFaceForehead_right_get(swigCPtr, this);
    return (cPtr == 0) ? null : new FacePoint(cPtr, false);
  }

  public FaceForehead() {
    this(UIVenusJNI.new_UIFaceForehead__SWIG_0(), true);
  }

}
