/*
 * Wraps a native list of strings that can be grown with add, measured with size and read by index
 * with get. The no-argument constructor allocates the list and owns it.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceModelCacheVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceModelCacheVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceModelCacheVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceModelCacheVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FaceModelCacheVector() {
    this(UIVenusJNI.new_UIFaceModelCacheVector__SWIG_0(), true);
  }

  /**
   * The count comes back as a long while get takes an int index, so entries past Integer.MAX_VALUE
   * cannot be reached through get.
   */
  public long size() {
    return UIVenusJNI.UIFaceModelCacheVector_size(swigCPtr, this);
  }

  public void add(String value) {
    UIVenusJNI.UIFaceModelCacheVector_add(swigCPtr, this, value);
  }

  public String get(int i) {
    return UIVenusJNI.UIFaceModelCacheVector_get(swigCPtr, this, i);
  }

}
