/*
 * Wraps a native list of IntPoint records that Java fills through add and cannot read.
 */
package com.torletro.youcammakeup.jniproxy;

public class IntPointVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IntPointVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IntPointVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIIntPointVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IntPointVector() {
    this(UIVenusJNI.new_UIIntPointVector__SWIG_0(), true);
  }

  /**
   * Sends value's native address, or 0 when value is null, alongside value itself so it stays
   * reachable during the native call.
   */
  public void add(IntPoint value) {
    UIVenusJNI.UIIntPointVector_add(swigCPtr, this, IntPoint.getCPtr(value), value);
  }

}
