/*
 * Holds the complete makeup for one face: a setting object per feature plus integer levels for
 * skin, face shaping and photo adjustment. populateFromLook walks a look's effect entries and
 * turns them into settings through the static create methods, which consult sku metadata,
 * palettes, pattern masks and lip-color data. It stores them through setters, most of which keep
 * copies. The nested settings extend BaseMakeupSetting, which carries skus, ids, colors and a
 * strength; eye shadow and lip liner derive those from pattern entries instead. getSettingForMode
 * reads settings by beauty mode, the copy constructor duplicates a whole state, and reportEvents
 * fills an apply event.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.text.TextUtils;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.database.ymk.lipcolor.LipColorDao;
import com.torletro.youcammakeup.database.ymk.lipcolor.LipColorInfo;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.torletro.youcammakeup.jniproxy.UILipColorParams;
import com.torletro.youcammakeup.jniproxy.UIWearState;
import com.torletro.youcammakeup.jniproxy.VN_MakeupCacheMode;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuGuidUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.renvivel.mcsdk.ApplyEffectUtility;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.EyebrowModeUtils;
import com.pf.makeupcam.camera.EyebrowModel;
import com.pf.makeupcam.camera.HairDyeParams;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.PackInfo;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MakeupState {
    /**
     * The modes this state keeps a setting for; getSettingForMode has a case for each of these 18
     * modes, so a mode added here needs a matching case there or that method throws for it.
     */
    public static Iterable<BeautyMode> supportedModes = ImmutableList.of(
            BeautyMode.EYE_SHADOW,
            BeautyMode.EYE_LINES,
            BeautyMode.EYE_LASHES,
            BeautyMode.EYE_BROW,
            BeautyMode.EYE_CONTACT,
            BeautyMode.LIP_STICK,
            BeautyMode.BLUSH,
            BeautyMode.SKIN_TONER,
            BeautyMode.FACE_CONTOUR,
            BeautyMode.WIG,
            BeautyMode.HAIR_DYE,
            BeautyMode.DOUBLE_EYELID,
            BeautyMode.FACE_ART,
            BeautyMode.EYE_WEAR,
            BeautyMode.HAIR_BAND,
            BeautyMode.NECKLACE,
            BeautyMode.EARRINGS,
            BeautyMode.HAT);

    /**
     * Lists the same 18 modes in the same order as supportedModes; the two are separate fields, so
     * editing one leaves the other unchanged.
     */
    public static Iterable<BeautyMode> supportedEffectModes = ImmutableList.of(
            BeautyMode.EYE_SHADOW,
            BeautyMode.EYE_LINES,
            BeautyMode.EYE_LASHES,
            BeautyMode.EYE_BROW,
            BeautyMode.EYE_CONTACT,
            BeautyMode.LIP_STICK,
            BeautyMode.BLUSH,
            BeautyMode.SKIN_TONER,
            BeautyMode.FACE_CONTOUR,
            BeautyMode.WIG,
            BeautyMode.HAIR_DYE,
            BeautyMode.DOUBLE_EYELID,
            BeautyMode.FACE_ART,
            BeautyMode.EYE_WEAR,
            BeautyMode.HAIR_BAND,
            BeautyMode.NECKLACE,
            BeautyMode.EARRINGS,
            BeautyMode.HAT);

    /**
     * The empty-string default does not survive construction: the no-arg constructor sets the id
     * to null, so a fresh state reports a null makeup id until setMakeupId is called.
     */
    private String makeupId = "";
    /**
     * Starts at 80 from getDefaultStrength; both constructors set it again, the copy constructor
     * to the other state's value.
     */
    private int defaultStrength = getDefaultStrength();
    private boolean blendEnabled;
    private boolean smoothEnabled;
    /**
     * CACHE_NONE until setCacheMode changes it; the copy constructor does not carry it over, so a
     * copied state starts with CACHE_NONE again.
     */
    private VN_MakeupCacheMode cacheMode = VN_MakeupCacheMode.CACHE_NONE;

    private EyebrowSetting eyebrow;
    private EyeShadowSetting eyeShadow;
    private EyeContactSetting eyeContact;
    private BaseMakeupSetting eyeLiner;
    private BaseMakeupSetting eyeLash;
    private BaseMakeupSetting blush;
    private LipColorSetting lipColor;
    private NecklaceSetting necklace;
    private EarringsSetting earrings;

    private FoundationSetting foundation;
    /**
     * Integer levels for foundation and skin work, 0 in a new state; the copy constructor copies
     * all five.
     */
    private int foundationLevel;
    private int concealerLevel;
    private int brightenLevel;
    private int smoothenerLevel;
    private int sharpenLevel;

    private HighlightSetting faceContour;
    private HighlightSetting highlight;
    /**
     * Face-shaping levels, 0 in a new state and copied one by one by the copy constructor.
     */
    private int cheekLevel;
    private int noseLevel;
    private int jawLevel;
    private int eyeLevel;
    /**
     * Boxed so that null can stand for "not set"; the no-arg constructor sets both to null and the
     * copy constructor copies the values as they are, null included.
     */
    private Boolean glossEnabled;
    private Boolean shineEnabled;

    private WigSetting wig;
    private DoubleEyelidSetting doubleEyelid;
    private HairDyeSetting hairDye;
    private FaceArtSetting faceArt;
    private FaceArtSetting faceArtExtra;
    private EyeWearSetting eyeWear;
    private HairBandSetting hairBand;

    private HatSetting hat;
    private LipLinerSetting lipLiner;
    /**
     * Photo adjustment values; unlike the levels above, the copy constructor does not carry these
     * or tone over, so a copied state starts with them at 0 and tone at null.
     */
    private int blur;
    private int brightness;
    private int contrast;
    private int exposure;
    private int saturation;
    private int slim;
    private int whiten;
    private Boolean tone;

    /**
     * Builds an empty state: null makeup id, strength 80, blending and smoothing off, every
     * feature setting null and every level 0.
     */
    public MakeupState() {
        this.setMakeupId((String) null);
        this.setDefaultStrength(getDefaultStrength());
        this.setBlendEnabled(false);
        this.setSmoothEnabled(false);

        this.eyebrow = null;
        this.eyeShadow = null;
        this.eyeContact = null;
        this.eyeLiner = null;
        this.eyeLash = null;
        this.blush = null;
        this.lipColor = null;
        this.foundation = null;
        this.faceContour = null;
        this.highlight = null;
        this.foundationLevel = this.concealerLevel = this.brightenLevel = this.smoothenerLevel = this.sharpenLevel = this.eyeLevel = this.cheekLevel = this.noseLevel = this.jawLevel = 0;
        this.glossEnabled = this.shineEnabled = null;
        this.wig = null;
        this.setHairDye(null);
        this.setFaceArt(null);
        this.setFaceArtExtra(null);
        this.setLipLiner(null);
    }

    /**
     * Each non-null setting of other is rebuilt through its own copy constructor, so the two
     * states hold separate setting objects; a null other leaves the empty state that this() built.
     */
    public MakeupState(MakeupState other) {
        this();

        if (other == null) {
            return;
        }

        this.setMakeupId(other.makeupId);
        this.setDefaultStrength(other.defaultStrength);
        this.setBlendEnabled(other.blendEnabled);
        this.setSmoothEnabled(other.smoothEnabled);

        this.eyebrow = other.getEyebrow() == null ? null : new EyebrowSetting(other.getEyebrow());
        this.eyeShadow = other.getEyeShadow() == null ? null : new EyeShadowSetting(other.getEyeShadow());
        this.eyeContact = other.getEyeContact() == null ? null : new EyeContactSetting(other.getEyeContact());
        this.eyeLiner = other.getEyeLiner() == null ? null : new BaseMakeupSetting(other.getEyeLiner());
        this.eyeLash = other.getEyeLash() == null ? null : new BaseMakeupSetting(other.getEyeLash());
        this.doubleEyelid = other.getDoubleEyelid() == null ? null : new DoubleEyelidSetting(other.getDoubleEyelid());
        this.blush = other.getBlush() == null ? null : new BaseMakeupSetting(other.getBlush());
        this.foundation = other.getFoundation() == null ? null : new FoundationSetting(other.getFoundation());
        this.lipColor = other.getLipColor() == null ? null : new LipColorSetting(other.getLipColor());
        this.wig = other.getWig() == null ? null : new WigSetting(other.getWig());
        this.faceContour = other.getFaceContour() == null ? null : new HighlightSetting(other.getFaceContour());
        this.highlight = other.getHighlight() == null ? null : new HighlightSetting(other.getHighlight());
        this.foundationLevel = other.getFoundationLevel();
        this.concealerLevel = other.getConcealerLevel();
        this.brightenLevel = other.getBrightenLevel();
        this.smoothenerLevel = other.getSmoothenerLevel();
        this.sharpenLevel = other.getSharpenLevel();
        this.eyeLevel = other.getEyeLevel();
        this.cheekLevel = other.getCheekLevel();
        this.noseLevel = other.getNoseLevel();
        this.jawLevel = other.getJawLevel();
        this.glossEnabled = other.getGlossEnabled();
        this.shineEnabled = other.getShineEnabled();
        this.eyeWear = other.getEyeWear() != null ? new EyeWearSetting(other.getEyeWear()) : null;
        this.hairBand = other.getHairBand() != null ? new HairBandSetting(other.getHairBand()) : null;
        this.necklace = other.getNecklace() != null ? new NecklaceSetting(other.getNecklace()) : null;
        this.earrings = other.getEarrings() != null ? new EarringsSetting(other.getEarrings()) : null;
        this.hat = other.getHat() != null ? new HatSetting(other.getHat()) : null;

        // These four go through setters: setHairDye, setFaceArt and setFaceArtExtra store what
        // they are given, so the copies are made here, while setLipLiner makes its own copy of the
        // other state's lip liner.
        this.setHairDye(other.getHairDye() == null ? null : new HairDyeSetting(other.getHairDye()));
        this.setFaceArt(other.getFaceArt() == null ? null : new FaceArtSetting(other.getFaceArt()));
        this.setFaceArtExtra(other.getFaceArtExtra() == null ? null : new FaceArtSetting(other.getFaceArtExtra()));
        this.setLipLiner(other.getLipLiner());
    }

    public EyebrowSetting getEyebrow() {
        return this.eyebrow;
    }

    /**
     * Stores a copy made by the copy constructor, so later changes to the caller's object do not
     * reach this state; null clears the eyebrow. The other copying setters in this class follow
     * the same rule.
     */
    public void setEyebrow(EyebrowSetting eyebrow) {
        this.eyebrow = eyebrow == null ? null : new EyebrowSetting(eyebrow);
    }

    public EyeShadowSetting getEyeShadow() {
        return this.eyeShadow;
    }

    public void setEyeShadow(EyeShadowSetting eyeShadow) {
        this.eyeShadow = eyeShadow == null ? null : new EyeShadowSetting(eyeShadow);
    }

    public EyeContactSetting getEyeContact() {
        return this.eyeContact;
    }

    public void setEyeContact(EyeContactSetting eyeContact) {
        this.eyeContact = eyeContact == null ? null : new EyeContactSetting(eyeContact);
    }

    public DoubleEyelidSetting getDoubleEyelid() {
        return doubleEyelid;
    }

    public void setDoubleEyelid(DoubleEyelidSetting doubleEyelid) {
        this.doubleEyelid = doubleEyelid == null ? null : new DoubleEyelidSetting(doubleEyelid);
    }

    public BaseMakeupSetting getEyeLiner() {
        return this.eyeLiner;
    }

    public void setEyeLiner(BaseMakeupSetting eyeLiner) {
        this.eyeLiner = eyeLiner == null ? null : new BaseMakeupSetting(eyeLiner);
    }

    public BaseMakeupSetting getEyeLash() {
        return eyeLash;
    }

    public void setEyeLash(BaseMakeupSetting eyeLash) {
        this.eyeLash = eyeLash == null ? null : new BaseMakeupSetting(eyeLash);
    }

    public BaseMakeupSetting getBlush() {
        return blush;
    }

    public void setBlush(BaseMakeupSetting blush) {
        this.blush = blush == null ? null : new BaseMakeupSetting(blush);
    }

    public LipColorSetting getLipColor() {
        return this.lipColor;
    }

    public void setLipColor(LipColorSetting lipColor) {
        this.lipColor = lipColor == null ? null : new LipColorSetting(lipColor);
    }

    public FoundationSetting getFoundation() {
        return this.foundation;
    }

    public void setFoundation(FoundationSetting foundation) {
        this.foundation = foundation == null ? null : new FoundationSetting(foundation);
    }

    /**
     * Return the level of the foundation.
     */
    public int getFoundationLevel() {
        return this.foundationLevel;
    }

    /**
     * Set the level of the foundation.
     */
    public void setFoundationLevel(int foundationLevel) {
        this.foundationLevel = foundationLevel;
    }

    /**
     * Return the level of the concealer.
     */
    public int getConcealerLevel() {
        return this.concealerLevel;
    }

    /**
     * Return the level of the brightener.
     */
    public int getBrightenLevel() {
        return this.brightenLevel;
    }

    /**
     * Return the level of the smoothener.
     */
    public int getSmoothenerLevel() {
        return this.smoothenerLevel;
    }

    /**
     * Set the level of the smoothener.
     */
    public void setSmoothenerLevel(int smoothenerLevel) {
        this.smoothenerLevel = smoothenerLevel;
    }

    /**
     * Return the level of the sharpener.
     */
    public int getSharpenLevel() {
        return this.sharpenLevel;
    }

    /**
     * Sharpening for the photo editor: null when off (sharpen level 0), else TRUE.
     */
    public Boolean getSharpen() {
        return sharpenLevel > 0 ? Boolean.TRUE : null;
    }

    /**
     * The smoothing level for the photo editor (the smoothener level).
     */
    public int getSmooth() {
        return smoothenerLevel;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSlim() {
        return slim;
    }

    public void setSlim(int slim) {
        this.slim = slim;
    }

    public int getWhiten() {
        return whiten;
    }

    public void setWhiten(int whiten) {
        this.whiten = whiten;
    }

    /**
     * Skin tone correction: null when off.
     */
    public Boolean getTone() {
        return tone;
    }

    public void setTone(Boolean tone) {
        this.tone = tone;
    }

    /**
     * The eye-shadow setting as the side-aware eye-shadow feature reads it; null when none.
     */
    public BaseMakeupSetting getEyeShadowSide() {
        // Returns the stored eye-shadow instance itself, the same object getEyeShadow gives, only
        // typed as the base class.
        return eyeShadow;
    }

    /**
     * The lip color as the lipstick feature reads it; null when there is no lip color.
     */
    public LipstickSetting getLipstick() {
        // Builds a new wrapper on each call around the stored LipColorSetting without copying it,
        // so the wrapper reflects later changes made to that lip color.
        return lipColor == null ? null : new LipstickSetting(lipColor);
    }

    public HighlightSetting getFaceContour() {
        return faceContour;
    }

    public void setFaceContour(HighlightSetting faceContour) {
        this.faceContour = faceContour == null ? null : new HighlightSetting(faceContour);
    }

    public HighlightSetting getHighlight() {
        return this.highlight;
    }

    public void setHighlight(HighlightSetting highlight) {
        // Unlike setFaceContour, stores the given instance itself, so this state and the caller
        // share one HighlightSetting and changes through either are seen by both.
        this.highlight = highlight;
    }

    /**
     * Return the level of the cheek.
     */
    public int getCheekLevel() {
        return this.cheekLevel;
    }

    /**
     * Return the level of the nose.
     */
    public int getNoseLevel() {
        return this.noseLevel;
    }

    /**
     * Set the level of the nose.
     */
    public void setNoseLevel(int noseLevel) {
        this.noseLevel = noseLevel;
    }

    /**
     * Return the level of the jaw.
     */
    public int getJawLevel() {
        return this.jawLevel;
    }

    public int getEyeLevel() {
        return this.eyeLevel;
    }

    /**
     * Return is the foundation gloss enabled.
     */
    public Boolean getGlossEnabled() {
        return this.glossEnabled;
    }

    /**
     * Return is the foundation shine enabled.
     */
    public Boolean getShineEnabled() {
        return this.shineEnabled;
    }

    public WigSetting getWig() {
        return wig;
    }

    public final void setMakeupId(String val) {
        this.makeupId = val;
    }

    public String getMakeupId() {
        return this.makeupId;
    }

    public void setDefaultStrength(int defaultStrength) {
        this.defaultStrength = defaultStrength;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public void setSmoothEnabled(boolean smoothEnabled) {
        this.smoothEnabled = smoothEnabled;
    }

    public EyeWearSetting getEyeWear() {
        return eyeWear;
    }

    public void setEyeWear(EyeWearSetting setting) {
        // Stores the given instance itself, not a copy; the copy constructor is where eye wear
        // gets duplicated.
        eyeWear = setting;
    }

    public HairBandSetting getHairBand() {
        return hairBand;
    }

    public NecklaceSetting getNecklace() {
        return necklace;
    }

    public EarringsSetting getEarrings() {
        return earrings;
    }

    public HatSetting getHat() {
        return hat;
    }

    public HairDyeSetting getHairDye() {
        return hairDye;
    }

    public void setHairDye(HairDyeSetting hairDye) {
        // Stores the given instance itself; populateFromLook passes a freshly built setting and
        // the copy constructor passes a copy.
        this.hairDye = hairDye;
    }

    public FaceArtSetting getFaceArt() {
        return faceArt;
    }

    public void setFaceArt(FaceArtSetting faceArt) {
        this.faceArt = faceArt;
    }

    public FaceArtSetting getFaceArtExtra() {
        return faceArtExtra;
    }

    public void setFaceArtExtra(FaceArtSetting faceArt) {
        this.faceArtExtra = faceArt;
    }

    public LipLinerSetting getLipLiner() {
        return lipLiner;
    }

    public void setLipLiner(LipLinerSetting lipLiner) {
        this.lipLiner = lipLiner == null ? null : new LipLinerSetting(lipLiner);
    }

    // lookup the setting for given beauty mode; throws for modes without a general setting.
    public BaseMakeupSetting getSettingForMode(BeautyMode mode) {
        // Each returned value is the stored instance, not a copy, and is null when that feature is
        // unset. SKIN_TONER maps to the foundation, FACE_CONTOUR to the contour only, with the
        // highlight reachable only through getHighlight, and FACE_ART to the main face art, not
        // the extra one.
        switch (mode) {
            case EYE_SHADOW:
                return this.getEyeShadow();
            case EYE_CONTACT:
                return this.getEyeContact();
            case LIP_STICK:
                return this.getLipColor();
            case EYE_LINES:
                return this.getEyeLiner();
            case EYE_LASHES:
                return this.getEyeLash();
            case EYE_BROW:
                return this.getEyebrow();
            case SKIN_TONER:
                return this.getFoundation();
            case BLUSH:
                return this.getBlush();
            case FACE_CONTOUR:
                return this.getFaceContour();
            case WIG:
                return this.getWig();
            case HAIR_DYE:
                return this.getHairDye();
            case DOUBLE_EYELID:
                return this.getDoubleEyelid();
            case FACE_ART:
                return this.getFaceArt();
            case EYE_WEAR:
                return getEyeWear();
            case HAIR_BAND:
                return getHairBand();
            case NECKLACE:
                return getNecklace();
            case EARRINGS:
                return getEarrings();
            case HAT:
                return getHat();
            default:
                throw new IllegalArgumentException("get" + "GeneralSetting" + mode + " doesn't have general setting.");
        }
    }

    /**
     * Adds each feature's setting to the event under its own feature key; addSetting receives null
     * for any feature this state lacks. The highlight and contour go in together as one list,
     * highlight first, under a single feature, and the feature parameters are committed once at
     * the end.
     */
    public void reportEvents(com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent event) {
        final FoundationSetting foundationSetting = this.getFoundation();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.Foundation, foundationSetting, event);
        final BaseMakeupSetting blushSetting = this.getBlush();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.Blush, blushSetting, event);
        final BaseMakeupSetting eyelashSetting = this.getEyeLash();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.Eyelashes, eyelashSetting, event);
        final BaseMakeupSetting eyeLinerSetting = this.getEyeLiner();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.EyeLiner, eyeLinerSetting, event);
        final EyeContactSetting eyeContactSetting = this.getEyeContact();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.EyeColor, eyeContactSetting, event);
        final EyeShadowSetting eyeShadowSetting = this.getEyeShadow();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.EyeShadow, eyeShadowSetting, event);
        final LipColorSetting lipColorSetting = this.getLipColor();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.LipColor, lipColorSetting, event);
        final EyeWearSetting eyeWearSetting = this.getEyeWear();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.EyeWear, eyeWearSetting, event);
        // The smoothener is an integer level, not a setting object, so it is written as a plain
        // value under its feature, and the event's feature is set back to null right after the
        // value is written.
        event.setFeature(YMKFeatures.EventFeature.SkinSmoothener);
        event.setValue(String.valueOf(this.getSmoothenerLevel()));
        event.setFeature((YMKFeatures.EventFeature) null);
        final HairDyeSetting hairDyeSetting = this.getHairDye();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.HairDye, hairDyeSetting, event);
        final EyebrowSetting eyebrowSetting = this.getEyebrow();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.Eyebrows, eyebrowSetting, event);
        final HighlightSetting contourSetting = this.getFaceContour();
        final HighlightSetting highlightSetting = this.getHighlight();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSettings(YMKFeatures.EventFeature.HighlightContour, Arrays.asList(new BaseMakeupSetting[]{highlightSetting, contourSetting}), event);
        final LipLinerSetting lipLinerSetting = this.getLipLiner();
        com.torletro.youcammakeup.clflurry.MakeupEventUtils.addSetting(YMKFeatures.EventFeature.LipLiner, lipLinerSetting, event);

        // Must stay last: the parameters are committed only after every feature above has been
        // added.
        event.getFeatureParams().commit();
    }

    /**
     * Fills this state from the look's effect entries, overwriting only the features the look
     * contains; features it lacks keep what this state already held. Single-entry features are set
     * as they are met, so a later entry of the same type replaces an earlier one, while eye
     * shadow, face art, extra face art and hair dye entries are gathered and each built once from
     * the whole group after the loop.
     */
    public final void populateFromLook(YMKPrimitiveData.Look look, MakeupState basicState) {
        final List<YMKPrimitiveData.EffectEntry> effects = PanelDataCenter.getEffects(look);
        List<YMKPrimitiveData.EffectEntry> eyeShadowEntries = new ArrayList<>();
        Collection<YMKPrimitiveData.EffectEntry> faceArtEntries = new ArrayList<>();
        Collection<YMKPrimitiveData.EffectEntry> faceArtExtraEntries = new ArrayList<>();
        List<YMKPrimitiveData.EffectEntry> hairDyeEntries = new ArrayList<>();
        // Counts highlight and contour entries built one by one and is the fallback index handed
        // to createHighlight; for entries that lack their own indices, the first falls back to
        // mask and color index 0, the second to 1.
        int highlightCount = 0;

        for (final YMKPrimitiveData.EffectEntry effect : effects) {
            // cases are ordinals of the effect type
            switch (effect.getEffectType().ordinal()) {
                // Hair dye entries are collected and built together after the loop, since
                // createHairDye can merge colors and skus from several palettes into one setting.
                case 25:
                    hairDyeEntries.add(effect);
                    break;
                case 19:
                    this.setDoubleEyelid(MakeupState.createDoubleEyelid(effect));
                    break;
                // Face art and extra face art are kept in separate groups and become two separate
                // settings.
                case 9:
                    faceArtEntries.add(effect);
                    break;
                case 3:
                    // The entry's level becomes the smoothener level directly; no setting object
                    // is built for it.
                    this.setSmoothenerLevel(effect.getLevel());
                    break;
                case 10:
                    faceArtExtraEntries.add(effect);
                    break;
                case 7: {
                    // Read as (mask index set and color index set) or exactly one color, because
                    // && binds tighter than ||. Example: mask 0 with color 2 takes this branch;
                    // both -1 with three colors takes the split branch below; both -1 with one
                    // color takes this branch with highlightCount as the fallback index.
                    if (effect.getMaskIndex() != -1 && effect.getColorIndex() != -1 || effect.getColors().size() == 1) {
                        final HighlightSetting highlightSetting = MakeupState.createHighlight(effect, highlightCount);
                        final YMKPrimitiveData.Mask.Position maskPos = highlightSetting.getMaskPosition();
                        // Without a mask position the entry can't be placed as highlight or
                        // contour, so it is logged and skipped; break leaves the switch and
                        // highlightCount does not advance.
                        if (maskPos == null) {
                            Log.e("MakeupState", "fromLook. position is null. pattern:" + effect.getPatternId());
                            break;
                        }
                        // Any mask position other than HIGHLIGHT is stored as the face contour.
                        if (maskPos == YMKPrimitiveData.Mask.Position.HIGHLIGHT) {
                            this.setHighlight(highlightSetting);
                        } else {
                            this.setFaceContour(highlightSetting);
                        }
                        highlightCount++;
                    } else {
                        // one entry carries both the highlight (index 0) and the contour (index 1)
                        this.setHighlight(MakeupState.createHighlight(effect, 0));
                        this.setFaceContour(MakeupState.createHighlight(effect, 1));
                    }
                    break;
                }
                // Eye shadow entries are combined after the loop into one setting with one pattern
                // entry per effect entry.
                case 13:
                    eyeShadowEntries.add(effect);
                    break;
                case 11:
                    this.setEyeLiner(MakeupState.createEyeLiner(effect));
                    break;
                case 12:
                    this.setEyeLash(MakeupState.createEyeLash(effect));
                    break;
                case 17:
                    // The look's version is passed on because it decides, together with the
                    // pattern id, whether the eyebrow takes the original-eyebrow mode.
                    this.setEyebrow(MakeupState.createEyebrow(effect, look.getVersion()));
                    break;
                case 18:
                    this.setEyeContact(MakeupState.createEyeContact(effect));
                    break;
                case 1:
                    this.setFoundation(MakeupState.createFoundation(effect));
                    break;
                case 0:
                    this.setBlush(MakeupState.createBlush(effect));
                    break;
                case 21:
                    this.setLipColor(MakeupState.createLipColor(effect));
                    break;
                // Entry types without a case here are ignored and leave this state unchanged.
                default:
                    break;
            }
        }

        // Only non-empty groups are built, so a look without such entries keeps the current eye
        // shadow, face art or hair dye.
        if (!eyeShadowEntries.isEmpty()) {
            this.setEyeShadow(createEyeShadow(eyeShadowEntries));
        }

        if (!faceArtEntries.isEmpty()) {
            this.setFaceArt(MakeupState.createFaceArt(faceArtEntries));
        }
        if (!faceArtExtraEntries.isEmpty()) {
            this.setFaceArtExtra(MakeupState.createFaceArt(faceArtExtraEntries));
        }

        if (!hairDyeEntries.isEmpty()) {
            this.setHairDye(MakeupState.createHairDye(hairDyeEntries));
        }
    }

    /**
     * Builds one eye shadow from all eye-shadow entries of a look; the sku comes from the first
     * entry's palette. A lone entry without a color index keeps its own colors with color and mask
     * index 0. Otherwise each entry becomes a pattern entry whose colors are a copy of its
     * palette's colors with one slot replaced by the entry's own color.
     */
    private static EyeShadowSetting createEyeShadow(List<YMKPrimitiveData.EffectEntry> entries) {
        final String guid = SkuGuidUtils.guidFromPalette(entries.get(0).getPaletteId());
        final SkuMetadata sku = SkuManager.getInstance().getMetadata(guid, true);

        final List<EyeShadowSetting.EyeShadowPatternEntry> eyeShadowPatternEntries = new ArrayList<>();
        final Map<String, String> patternGuidToMaskId = new HashMap<>();
        // Maps each entry's guid to its mask id, read back per entry below; an entry whose guid
        // has no mapping gets a null mask id.
        ApplyEffectUtility.collectMaskIds(patternGuidToMaskId, entries);

        if (entries.size() == 1 && entries.get(0).getColorIndex() == -1) {
            final List<YMKPrimitiveData.MakeupColor> colors = getColorsOrDefault(entries.get(0));
            TemplateConsts.ColorFlags.setHighlighted(colors, 0);
            eyeShadowPatternEntries.add(new EyeShadowSetting.EyeShadowPatternEntry(
                    entries.get(0).getPatternId(),
                    entries.get(0).getPaletteId(),
                    patternGuidToMaskId.get(entries.get(0).getGuid()),
                    0,
                    0,
                    colors));
        } else {
            // Lets entries that share a palette id load its colors only once; the cache lives only
            // for this call.
            final LoadingCache<String, List<YMKPrimitiveData.MakeupColor>> cache = CacheBuilder.newBuilder().build(
                    new CacheLoader<String, List<YMKPrimitiveData.MakeupColor>>() {
                        @Override
                        public List<YMKPrimitiveData.MakeupColor> load(String paletteId) {
                            return PanelDataCenter.getPaletteColors(PanelDataCenter.getPalette(paletteId));
                        }
                    });
            for (int i = 0; i < entries.size(); i++) {
                final YMKPrimitiveData.EffectEntry entry = entries.get(i);
                final List<YMKPrimitiveData.MakeupColor> ogColor = MakeupState.getColorsOrDefault(entry);
                List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                // Each cached color is copied, so the slot overwritten below for one entry changes
                // neither the cached list nor another entry on the same palette.
                for (YMKPrimitiveData.MakeupColor color : cache.getUnchecked(entries.get(i).getPaletteId())) {
                    colors.add(new YMKPrimitiveData.MakeupColor(color));
                }
                // An entry whose palette yields no colors falls back to its own colors.
                if (colors.isEmpty()) {
                    colors.addAll(ogColor);
                }

                // The entry's own color at its position i in the list goes into the slot its color
                // index names. Example: entry 0 with color index 2, one own color and a four-color
                // palette gets slot 2 replaced by its color 0. Without a usable color index slot i
                // is replaced instead; with i+1 more than its own colors, nothing is replaced.
                if (entry.getColorIndex() != -1 && entry.getColorIndex() < colors.size() && i < ogColor.size()) {
                    colors.set(entry.getColorIndex(), getColorOrDefault(entry, i));
                }
                else if (i < colors.size() && i < ogColor.size()){
                    colors.set(i, getColorOrDefault(entry, i));
                }
                TemplateConsts.ColorFlags.setHighlighted(ogColor, 0);

                // a color or mask index of -1 falls back to the entry's position
                final EyeShadowSetting.EyeShadowPatternEntry patternEntry;
                // Example: the second entry with color and mask index -1 gets color index 1 and
                // mask index 1.
                patternEntry = new EyeShadowSetting.EyeShadowPatternEntry(
                        entry.getPatternId(),
                        entry.getPaletteId(),
                        patternGuidToMaskId.get(entry.getGuid()),
                        entry.getColorIndex() != -1 ? entry.getColorIndex() : i,
                        entry.getMaskIndex() != -1 ? entry.getMaskIndex() : i,
                        colors);
                eyeShadowPatternEntries.add(patternEntry);
            }
        }
        return new EyeShadowSetting(sku, eyeShadowPatternEntries);
    }

    /**
     * Uses the entry's first color, or a default, as the only color and its intensity as the
     * strength. When the palette id yields an empty sku guid, the sku is looked up by palette
     * within the skin-toner mode instead of by guid.
     */
    private static FoundationSetting createFoundation(YMKPrimitiveData.EffectEntry entry) {
        final YMKPrimitiveData.MakeupColor color = MakeupState.getColorOrDefault(entry, 0);
        final SkuManager skuManager = SkuManager.getInstance();
        final String guid = SkuGuidUtils.guidFromPalette(entry.getPaletteId());
        final SkuMetadata sku = TextUtils.isEmpty(guid) ? skuManager.getMetadataForPalette(BeautyMode.SKIN_TONER, entry.getPaletteId(), Collections.<SkuMetadata>emptyList()) : skuManager.getMetadata(guid, true);

        return new FoundationSetting(sku, entry.getPaletteId(), entry.getPackStyle().getColorGroupId(), Collections.singletonList(color), color.getIntensity(), entry.getIntensityMode());
    }

    /**
     * Eyeliner, eyelash and blush are built alike: the sku from the palette's guid, the entry's
     * colors, or one default color when it has none, and the first color's intensity as the
     * strength.
     */
    private static BaseMakeupSetting createEyeLiner(YMKPrimitiveData.EffectEntry entry) {
        final List<YMKPrimitiveData.MakeupColor> colors = MakeupState.getColorsOrDefault(entry);
        final String guid = SkuGuidUtils.guidFromPalette(entry.getPaletteId());
        final SkuMetadata sku = SkuManager.getInstance().getMetadata(guid, true);

        return new BaseMakeupSetting(sku, entry.getPatternId(), entry.getPaletteId(), entry.getPackStyle().getColorGroupId(), entry.getStyleId(), colors, colors.get(0).getIntensity());
    }

    private static BaseMakeupSetting createEyeLash(YMKPrimitiveData.EffectEntry entry) {
        final List<YMKPrimitiveData.MakeupColor> colors = MakeupState.getColorsOrDefault(entry);
        final String guid = SkuGuidUtils.guidFromPalette(entry.getPaletteId());
        final SkuMetadata sku = SkuManager.getInstance().getMetadata(guid, true);

        return new BaseMakeupSetting(sku, entry.getPatternId(), entry.getPaletteId(), entry.getPackStyle().getColorGroupId(), entry.getStyleId(), colors, colors.get(0).getIntensity());
    }

    private static BaseMakeupSetting createBlush(YMKPrimitiveData.EffectEntry entry) {
        final List<YMKPrimitiveData.MakeupColor> colors = MakeupState.getColorsOrDefault(entry);
        final String guid = SkuGuidUtils.guidFromPalette(entry.getPaletteId());
        final SkuMetadata sku = SkuManager.getInstance().getMetadata(guid, true);

        return new BaseMakeupSetting(sku, entry.getPatternId(), entry.getPaletteId(), entry.getPackStyle().getColorGroupId(), entry.getStyleId(), colors, colors.get(0).getIntensity());
    }

    /**
     * Strength comes from the first color's intensity, while the separate intensity and the four
     * gloss values come from the lip-color database row matched by pattern and palette id.
     */
    private static LipColorSetting createLipColor(YMKPrimitiveData.EffectEntry entry) {
        final List<YMKPrimitiveData.MakeupColor> colors = MakeupState.getColorsOrDefault(entry);
        final String guid = SkuGuidUtils.guidFromPalette(entry.getPaletteId());
        final SkuMetadata sku = SkuManager.getInstance().getMetadata(guid, true);
        final LipColorInfo.Entry faceInfoEntry = LipColorDao.query(AppContext.getContext(), entry.getPatternId(), entry.getPaletteId());

        return new LipColorSetting(sku, entry.getPatternId(), entry.getPaletteId(), entry.getPackStyle().getColorGroupId(), entry.getStyleId(), colors, colors.get(0).getIntensity(), faceInfoEntry.getIntensity(),
                new LipColorParams(faceInfoEntry.getGlossIntensity(), faceInfoEntry.getGlossSize(), faceInfoEntry.getGlossSpread(), faceInfoEntry.getGlossThreshold()));
    }

    /**
     * Builds the eyebrow from the entry and the first mask of its pattern. Lightness, saturation,
     * darkness and coverage use the entry's eyebrow params unless they equal -1000, in which case
     * the mask's value is used; softness tries the params, then the entry, treating -1 as absent,
     * then the mask. Example: params lightness -1000 with mask lightness 30 gives 30.
     */
    private static EyebrowSetting createEyebrow(YMKPrimitiveData.EffectEntry entry, float versionFromLook) {
        final List<YMKPrimitiveData.MakeupColor> colors = MakeupState.getColorsOrDefault(entry);
        final String guid = SkuGuidUtils.guidFromPalette(entry.getPaletteId());
        final SkuMetadata sku = SkuManager.getInstance().getMetadata(guid, true);
        final YMKPrimitiveData.Mask mask = (YMKPrimitiveData.Mask) TemplateUtils.getPatternMasks(entry.getPatternId()).get(0);

        // The mode value fills the existence argument, which the base class keeps as strength;
        // opacity, tint, shade, mirroring and flipping are taken only from the mask.
        return new EyebrowSetting(sku, entry.getPatternId(), entry.getPaletteId(), entry.getPackStyle().getColorGroupId(), colors,
                PanelDataCenter.isOriginalEyebrowMode(versionFromLook, entry.getPatternId()) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getValue() : EyebrowModeUtils.getModeFromColor(colors.get(0)),
                entry.getEyebrowParams().getLightness() != -1000 ? entry.getEyebrowParams().getLightness() : mask.getLightness(),
                entry.getEyebrowParams().getSaturation() != -1000 ? entry.getEyebrowParams().getSaturation() : mask.getSaturation(),
                entry.getEyebrowParams().getDarkness() != -1000 ? entry.getEyebrowParams().getDarkness() : mask.getDarkness(),
                entry.getEyebrowParams().getCoverage() != -1000 ? entry.getEyebrowParams().getCoverage() : mask.getCoverage(),
                entry.getEyebrowParams().getSoftness() != -1 ? entry.getEyebrowParams().getSoftness() : (entry.getSoftness() != -1? entry.getSoftness() : mask.getSoftness()),
                mask.getOpacity(),
                mask.getTint(), mask.getShade(),
                mask.isMirrored(), mask.isFlipped());
    }

    /**
     * Unlike the other create methods, the sku guid is derived from the pattern id, not the
     * palette id. Strength is the first color's intensity, or 40 when the list is null or empty;
     * size strength comes straight from the entry.
     */
    private static EyeContactSetting createEyeContact(YMKPrimitiveData.EffectEntry entry) {
        final List<YMKPrimitiveData.MakeupColor> colors = MakeupState.getColorsOrDefault(entry);
        final String guid = SkuGuidUtils.guidFromPattern(entry.getPatternId());
        final SkuMetadata sku = SkuManager.getInstance().getMetadata(guid, true);

        return new EyeContactSetting(sku, entry.getPatternId(), entry.getPaletteId(), entry.getPackStyle().getColorGroupId(), colors, colors == null || colors.isEmpty() ? 40 : colors.get(0).getIntensity(), entry.getSizeStrength());
    }

    /**
     * The first color, or a default, supplies both the color and the strength; DoubleEyelidSetting
     * fills in the default sku metadata.
     */
    private static DoubleEyelidSetting createDoubleEyelid(YMKPrimitiveData.EffectEntry effect) {
        final YMKPrimitiveData.MakeupColor color = MakeupState.getColorOrDefault(effect, 0);

        return new DoubleEyelidSetting(effect.getPatternId(), color.getIntensity(), color);
    }

    /**
     * Builds one hair dye from one or more entries. Colors start from the first entry's colors, or
     * one default color, and take hair-dye modes from the palette colors through applyModeToColor
     * or mergeColors. Contrast, brightness, color group, style and pattern all come from the first
     * entry.
     */
    private static HairDyeSetting createHairDye(List<YMKPrimitiveData.EffectEntry> hairDyes) {
        int i = 0;
        List<YMKPrimitiveData.MakeupColor> settingColors = getColorsOrDefault(hairDyes.get(0));
        PackInfo.Style packStyle = hairDyes.get(0).getPackStyle();
        String style = packStyle.getColorGroupId();
        List<SkuMetadata> sku = new ArrayList<>();
        List<String> patternIds = new ArrayList<>();

        // With one entry, its colors are matched to its palette only when both lists are non-empty
        // and equally long; one color takes the palette's first mode, several are merged slot by
        // slot. patternIds and sku get a single element, the palette id and its sku.
        if (hairDyes.size() == 1) {
            String paletteId = hairDyes.get(0).getPaletteId();
            List<YMKPrimitiveData.MakeupColor> paletteColors = new ArrayList<>();
            YMKPrimitiveData.PaletteInfo paletteRes = PanelDataCenter.getPalette(paletteId);
            if (YMKPrimitiveData.PaletteInfo.EMPTY != paletteRes) {
                paletteColors = PanelDataCenter.getPaletteColors(paletteRes);
            }
            if (!CollectionUtils.isEmpty(settingColors) && !CollectionUtils.isEmpty(paletteColors) && settingColors.size() == paletteColors.size()) {
                if (settingColors.size() == 1) {
                    YMKPrimitiveData.MakeupColor color = HairDyeSettingHelper.applyModeToColor(settingColors.get(0), paletteColors.get(0).getHairDyeMode());
                    settingColors.clear();
                    settingColors.add(color);
                } else {
                    settingColors = HairDyeSettingHelper.mergeColors(paletteColors, settingColors);
                }
            }
            patternIds.add(paletteId);
            sku.add(SkuManager.getInstance().getMetadata(SkuGuidUtils.guidFromPalette(paletteId), true));
        } else {
            // With several entries, palette colors are concatenated in entry order, and for each
            // color its palette id and a sku are appended, so the three lists stay equally long.
            // Example: palette A with two colors and B with one give ids A, A, B and three skus,
            // each looked up from the first entry's palette.
            List<YMKPrimitiveData.MakeupColor> paletteColors = new ArrayList<>();
            for (i = 0; i < hairDyes.size(); i++) {
                String paletteId = hairDyes.get(i).getPaletteId();
                List<YMKPrimitiveData.MakeupColor> packColor = new ArrayList<>();
                YMKPrimitiveData.PaletteInfo paletteRes = PanelDataCenter.getPalette(paletteId);
                if (YMKPrimitiveData.PaletteInfo.EMPTY != paletteRes) {
                    packColor = PanelDataCenter.getPaletteColors(paletteRes);
                }
                for (YMKPrimitiveData.MakeupColor color : packColor) {
                    paletteColors.add(color);
                    patternIds.add(paletteId);
                    String guid = SkuGuidUtils.guidFromPalette(hairDyes.get(0).getPaletteId());
                    sku.add(SkuManager.getInstance().getMetadata(guid, true));
                }
            }
            // mergeColors hands back the first entry's colors unchanged unless their count equals
            // the combined palette count, three in the example above.
            settingColors = HairDyeSettingHelper.mergeColors(paletteColors, settingColors);
        }

        // The palette id here is the empty string; per-color palette ids go into the options
        // below. The first color's intensity becomes the strength.
        BaseMakeupSetting hairDyeInfo = new BaseMakeupSetting(sku, hairDyes.get(0).getPatternId(),
                "", style, hairDyes.get(0).getStyleId(), settingColors, settingColors.get(0).getIntensity());

        List<HairDyeParams.Option> options = HairDyeParams.createOptions(patternIds, settingColors);

        // Options are paired by position with sku and patternIds, so there must not be more
        // options than entries in those lists.
        for (i = 0; i < options.size(); i++) {
            HairDyeParams.Option temp = options.get(i);
            temp.setSkuGuid(sku.get(i).getGuid());
            temp.setPaletteId(patternIds.get(i));
        }

        HairDyeParams setting = new HairDyeParams.Builder()
                .setOptions(options)
                .setContrast(packStyle.getContrast())
                .setBrightness(packStyle.getBrightness())
                .build();

        return new HairDyeSetting(hairDyeInfo, setting);
    }

    /**
     * Adds each entry's pattern id with its first color, or null when it has none, in entry order.
     * A repeated pattern id appears twice in the id list but keeps only the last color in the map.
     */
    private static FaceArtSetting createFaceArt(Iterable<YMKPrimitiveData.EffectEntry> panelEntries) {
        FaceArtSetting setting = new FaceArtSetting();

        for (YMKPrimitiveData.EffectEntry entry : panelEntries) {
            List<YMKPrimitiveData.MakeupColor> colors = entry.getColors();
            YMKPrimitiveData.MakeupColor color = colors.isEmpty() ? null : colors.get(0);
            setting.addColor(entry.getPatternId(), color);
        }

        return setting;
    }

    // index is the fallback for the mask index and the color index
    private static HighlightSetting createHighlight(YMKPrimitiveData.EffectEntry entry, int index) {
        List<YMKPrimitiveData.MakeupColor> colorsBefore = MakeupState.getColorsOrDefault(entry);
        List<YMKPrimitiveData.MakeupColor> colorsAfter = null;

        YMKPrimitiveData.PaletteInfo pattern = PanelDataCenter.getPalette(entry.getPaletteId());
        // blockingGet waits on the calling thread until the palette colors are loaded.
        colorsAfter = (List<YMKPrimitiveData.MakeupColor>) PanelDataCenter.loadPaletteColors(pattern)
                .blockingGet();

        final String guid = SkuGuidUtils.guidFromPalette(entry.getPaletteId());
        final SkuMetadata sku = SkuManager.getInstance().findMetadata(guid);
        // When the entry names a color index, the palette color at that index takes the intensity
        // of the entry's own color at the fallback index, or of a default color when index lies
        // outside the entry's colors. The palette list is then used as the setting's colors.
        if (entry.getColorIndex() != -1)
            colorsAfter.get(entry.getColorIndex()).setIntensity(MakeupState.getColorOrDefault(entry, index).getIntensity());

        // The entry's palette index becomes the setting's palette index, followed by the mask
        // index and the color index, each falling back to index when the entry holds -1. Example:
        // mask -1 and color 3 built with index 1 give mask index 1 and color index 3; strength is
        // the intensity of the entry's color at position 1, or of a default color.
        return new HighlightSetting(sku, entry.getPatternId(), entry.getPaletteId(),
                entry.getPackStyle().getColorGroupId(),
                entry.getColorIndex() != -1? colorsAfter: colorsBefore,
                MakeupState.getColorOrDefault(entry, index).getIntensity(),
                entry.getPaletteIndex(),
                entry.getMaskIndex() != -1 ? entry.getMaskIndex() : index,
                entry.getColorIndex() != -1 ? entry.getColorIndex() : index);
    }

    /**
     * Returns a new one-element list holding a default color when the entry is null or reports no
     * colors, logging the call stack at debug level; otherwise returns the entry's colors as the
     * entry gives them. Callers read the first element of the result.
     */
    private static List<YMKPrimitiveData.MakeupColor> getColorsOrDefault(YMKPrimitiveData.EffectEntry entry) {
        if (entry == null || entry.getColorCount() <= 0) {
            final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            colors.add(new YMKPrimitiveData.MakeupColor(0));
            Log.debug("getEffectMakeupColor", "Create a default color.\n" +
                    Arrays.toString(Thread.currentThread().getStackTrace()));
            return colors;
        }
        return entry.getColors();
    }

    /**
     * Returns the entry's color at colorIndex, or a new default color when the entry or its list
     * is null or the index lies outside 0 to size-1. Example: index 2 on a two-color entry gives
     * the default.
     */
    private static YMKPrimitiveData.MakeupColor getColorOrDefault(YMKPrimitiveData.EffectEntry entry, int colorIndex) {
        final List<YMKPrimitiveData.MakeupColor> colors = entry != null ? entry.getColors() : null;
        YMKPrimitiveData.MakeupColor color = colors != null && colorIndex >= 0 && colorIndex < colors.size() ? colors.get(colorIndex) : null;

        if (color == null) {
            color = new YMKPrimitiveData.MakeupColor(0);
            Log.debug("getEffectMakeupColor", "Create a default color.\n" +
                    Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return color;
    }

    public void setCacheMode(VN_MakeupCacheMode mode) {
        this.cacheMode = mode;
    }

    public VN_MakeupCacheMode getCacheMode() {
        return this.cacheMode;
    }

    /**
     * Fixed at 80; read by the field initializer and by the no-arg constructor.
     */
    private static int getDefaultStrength() {
        return 80;
    }

    // type definitions
    public static class BaseMakeupSetting {

        /**
         * Every constructor that takes colors copies each MakeupColor into this list, so a setting
         * does not share color objects with its source; getColors returns the list itself, so
         * callers can change it in place.
         */
        private final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
        private String patternId;
        private String paletteId;
        private String styleId;
        private String colorGroupId;
        private int strength;

        /**
         * Never reassigned after construction; the constructors here build unmodifiable lists, and
         * the copy constructor shares the other setting's list.
         */
        private final List<SkuMetadata> skus;

        /**
         * Settings built this way carry the default sku, no colors, null ids and strength 0.
         */
        public BaseMakeupSetting() {
            skus = Collections.singletonList(SkuManager.DEFAULT_METADATA);
        }

        /**
         * A null other gives no skus, null ids, strength 0 and no colors; otherwise ids and
         * strength are copied, each color is copied, and the sku list is shared.
         */
        public BaseMakeupSetting(BaseMakeupSetting other) {
            skus = other == null ? Collections.<SkuMetadata>emptyList() : other.getSkus();
            patternId = other == null ? null : other.getPatternId();
            paletteId = other == null ? null : other.getPaletteId();
            colorGroupId = other == null ? null : other.getColorGroupId();
            styleId = other == null ? null : other.getStyleId();
            strength = other == null ? 0 : other.getStrength();
            if (other != null) {
                for (YMKPrimitiveData.MakeupColor color : other.colors) {
                    colors.add(new YMKPrimitiveData.MakeupColor(color));
                }
            }
        }

        public BaseMakeupSetting(List<SkuMetadata> sku) {
            this.skus = Collections.unmodifiableList(new ArrayList<>(sku));
        }

        public BaseMakeupSetting(SkuMetadata sku) {
            this(Collections.singletonList(sku));
        }

        public BaseMakeupSetting(SkuMetadata sku, String patternId, String paletteId, String colorGroupId, String styleId, Iterable<YMKPrimitiveData.MakeupColor> colors, int strength) {
            this(sku);
            this.patternId = patternId;
            this.paletteId = paletteId;
            this.colorGroupId = colorGroupId;
            this.styleId = styleId;
            this.strength = strength;
            for (YMKPrimitiveData.MakeupColor color : colors) {
                this.colors.add(new YMKPrimitiveData.MakeupColor(color));
            }
        }

        /**
         * For single-color features: palette, color group and style ids stay null, and a null
         * color leaves the color list empty.
         */
        public BaseMakeupSetting(SkuMetadata sku, String patternId, YMKPrimitiveData.MakeupColor color, int strength) {
            this(sku);
            this.patternId = patternId;
            this.strength = strength;
            if (color != null) {
                colors.add(new YMKPrimitiveData.MakeupColor(color));
            }
        }

        public BaseMakeupSetting(List<SkuMetadata> sku, String patternId, String paletteId, String colorGroupId, String styleId, Iterable<YMKPrimitiveData.MakeupColor> colors, int strength) {
            this(sku);
            this.patternId = patternId;
            this.paletteId = paletteId;
            this.colorGroupId = colorGroupId;
            this.styleId = styleId;
            this.strength = strength;
            for (YMKPrimitiveData.MakeupColor color : colors) {
                this.colors.add(new YMKPrimitiveData.MakeupColor(color));
            }
        }


        /**
         * Only the first sku is returned, or null when there are none; copies built from it, such
         * as EyebrowSetting's copy constructor, keep just that first sku.
         */
        public SkuMetadata getSku() {
            return CollectionUtils.isEmpty(skus) ? null : skus.get(0);
        }

        public List<SkuMetadata> getSkus() {
            return skus;
        }

        public String getPatternId() {
            return patternId;
        }

        public String getPaletteId() {
            return paletteId;
        }


        public String getStyleId() {
            return styleId;
        }


        public String getColorGroupId() {
            return colorGroupId;
        }


        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return colors;
        }

        public YMKPrimitiveData.MakeupColor getFirstColor() {
            return colors.isEmpty() ? null : colors.get(0);
        }

        public int getStrength() {
            return strength;
        }

        /**
         * An id of what this setting applies: equal settings have equal ids, so the engine can
         * reuse what it drew for one.
         */
        public int getId() {
            // The fields are read directly while the colors go through getColors(), so subclasses
            // that override getColors change the id through their colors; eye shadow and lip
            // liner, whose base fields are unset, hash only their pattern entries' selected colors
            // and strength 0.
            return java.util.Arrays.hashCode(new Object[]{patternId, paletteId, styleId, colorGroupId, strength, getColors()});
        }

        /**
         * The strength of the setting.
         */
        public int getIntensity() {
            // Same as getStrength in this class; LipColorSetting overrides it with its own
            // intensity value.
            return strength;
        }

        public void setStrength(int strength) {
            this.strength = strength;
        }


        @Override
        public String toString() {
            String str = "";
            str += ("Skus=" + skus);
            str += (", getStyleID=" + getStyleId());
            str += (", getPatternID=" + getPatternId());
            str += (", getPaletteID=" + getPaletteId());
            str += (", getStrength=" + getStrength());
            str += (", getColors=" + getColors());
            return str;
        }

        /**
         * Compares the colors with the palette's stock colors: a different count, or any slot
         * whose color differs by equals or by transparency, counts as changed. Example: a
         * two-color palette and a setting whose second color has another transparency gives true.
         */
        public boolean hasChanged() {
            YMKPrimitiveData.PaletteInfo packColorComp = PanelDataCenter.getPalette(getPaletteId());

            if (getColors().size() != packColorComp.getColorCount()) {
                return true;
            }

            for(int i=0;i<packColorComp.getColorCount();++i) {
                YMKPrimitiveData.MakeupColor origin = PanelDataCenter.getPaletteColors(packColorComp).get(i);
                YMKPrimitiveData.MakeupColor mine = getColors().get(i);
                if (!origin.equals(mine) || origin.getTransparency() != mine.getTransparency() ) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class FoundationSetting extends BaseMakeupSetting {
        /**
         * NORMAL unless a constructor sets another mode; the copy constructor reads the mode from
         * other, so other must not be null.
         */
        private YMKPrimitiveData.FoundationIntensityMode m_foundationintensityMode = YMKPrimitiveData.FoundationIntensityMode.NORMAL;

        public FoundationSetting(SkuMetadata sku, String paletteId, String colorGroupId, Iterable<YMKPrimitiveData.MakeupColor> colors, int strength, YMKPrimitiveData.FoundationIntensityMode intensityMode) {
            // This constructor fixes the pattern id to the default foundation pattern and leaves
            // the style id null.
            super(sku, YMKPrimitiveData.FoundationPattern.DEFAULT.getId(), paletteId, colorGroupId, null, colors, strength);
            this.m_foundationintensityMode = intensityMode;
        }

        public FoundationSetting(FoundationSetting other) {
            super(other);
            m_foundationintensityMode = other.m_foundationintensityMode;
        }

        public YMKPrimitiveData.FoundationIntensityMode getIntensityMode() {
            return m_foundationintensityMode;
        }

        public IntensityInfo getIntensityInfo() {
            return new IntensityInfo(m_foundationintensityMode);
        }

        /**
         * The intensity mode as the engine takes it: its index (NORMAL 0, LIGHT 1, FULL 2).
         */
        public static final class IntensityInfo {
            public final int uiFoundationIntensityMode;

            IntensityInfo(YMKPrimitiveData.FoundationIntensityMode mode) {
                // A null mode is sent as 0.
                this.uiFoundationIntensityMode = mode == null ? 0 : mode.ordinal();
            }
        }
    }

    public static class EyeContactSetting extends BaseMakeupSetting {
        private int sizeStrength;

        public EyeContactSetting(SkuMetadata sku, String patternId, String paletteId, String colorGroupId, List<YMKPrimitiveData.MakeupColor> colors, int strength, int sizeStrength) {
            super(sku, patternId, paletteId, colorGroupId, null, colors, strength);
            this.sizeStrength = sizeStrength;
        }

        public EyeContactSetting(EyeContactSetting other) {
            super(other);
            // A null other gives size strength 0.
            this.sizeStrength = other == null ? 0 : other.getSizeStrength();
        }

        public int getSizeStrength() {
            return sizeStrength;
        }

        @Override
        public String toString() {
            String str = super.toString();
            str += (", getSizeStrength=" + String.valueOf(getSizeStrength()));
            return str;
        }
    }

    public static class EyebrowSetting extends BaseMakeupSetting {
        private int lightnessLevel;
        private int saturationLevel;
        private int darknessLevel;
        private int coverageLevel;
        private int softness;
        private int opacity;
        private int tint;
        private int shade;
        private boolean mirrored;
        private boolean flipped;

        /**
         * The existence value is stored as the base strength, and packId and packStyle fill the
         * palette id and the color group id; the style id stays null.
         */
        public EyebrowSetting(SkuMetadata sku, String maskId, String packId, String packStyle, List<YMKPrimitiveData.MakeupColor> colors,
                              int existence, int lightness, int saturation, int darkness, int coverage, int softness,
                              int opacity, int tint, int shade, boolean mirrored, boolean flipped) {
            super(sku, maskId, packId, packStyle, null, colors, existence);
            this.lightnessLevel = lightness;
            this.saturationLevel = saturation;
            this.darknessLevel = darkness;
            this.coverageLevel = coverage;
            this.softness = softness;
            this.opacity = opacity;
            this.tint = tint;
            this.shade = shade;
            this.mirrored = mirrored;
            this.flipped = flipped;
        }

        /**
         * Takes the ten shape values from settings, which must not be null.
         */
        public EyebrowSetting(SkuMetadata sku, String maskId, String packId, String packStyle, Iterable<YMKPrimitiveData.MakeupColor> colors, int existence, EyebrowModel.Shape.Settings settings) {
            super(sku, maskId, packId, packStyle, null, colors, existence);
            lightnessLevel = settings.getLightness();
            saturationLevel = settings.getSaturation();
            darknessLevel = settings.getDarkness();
            coverageLevel = settings.getCoverage();
            softness = settings.getSoftness();
            opacity = settings.getOpacity();
            tint = settings.getTint();
            shade = settings.getShade();
            mirrored = settings.isMirrored();
            flipped = settings.isFlipped();
        }

        /**
         * Rebuilt through the full base constructor rather than the base copy constructor, so only
         * the first sku is kept and the colors are copied; a null other gives null ids, no colors,
         * strength 0 and zeroed shape values.
         */
        public EyebrowSetting(EyebrowSetting other) {
            super(other == null ? null : other.getSku(), other == null ? null : other.getPatternId(), other == null ? null : other.getPaletteId(),
                    other == null ? null : other.getColorGroupId(), other == null ? null : other.getStyleId(),
                    other == null ? Collections.<YMKPrimitiveData.MakeupColor>emptyList() : other.getColors(), other == null ? 0 : other.getStrength());
            if (other != null) {
                this.lightnessLevel = other.lightnessLevel;
                this.saturationLevel = other.saturationLevel;
                this.darknessLevel = other.darknessLevel;
                this.coverageLevel = other.coverageLevel;
                this.softness = other.softness;
                this.opacity = other.opacity;
                this.tint = other.tint;
                this.shade = other.shade;
                this.mirrored = other.mirrored;
                this.flipped = other.flipped;
            }
        }

        public int getLightnessLevel() {
            return lightnessLevel;
        }

        public int getSaturationLevel() {
            return saturationLevel;
        }

        public int getDarknessLevel() {
            return darknessLevel;
        }

        public int getCoverageLevel() {
            return coverageLevel;
        }

        public int getSoftness() {
            return softness;
        }

        public int getOpacity() {
            return opacity;
        }

        public int getTint() {
            return tint;
        }

        public int getShade() {
            return shade;
        }

        public boolean isMirrored() {
            return mirrored;
        }

        public boolean isFlipped() {
            return flipped;
        }
    }

    /**
     * Holds one highlight or contour: colors plus the palette index, the mask index that picks its
     * mask within the pattern, and a color index. Mask and color index start at -1; resolvedIndex
     * changes only through setResolvedIndex.
     */
    public static final class HighlightSetting extends BaseMakeupSetting {
        private int paletteIndex;
        /**
         * A second copy of the pattern id, read by getMaskPosition.
         */
        private String patternId2;
        private int maskIndex = -1;
        private int colorIndex = -1;
        private int resolvedIndex = -1;

        /**
         * Copies the indices and pattern id but not resolvedIndex, which starts again at -1; other
         * must not be null.
         */
        HighlightSetting(HighlightSetting other) {
            super(other);
            paletteIndex = other.paletteIndex;
            patternId2 = other.getPatternId();
            maskIndex = other.getMaskIndex();
            colorIndex = other.getColorIndex();
        }

        /**
         * The seventh parameter is stored as the palette index and the ninth as the color index;
         * createHighlight passes the entry's palette index and the resolved color index in those
         * places. The style id is the empty string.
         */
        public HighlightSetting(SkuMetadata sku, String patternId, String paletteId, String colorGroupId, List<YMKPrimitiveData.MakeupColor> colors, int strength, int colorIndex, int maskIndex, int packIndex) {
            super(sku, patternId, paletteId, colorGroupId, "", colors, strength);
            paletteIndex = colorIndex;
            this.maskIndex = maskIndex;
            this.colorIndex = packIndex;
            this.patternId2 = patternId;
        }

        public int getPaletteIndex() {
            return paletteIndex;
        }

        public int getMaskIndex() {
            return maskIndex;
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public int getResolvedIndex() {
            return resolvedIndex;
        }

        public void setResolvedIndex(int index) {
            resolvedIndex = index;
        }

        /**
         * Null when there is no pattern id or the mask index is -1 or lower; otherwise the
         * position of that mask in the pattern's mask list, which must be long enough for the
         * index.
         */
        public YMKPrimitiveData.Mask.Position getMaskPosition() {
            if (TextUtils.isEmpty(patternId2))
                return null;
            final List<YMKPrimitiveData.Mask> mask = PanelDataCenter.getMasks(patternId2);
            YMKPrimitiveData.Mask.Position pos = null;
            if (maskIndex > -1)
                pos = mask.get(maskIndex).getPosition();

            return pos;
        }
    }

    /**
     * Eye shadow made of pattern entries, one per effect entry, each with its own palette, mask
     * and full color list. super(sku) leaves the base ids and colors unset; pattern id, palette id
     * and colors are derived from the entries.
     */
    public static final class EyeShadowSetting extends BaseMakeupSetting {

        private final List<EyeShadowPatternEntry> patterns = new ArrayList<>();

        public EyeShadowSetting(SkuMetadata sku, List<EyeShadowPatternEntry> patterns) {
            super(sku);
            setPatterns(patterns);
        }

        /**
         * A null other gives a null sku and no pattern entries.
         */
        public EyeShadowSetting(EyeShadowSetting other) {
            this(other == null ? null : other.getSku(), other == null ? Collections.<EyeShadowPatternEntry>emptyList() : other.getPatterns());
        }

        /**
         * Replaces the entries with copies, each of which copies its colors, so neither the
         * caller's list nor its entries are shared.
         */
        public void setPatterns(List<EyeShadowPatternEntry> patterns) {
            this.patterns.clear();
            for (EyeShadowPatternEntry entry : patterns) {
                this.patterns.add(new EyeShadowPatternEntry(entry.patternId, entry.paletteId, entry.maskId, entry.paletteColorIndex, entry.patternMaskIndex, entry.colors));
            }
        }

        public List<EyeShadowPatternEntry> getPatterns() {
            return Collections.unmodifiableList(patterns);
        }

        public List<EyeShadowPatternEntry> getPatternEntries() {
            return getPatterns();
        }

        @Override
        public String getPatternId() {
            return patterns.isEmpty() ? null : patterns.get(0).patternId;
        }

        @Override
        public String getPaletteId() {
            return patterns.isEmpty() ? null : patterns.get(0).paletteId;
        }

        @Override
        @Deprecated
        public YMKPrimitiveData.MakeupColor getFirstColor() {
            // Callers must use getColors or the pattern entries instead; this method throws on
            // every call.
            throw new UnsupportedOperationException();
        }

        /**
         * Picks from each entry the color at its palette color index, skipping entries whose index
         * is not below their color count. Example: index 2 over four colors and index 5 over four
         * colors yield one color, the first entry's slot 2.
         */
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            for (EyeShadowPatternEntry entry : patterns) {
                if (entry.paletteColorIndex < entry.colors.size()) {
                    colors.add(entry.colors.get(entry.paletteColorIndex));
                }
            }
            return colors;
        }

        @Override
        public String toString() {
            String str;
            str = ("Sku guid=" + (getSku() == null ? "NULL metadata" : getSku().getGuid()));
            str += (", getColorUnits=" + getPatterns());
            return str;
        }

        /**
         * An entry counts as changed when its palette color index is past the palette's stock
         * colors, or its selected color differs from the stock color at that index by equals or by
         * transparency. The per-call cache loads each palette once and is emptied before
         * returning.
         */
        @Override
        public boolean hasChanged() {
            final LoadingCache<String, List<YMKPrimitiveData.MakeupColor>> cache = CacheBuilder.newBuilder().build(
                    new CacheLoader<String, List<YMKPrimitiveData.MakeupColor>>() {
                        @Override
                        public List<YMKPrimitiveData.MakeupColor> load(String paletteId) {
                            return PanelDataCenter.getPaletteColors(PanelDataCenter.getPalette(paletteId));
                        }
                    });
            for (final EyeShadowPatternEntry entry : patterns) {
                final List<YMKPrimitiveData.MakeupColor> origins = cache.getUnchecked(entry.getPaletteId());
                if (entry.getPaletteColorIndex() >= origins.size() || !origins.get(entry.getPaletteColorIndex()).equals(entry.getColors().get(entry.getPaletteColorIndex()))
                        || origins.get(entry.getPaletteColorIndex()).getTransparency() != entry.getColors().get(entry.getPaletteColorIndex()).getTransparency() ) {
                    cache.invalidateAll();
                    return true;
                }
            }
            cache.invalidateAll();
            return false;
        }

        /**
         * Fields are final and the color list is copied in and handed out unmodifiable; only the
         * MakeupColor objects themselves can still change.
         */
        public static class EyeShadowPatternEntry {

            private final String patternId;
            private final String paletteId;
            private final String maskId;
            private final int paletteColorIndex;
            private final int patternMaskIndex;
            private final List<YMKPrimitiveData.MakeupColor> colors;

            public EyeShadowPatternEntry(String patternId, String paletteId, String maskId, int paletteColorIndex, int patternMaskIndex, List<YMKPrimitiveData.MakeupColor> colors) {
                this.patternId = patternId;
                this.paletteId = paletteId;
                this.maskId = maskId;
                this.paletteColorIndex = paletteColorIndex;
                this.patternMaskIndex = patternMaskIndex;
                this.colors = new ArrayList<>();
                for (YMKPrimitiveData.MakeupColor color : colors) {
                    this.colors.add(new YMKPrimitiveData.MakeupColor(color));
                }
            }

            public String getPatternId() {
                return patternId;
            }

            public String getPaletteId() {
                return paletteId;
            }

            public String getMaskId() {
                return maskId;
            }

            public int getPaletteColorIndex() {
                return paletteColorIndex;
            }

            public int getPatternMaskIndex() {
                return patternMaskIndex;
            }

            /**
             * Returns the same value as getPatternMaskIndex.
             */
            public int getMaskIndex() {
                return patternMaskIndex;
            }

            public List<YMKPrimitiveData.MakeupColor> getColors() {
                // unmodifiable for common use
                return Collections.unmodifiableList(colors);
            }

            @Override
            public String toString() {
                String result = "";
                result += ("patternId=" + patternId);
                result += (", paletteId=" + paletteId);
                result += (", paletteColorIndex=" + paletteColorIndex);
                result += (", patternMaskIndex=" + patternMaskIndex);
                result += (", colors=" + colors);
                return result;
            }
        }
    }

    /**
     * Adds an intensity kept apart from the base strength, plus gloss parameters; getIntensity
     * returns that intensity, not the strength.
     */
    public static final class LipColorSetting extends BaseMakeupSetting {
        private LipColorParams params;
        private int intensity;

        public LipColorSetting(SkuMetadata sku, String patternId, String paletteId, String colorGroupId, String styleId, Iterable<YMKPrimitiveData.MakeupColor> colors, int strength, int intensity, LipColorParams params) {
            super(sku, patternId, paletteId, colorGroupId, styleId, colors, strength);
            this.intensity = intensity;
            this.params = params;
        }

        /**
         * LipColorParams has only final fields, so the copy shares the same instance; other must
         * not be null.
         */
        public LipColorSetting(LipColorSetting other) {
            super(other);
            this.intensity = other.intensity;
            this.params = other.params;
        }

        public int getIntensity() {
            return intensity;
        }

        public LipColorParams getParams() {
            return params;
        }
    }

    /**
     * A lip color as the lipstick feature applies it: the lip color's palette, pattern, colors,
     * intensity and gloss; a second palette when its colors come from two palettes.
     */
    public static final class LipstickSetting {
        private final LipColorSetting lipColor;

        LipstickSetting(LipColorSetting lipColor) {
            this.lipColor = lipColor;
        }

        /**
         * Same id as the wrapped lip color, so it changes whenever that lip color's ids, strength
         * or colors change.
         */
        public int getId() {
            return lipColor.getId();
        }

        public String getPaletteId() {
            return lipColor.getPaletteId();
        }

        /**
         * The palette of the second color: the style id when it names another palette, else "".
         */
        public String getSecondaryPaletteId() {
            // Example: palette P1 with style P2 gives P2; style P1 or a null style gives the empty
            // string.
            String styleId = lipColor.getStyleId();
            return styleId == null || styleId.equals(lipColor.getPaletteId()) ? "" : styleId;
        }

        public String getPatternId() {
            return lipColor.getPatternId();
        }

        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return lipColor.getColors();
        }

        public int getIntensity() {
            return lipColor.getIntensity();
        }

        public int getGlossIntensity() {
            // 0 when the lip color has no params.
            return lipColor.getParams() == null ? 0 : lipColor.getParams().getGlossIntensity();
        }
    }

    /**
     * Immutable gloss values for one lip color.
     */
    public static final class LipColorParams {
        private final int glossIntensity;
        private final int glossSize;
        private final int glossSpread;
        private final int glossThreshold;

        public LipColorParams(int glossIntensity, int glossSize, int glossSpread, int glossThreshold) {
            this.glossIntensity = glossIntensity;
            this.glossSize = glossSize;
            this.glossSpread = glossSpread;
            this.glossThreshold = glossThreshold;
        }

        public int getGlossIntensity() {
            return glossIntensity;
        }

        /**
         * Passes the four values in the same order as this class's constructor takes them.
         */
        public UILipColorParams toNativeParams() {
            return new UILipColorParams(glossIntensity, glossSize, glossSpread, glossThreshold);
        }
    }

    private static class HairDyeSettingHelper {
        /**
         * Gives the setting colors the hair-dye modes of the palette colors at the same positions.
         * Both lists must be non-empty and equally long, else the setting colors come back
         * unchanged. Modes are rebuilt only when every setting mode name occurs among the
         * palette's and the first names match ignoring case. Example: palette salon and empty with
         * setting salon and salon become salon and empty.
         */
        static List<YMKPrimitiveData.MakeupColor> mergeColors(List<YMKPrimitiveData.MakeupColor> paletteColors, List<YMKPrimitiveData.MakeupColor> settingColors) {
            if(CollectionUtils.isEmpty(paletteColors) || CollectionUtils.isEmpty(settingColors) ||
                    paletteColors.size() != settingColors.size()) {
                Log.e("HairDyeSettingHelper","[getUpdatedColors] failed, color is empty or size not match between originalColors and settingColors");
                return settingColors;
            }

            // Lists.transform gives lazy views, so the names are computed each time they are read.
            List<String> paletteColorType = Lists.transform(paletteColors, color -> HairDyeSettingHelper.toModeName(color.getHairDyeMode()));

            List<String> settingColorType = Lists.transform(settingColors, color -> HairDyeSettingHelper.toModeName(color.getHairDyeMode()));

            boolean hasChanged = false;
            if (paletteColorType.containsAll(settingColorType) && paletteColorType.get(0).equalsIgnoreCase(settingColorType.get(0))) {
                hasChanged = true;
            }

            List<YMKPrimitiveData.MakeupColor> mergedColor = new ArrayList<>();
            if(hasChanged) {
                for (int i = 0; i < settingColors.size(); i++) {
                    YMKPrimitiveData.MakeupColor newColor = HairDyeSettingHelper.applyModeToColor(settingColors.get(i), paletteColors.get(i).getHairDyeMode());
                    mergedColor.add(newColor);
                }
            } else {
                // Example: palette salon and empty with setting empty and empty land here, since
                // the first names differ; the result is a new list holding the same color objects.
                mergedColor.addAll(settingColors);
            }

            return mergedColor;
        }

        /**
         * Builds a new color with every value of color and the mode name, leaving color itself as
         * it is.
         */
        static YMKPrimitiveData.MakeupColor applyModeToColor(YMKPrimitiveData.MakeupColor color, UIHairDyeMode mode) {
            String modeName = HairDyeSettingHelper.toModeName(mode);
            YMKPrimitiveData.MakeupColor result = new YMKPrimitiveData.MakeupColor(color.getColor(), color.getIntensity(), color.getShimmerColor(), color.getShimmerIntensity(), color.getShimmerGranularity(),
                    color.getTransparency(), color.getGlossColor(), color.getGlossIntensity(), color.getGlossSize(), modeName);

            return result;
        }

        /**
         * Only the salon mode maps to a name; any other mode, or null, gives the empty string.
         */
        static String toModeName(UIHairDyeMode mode) {
           return UIHairDyeMode.HAIR_DYE_SALON_MODE == mode? "salon": "";
        }

    }

    public static class WigSetting extends BaseMakeupSetting {
        private String hairStyleId;
        private UIWearState colorState; // color state
        private boolean frontVisible;
        private boolean backVisible;
        private int sizeLevel;
        private boolean locked;

        /**
         * A null other gives null ids and state, front and back visibility false, unlocked and
         * size level 40; otherwise the color state is copied through UIWearState.copyOf.
         */
        public WigSetting(WigSetting other) {
            super(other);
            hairStyleId = other == null ? null : other.getHairStyleId();
            colorState = other == null ? null : UIWearState.copyOf(other.getColorState());
            frontVisible = other != null && other.isFrontVisible();
            backVisible = other != null && other.isBackVisible();
            sizeLevel = other == null ? 40 : other.getSizeLevel();
            locked = other != null && other.isLocked();
        }

        public String getHairStyleId() {
            return hairStyleId;
        }

        public UIWearState getColorState() {
            return colorState;
        }

        public boolean isFrontVisible() {
            return frontVisible;
        }

        public boolean isBackVisible() {
            return backVisible;
        }

        public int getSizeLevel() {
            return sizeLevel;
        }

        public boolean isLocked(){
            return locked;
        }
    }

    /**
     * Keeps face-art pattern ids in order of addition plus one color per id; it is built on the
     * default base constructor, so the base part carries the default sku and no colors.
     */
    public static class FaceArtSetting extends BaseMakeupSetting {
        private List<String> patternIds = new ArrayList<>();
        private Map<String, YMKPrimitiveData.MakeupColor> colorsById = new HashMap<>();

        public FaceArtSetting() {}

        /**
         * Copies the id list and the map, but the map's color objects are the same instances as in
         * other.
         */
        public FaceArtSetting(FaceArtSetting other) {
            this();
            if (other != null) {
                patternIds.addAll(other.patternIds);
                colorsById.putAll(other.colorsById);
            }
        }

        /**
         * Adding an id again appends it a second time and replaces its color.
         */
        public void addColor(String patternId, YMKPrimitiveData.MakeupColor color) {
            patternIds.add(patternId);
            colorsById.put(patternId, new YMKPrimitiveData.MakeupColor(color));
        }

        /**
         * Returns a new list on each call, so edits to it do not reach this setting.
         */
        public List<String> getPatternIds() {
            return new ArrayList<>(patternIds);
        }

        /**
         * The face-art pattern guids, in the order they were added.
         */
        public List<String> getGuids() {
            return getPatternIds();
        }

        public YMKPrimitiveData.MakeupColor getColor(String patternId) {
            return colorsById.get(patternId);
        }
    }

    public static class DoubleEyelidSetting extends BaseMakeupSetting {

        /**
         * Uses the default sku metadata; the ratio becomes the strength.
         */
        public DoubleEyelidSetting(String patternId, int strengRatio, YMKPrimitiveData.MakeupColor color) {
            super(SkuManager.DEFAULT_METADATA, patternId, color, strengRatio);
        }

        public DoubleEyelidSetting(DoubleEyelidSetting other) {
            super(other);
        }
    }

    /**
     * Hair dye as base colors and strength plus mask names, palette indices and mask indices in
     * option order. Brightness and contrast start at -1000, which getContrasts and getBlendMode
     * treat as unset.
     */
    public static class HairDyeSetting extends BaseMakeupSetting {
        private final List<String> maskNames = new ArrayList<>();
        private final List<Integer> paletteIndices = new ArrayList<>();
        private final List<Integer> maskIndices = new ArrayList<>();
        private float brightness = -1000.0F;
        private float contrast = -1000.0F;
        private boolean applied;

        /**
         * The base part is a copy of infoManager; mask names, indices, contrast, brightness and
         * the applied flag come from setting.
         */
        public HairDyeSetting(BaseMakeupSetting infoManager, HairDyeParams setting) {
            super(infoManager);
            List<HairDyeParams.Option> options = setting.getOptions();
            List<String> maskNames = new ArrayList<>();
            List<Integer> paletteIndices = new ArrayList<>();
            List<Integer> maskIndices = new ArrayList<>();
            // The two local index lists are filled crosswise and then passed crosswise, so in the
            // end paletteIndices holds each option's palette index and maskIndices each option's
            // mask index.
            for (HairDyeParams.Option option : options) {
                maskNames.add(option.getMaskName());
                paletteIndices.add(option.getMaskIndex());
                maskIndices.add(option.getPaletteIndex());
            }
            setMaskNames(maskNames);
            setPaletteIndices(maskIndices);
            setMaskIndices(paletteIndices);

            setContrast(setting.getContrast());
            setBrightness(setting.getBrightness());
            setApplied(setting.isApplied());
        }

        public HairDyeSetting(BaseMakeupSetting infoManager) {
            super(infoManager);
        }

        /**
         * Copies mask names, both index lists, brightness and contrast, but not applied, which
         * stays false.
         */
        public HairDyeSetting(HairDyeSetting other) {
            super(other);
            if (other == null) {
                return;
            }
            this.setMaskNames(other.getMaskNames());
            this.setPaletteIndices(other.getPaletteIndices());
            this.setMaskIndices(other.getMaskIndices());
            this.brightness = other.getBrightness();
            this.contrast = other.getContrast();
        }

        public List<String> getMaskNames() {
            return Collections.unmodifiableList(maskNames);
        }

        public final void setMaskNames(@SuppressWarnings("NullableProblems") List<String> names) {
            maskNames.clear();
            maskNames.addAll(names);
        }

        public float getBrightness() {
            return brightness;
        }

        public final void setBrightness(float brightness) {
            this.brightness = brightness;
        }

        public float getContrast() {
            return contrast;
        }

        public final void setContrast(float contrast) {
            this.contrast = contrast;
        }

        public final void setApplied(boolean applied) {
            this.applied = applied;
        }

        public final boolean isApplied() {
            return applied;
        }

        /**
         * Returns the live list, unlike getMaskNames, so callers can change it in place.
         */
        public List<Integer> getPaletteIndices() {
            return paletteIndices;
        }

        public final void setPaletteIndices(@SuppressWarnings("NullableProblems") List<Integer> paletteIndices) {
            this.paletteIndices.clear();
            this.paletteIndices.addAll(paletteIndices);
        }

        public List<Integer> getMaskIndices() {
            return maskIndices;
        }

        public final void setMaskIndices(@SuppressWarnings("NullableProblems") List<Integer> maskIndices) {
            this.maskIndices.clear();
            this.maskIndices.addAll(maskIndices);
        }

        /**
         * One strength per color: the color's intensity.
         */
        public List<Integer> getStrengths() {
            // Example: colors with intensities 40 and 60 give 40 and 60.
            List<Integer> strengths = new ArrayList<>();
            for (YMKPrimitiveData.MakeupColor color : getColors()) {
                strengths.add(color.getIntensity());
            }
            return strengths;
        }

        /**
         * One contrast per color: the setting's contrast (0 when unset).
         */
        public List<Integer> getContrasts() {
            List<Integer> contrasts = new ArrayList<>();
            // Example: contrast 12.6 over three colors gives 13, 13, 13; the unset value -1000
            // gives zeros.
            int value = contrast == -1000.0F ? 0 : Math.round(contrast);
            for (int i = 0; i < getColors().size(); i++) {
                contrasts.add(value);
            }
            return contrasts;
        }

        /**
         * Whether the colors are applied from the last to the first: when the first mask index
         * is larger than the last one.
         */
        public boolean isReversed() {
            // Example: mask indices 2, 1, 0 give true; 0, 1 or a single index give false.
            return maskIndices.size() > 1 && maskIndices.get(0) > maskIndices.get(maskIndices.size() - 1);
        }

        /**
         * How the dye blends into the hair: the brightness setting as an index (0 when unset).
         */
        public int getBlendMode() {
            // Example: brightness 2.6 gives 3, while -3.4 rounds to -3 and is raised to 0.
            return brightness == -1000.0F ? 0 : Math.max(0, Math.round(brightness));
        }

        /**
         * How strongly the dye blends: the setting's strength.
         */
        public int getBlendStrength() {
            return getStrength();
        }
    }

    /**
     * A worn item: sku and pattern id with no colors and strength 0, an event feature, and a mask
     * that stays null unless one is passed.
     */
    public static class AccessorySetting extends BaseMakeupSetting {
        private YMKPrimitiveData.Mask mask;
        private YMKFeatures.EventFeature feature;

        AccessorySetting(YMKFeatures.EventFeature feature,
                         SkuMetadata sku,
                         String patternId,
                         YMKPrimitiveData.Mask mask) {
            super(sku, patternId, null, 0);
            this.feature = feature;
            if (mask != null)
                this.mask = mask;
        }

        public final YMKPrimitiveData.Mask getMask() {
            return mask;
        }
    }

    public static class HatSetting extends AccessorySetting {
        private UIWearState wearState;
        private boolean visible;

        /**
         * other must not be null; its wear state is copied through UIWearState.copyOf and the
         * feature is fixed to Hat.
         */
        public HatSetting(HatSetting other) {
            super(YMKFeatures.EventFeature.Hat,
                    other.getSku(),
                    other.getPatternId(),
                    other.getMask());
            this.wearState = UIWearState.copyOf(other.getWearState());
            this.visible = other.isVisible();
        }

        public UIWearState getWearState() {
            return wearState;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    public static class EarringsSetting extends AccessorySetting {
        private UIWearState leftState;
        private UIWearState rightState;
        private boolean leftVisible;
        private boolean rightVisible;
        private boolean leftShown = true;
        private boolean rightShown = true;

        /**
         * other must not be null; both side states are copied, and the shown flags, true by
         * default, take other's values.
         */
        public EarringsSetting(EarringsSetting other) {
            super(YMKFeatures.EventFeature.Earrings,
                    other.getSku(),
                    other.getPatternId(),
                    other.getMask());
            leftState = UIWearState.copyOf(other.getLeftState());
            rightState = UIWearState.copyOf(other.getRightState());
            leftVisible = other.isLeftVisible();
            rightVisible = other.isRightVisible();
            leftShown = other.isLeftShown();
            rightShown = other.isRightShown();
        }

        public UIWearState getLeftState() {
            return leftState;
        }

        public UIWearState getRightState() {
            return rightState;
        }

        public boolean isLeftVisible() {
            return leftVisible;
        }

        public boolean isRightVisible() {
            return rightVisible;
        }

        public boolean isLeftShown() {
            return leftShown;
        }

        public boolean isRightShown() {
            return rightShown;
        }
    }

    public static class NecklaceSetting extends AccessorySetting {
        private UIWearState wearState;
        private boolean visible;

        /**
         * other must not be null; the wear state is copied and the feature is fixed to Necklace.
         */
        public NecklaceSetting(NecklaceSetting other) {
            super(YMKFeatures.EventFeature.Necklace,
                    other.getSku(),
                    other.getPatternId(),
                    other.getMask());
            wearState = UIWearState.copyOf(other.getWearState());
            visible = other.isVisible();
        }

        public UIWearState getWearState() {
            return wearState;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    public static class HairBandSetting extends AccessorySetting {
        private UIWearState wearState;
        private boolean visible;

        /**
         * other must not be null; the wear state is copied and the feature is fixed to HairBand.
         */
        public HairBandSetting(HairBandSetting other) {
            super(YMKFeatures.EventFeature.HairBand,
                    other.getSku(),
                    other.getPatternId(),
                    other.getMask());
            wearState = UIWearState.copyOf(other.getWearState());
            visible = other.isVisible();
        }

        public UIWearState getWearState() {
            return wearState;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    public static class EyeWearSetting extends AccessorySetting {
        private UIWearState wearState;
        private boolean visible;

        /**
         * The mask stays null with this constructor; the wear state is copied through
         * UIWearState.copyOf.
         */
        public EyeWearSetting(SkuMetadata sku, String patternId, UIWearState wearState, boolean visible) {
            super(YMKFeatures.EventFeature.EyeWear, sku, patternId, null);
            this.wearState = UIWearState.copyOf(wearState);
            this.visible = visible;
        }

        public EyeWearSetting(EyeWearSetting other) {
            super(YMKFeatures.EventFeature.EyeWear,
                    other.getSku(),
                    other.getPatternId(),
                    other.getMask());
            wearState = UIWearState.copyOf(other.getWearState());
            visible = other.isVisible();
        }

        public UIWearState getWearState() {
            return wearState;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Mirrors EyeShadowSetting: pattern entries hold palette, mask and full color list, and the
     * ids and colors come from the entries instead of the base fields.
     */
    public static class LipLinerSetting extends BaseMakeupSetting {

        private final List<LipLinerPatternEntry> patterns = new ArrayList<>();

        public LipLinerSetting(SkuMetadata sku, List<LipLinerPatternEntry> entries) {
            super(sku);
            setPatterns(entries);
        }

        public LipLinerSetting(LipLinerSetting other) {
            this(other == null ? null : other.getSku(), other == null ? Collections.<LipLinerPatternEntry>emptyList() : other.getPatterns());
        }

        public void setPatterns(List<LipLinerPatternEntry> patterns) {
            this.patterns.clear();
            for (LipLinerPatternEntry entry : patterns) {
                this.patterns.add(new LipLinerPatternEntry(entry.patternId, entry.paletteId, entry.maskId, entry.paletteColorIndex, entry.patternMaskIndex, entry.colors));
            }
        }

        public List<LipLinerPatternEntry> getPatterns() {
            return Collections.unmodifiableList(patterns);
        }

        @Override
        public String getPatternId() {
            return patterns.isEmpty() ? null : patterns.get(0).patternId;
        }

        @Override
        public String getPaletteId() {
            return patterns.isEmpty() ? null : patterns.get(0).paletteId;
        }

        @Override
        @Deprecated
        public YMKPrimitiveData.MakeupColor getFirstColor() {
            throw new UnsupportedOperationException();
        }

        /**
         * Each entry contributes the color at its palette color index when that index is below its
         * color count.
         */
        @Override
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            for (LipLinerPatternEntry entry : patterns) {
                if (entry.paletteColorIndex < entry.colors.size()) {
                    colors.add(entry.colors.get(entry.paletteColorIndex));
                }
            }
            return colors;
        }

        @Override
        public String toString() {
            String str;
            str = ("Sku guid=" + (getSku() == null ? "NULL metadata" : getSku().getGuid()));
            str += (", getColorUnits=" + getPatterns());
            return str;
        }

        /**
         * Same test as EyeShadowSetting.hasChanged: an index past the stock colors, or a selected
         * color differing by equals or transparency, means changed.
         */
        @Override
        public boolean hasChanged() {
            final LoadingCache<String, List<YMKPrimitiveData.MakeupColor>> cache = CacheBuilder.newBuilder().build(
                    new CacheLoader<String, List<YMKPrimitiveData.MakeupColor>>() {
                        @Override
                        public List<YMKPrimitiveData.MakeupColor> load(String paletteId) {
                            return PanelDataCenter.getPaletteColors(PanelDataCenter.getPalette(paletteId));
                        }
                    });
            for (final LipLinerPatternEntry entry : patterns) {
                final List<YMKPrimitiveData.MakeupColor> origins = cache.getUnchecked(entry.getPaletteId());
                if (entry.getPaletteColorIndex() >= origins.size() || !origins.get(entry.getPaletteColorIndex()).equals(entry.getColors().get(entry.getPaletteColorIndex()))
                        || origins.get(entry.getPaletteColorIndex()).getTransparency() != entry.getColors().get(entry.getPaletteColorIndex()).getTransparency() ) {
                    cache.invalidateAll();
                    return true;
                }
            }
            cache.invalidateAll();
            return false;
        }

        /**
         * Like EyeShadowPatternEntry, fields are final and colors are copied in; setPatterns reads
         * the fields directly to make its copies.
         */
        public static class LipLinerPatternEntry {

            private final String patternId;
            private final String paletteId;
            private final String maskId;
            private final int paletteColorIndex;
            private final int patternMaskIndex;
            private final List<YMKPrimitiveData.MakeupColor> colors;

            public LipLinerPatternEntry(String patternId, String paletteId, String maskId, int paletteColorIndex, int patternMaskIndex, List<YMKPrimitiveData.MakeupColor> colors) {
                this.patternId = patternId;
                this.paletteId = paletteId;
                this.maskId = maskId;
                this.paletteColorIndex = paletteColorIndex;
                this.patternMaskIndex = patternMaskIndex;
                this.colors = new ArrayList<>();
                for (YMKPrimitiveData.MakeupColor color : colors) {
                    this.colors.add(new YMKPrimitiveData.MakeupColor(color));
                }
            }

            public String getPatternId() {
                return patternId;
            }

            public String getPaletteId() {
                return paletteId;
            }

            public int getPaletteColorIndex() {
                return paletteColorIndex;
            }

            public List<YMKPrimitiveData.MakeupColor> getColors() {
                // unmodifiable for common use
                return Collections.unmodifiableList(colors);
            }

            @Override
            public String toString() {
                String result = "";
                result += ("patternId=" + patternId);
                result += (", paletteId=" + paletteId);
                result += (", paletteColorIndex=" + paletteColorIndex);
                result += (", patternMaskIndex=" + patternMaskIndex);
                result += (", colors=" + colors);
                return result;
            }
        }
    }
}
