/*
 * Wraps a native color settings record that is write-only from Java: every public method after
 * construction is a setter that forwards one boolean or int to native code. Values live on the
 * native side, so the record is filled field by field and can then be placed in a
 * FaceTattooColorVector through its add method.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceTattooColor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FaceTattooColor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaceTattooColor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        UIVenusJNI.delete_UIFaceTattooColor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates an owned native record. Fields not set afterwards keep whatever values the native
   * side starts them with.
   */
  public FaceTattooColor() {
    this(UIVenusJNI.new_UIFaceTattooColor__SWIG_0(), true);
  }

  /**
   * Two boolean switches exist, this one and setSkinToneEnabled. All other settings are ints.
   */
  public void setColorAdjustable(boolean value) {
    UIVenusJNI.UIFaceTattooColor_setColorAdjustable(swigCPtr, this, value);
  }

  /**
   * There are three ratio setters, one each for R, G and B, and each takes an int with no range
   * check on the Java side.
   */
  public void setRRatio(int value) {
    UIVenusJNI.UIFaceTattooColor_setRRatio(swigCPtr, this, value);
  }

  public void setGRatio(int value) {
    UIVenusJNI.UIFaceTattooColor_setGRatio(swigCPtr, this, value);
  }

  public void setBRatio(int value) {
    UIVenusJNI.UIFaceTattooColor_setBRatio(swigCPtr, this, value);
  }

  public void setBrightness(int value) {
    UIVenusJNI.UIFaceTattooColor_setBrightness(swigCPtr, this, value);
  }

  /**
   * Contrast takes four ints, first and second, each in an Oldy and a Newy form, all sent in
   * separate calls.
   */
  public void setContrastFirstOldy(int value) {
    UIVenusJNI.UIFaceTattooColor_setContrastFirstOldy(swigCPtr, this, value);
  }

  public void setContrastFirstNewy(int value) {
    UIVenusJNI.UIFaceTattooColor_setContrastFirstNewy(swigCPtr, this, value);
  }

  public void setContrastSecondOldy(int value) {
    UIVenusJNI.UIFaceTattooColor_setContrastSecondOldy(swigCPtr, this, value);
  }

  public void setContrastSecondNewy(int value) {
    UIVenusJNI.UIFaceTattooColor_setContrastSecondNewy(swigCPtr, this, value);
  }

  public void setLuminanceParameter(int value) {
    UIVenusJNI.UIFaceTattooColor_setLuminanceParameter(swigCPtr, this, value);
  }

  public void setSkinToneEnabled(boolean value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneEnabled(swigCPtr, this, value);
  }

  /**
   * There are eight intensity slots numbered 0 through 7, each with its own setter and native
   * call.
   */
  public void setSkinToneIntensity0(int value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneIntensity0(swigCPtr, this, value);
  }

  public void setSkinToneIntensity1(int value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneIntensity1(swigCPtr, this, value);
  }

  public void setSkinToneIntensity2(int value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneIntensity2(swigCPtr, this, value);
  }

  public void setSkinToneIntensity3(int value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneIntensity3(swigCPtr, this, value);
  }

  public void setSkinToneIntensity4(int value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneIntensity4(swigCPtr, this, value);
  }

  public void setSkinToneIntensity5(int value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneIntensity5(swigCPtr, this, value);
  }

  public void setSkinToneIntensity6(int value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneIntensity6(swigCPtr, this, value);
  }

  public void setSkinToneIntensity7(int value) {
    UIVenusJNI.UIFaceTattooColor_setSkinToneIntensity7(swigCPtr, this, value);
  }

  /**
   * Like the others, this sends value unchanged, and Java performs no validation.
   */
  public void setIrisRadius(int value) {
    UIVenusJNI.UIFaceTattooColor_setIrisRadius(swigCPtr, this, value);
  }

}
