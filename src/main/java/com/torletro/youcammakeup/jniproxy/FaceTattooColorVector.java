/*
 * Wraps a native list that collects FaceTattooColor records through add. It offers no reads from
 * Java.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceTattooColorVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceTattooColorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceTattooColorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceTattooColorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FaceTattooColorVector() {
    this(UIVenusJNI.new_UIFaceTattooColorVector__SWIG_0(), true);
  }

  /**
   * Sends value's native address, or 0 when value is null, and passes value itself so it stays
   * reachable until the native call returns.
   */
  public void add(FaceTattooColor value) {
    UIVenusJNI.UIFaceTattooColorVector_add(swigCPtr, this, FaceTattooColor.getCPtr(value), value);
  }

}
