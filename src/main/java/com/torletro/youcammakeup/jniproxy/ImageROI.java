/*
 * Holds a native address and ownership flag, and frees through CommonJNI, not UIVenusJNI, when
 * delete or finalize runs.
 */
package com.torletro.youcammakeup.jniproxy;

public class ImageROI {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected static long getCPtr(ImageROI obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        CommonJNI.delete_UIImageROI(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
