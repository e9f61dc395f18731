/*
 * Wraps a native point with int coordinates that Java can set but not read back.
 */
package com.torletro.youcammakeup.jniproxy;

public class IntPoint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IntPoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IntPoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIIntPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setX(int value) {
    UIVenusJNI.UIIntPoint_x_set(swigCPtr, this, value);
  }

  public void setY(int value) {
    UIVenusJNI.UIIntPoint_y_set(swigCPtr, this, value);
  }

  /**
   * Allocates a native point and owns it. Its x and y are then written with setX and setY.
   */
  public IntPoint() {
    this(UIVenusJNI.new_UIIntPoint__SWIG_0(), true);
  }

}
