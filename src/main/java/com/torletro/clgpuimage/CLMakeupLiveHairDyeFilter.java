/*
 * Recolours hair in a GL pass on top of a base filter: per-frame analysis results held in
 * HairDyeData become shader uniforms and textures, and each draw binds those textures to fixed
 * texture units. onInit looks up the attribute and uniform locations and creates six textures.
 * updateParameters and onDraw hold the same lock. updateParameters uploads the segment map, the
 * boundary gradient map and four 256-entry lookup tables, and rebuilds the rotated hair texture
 * coordinates. onDraw then points the hair coordinate attribute at that buffer and binds the
 * textures to units 1 to 6, so updateParameters depends on the ids and locations that onInit fills
 * in.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CLMakeupLiveHairDyeFilter extends BaseGlFilter {
    /**
     * Mutable snapshot of one analysed frame. The segment and boundary maps share
     * m_segment_map_width x m_segment_map_height with one byte per pixel, and the ROI is in
     * analysing-frame pixels. Colour and strength fields are 0-255 integers that updateParameters
     * divides by 255, and each lookup table holds 256 RGBA texels.
     */
    public static class HairDyeData {
        public boolean m_is_enabled;
        /**
         * Compared in rotateTextureCoordinates against the filter's own rotation field to choose a
         * coordinate permutation; the constructor sets it to 90.
         */
        public int m_rotation; // in degree
        public boolean m_is_flip;

        /**
         * Size of the frame the ROI was measured in; updateParameters divides by these, and a zero
         * gives infinite or NaN centres because float division does not throw.
         */
        public int m_analyzing_frame_width;
        public int m_analyzing_frame_height;

        // segment map
        public byte[] m_segment_map_data;
        /**
         * Package-private, so code outside this package sets the map size only through
         * AllocByteArray or Copy, which keeps the map arrays' length equal to width * height.
         */
        int m_segment_map_width;
        int m_segment_map_height;
        public byte[] m_bound_gradient_map_data;

        // ROI
        public int m_roi_x;
        public int m_roi_y;
        public int m_roi_width;
        public int m_roi_height;

        // features
        public int m_median_gray;
        public int m_target_color_r;
        public int m_target_color_g;
        public int m_target_color_b;
        public int m_alpha_adjuster;
        public int m_shine_ratio;
        public boolean m_salon_mode_only_boundary_improvement;
        public float m_mask_center_x;
        public float m_mask_center_y;

        // look up tables
        public byte[] m_gamma_table;    // 256 * 4 bytes, RGBA format
        public byte[] m_misc_tables;    // 256 * 4 bytes, RGBA format
        public byte[] m_shine_table;    // 256 * 4 bytes, RGBA format
        public byte[] m_salon_table;    // 256 * 4 bytes, RGBA format

        /**
         * Reallocates both maps only when the size differs from the stored one, so calling this
         * every frame with the same size keeps refilling the same arrays. On a change, the old
         * contents are dropped and both new arrays start zeroed, e.g. 64x48 gives two 3072-byte
         * arrays.
         */
        public void AllocByteArray(int segment_map_width, int segment_map_height) {
            if (m_segment_map_width != segment_map_width || m_segment_map_height != segment_map_height) {
                m_segment_map_width = segment_map_width;
                m_segment_map_height = segment_map_height;

                m_segment_map_data = new byte[m_segment_map_width*m_segment_map_height];
                m_bound_gradient_map_data = new byte[m_segment_map_width*m_segment_map_height];
            }
        }

        /**
         * Deep copy: every byte array is cloned, so the source can be refilled afterwards without
         * changing this instance.
         */
        public void Copy(HairDyeData src) {
            this.m_is_enabled = src.m_is_enabled;
            this.m_rotation = src.m_rotation;
            this.m_is_flip = src.m_is_flip;

            this.m_analyzing_frame_width = src.m_analyzing_frame_width;
            this.m_analyzing_frame_height = src.m_analyzing_frame_height;

            // With a zero source dimension, the source maps may never have been allocated, so the
            // clone is skipped and this instance keeps its previous arrays while still taking the
            // source's zero size below.
            if (src.m_segment_map_width != 0 && src.m_segment_map_height != 0) {
                this.m_segment_map_data = src.m_segment_map_data.clone();
                this.m_bound_gradient_map_data = src.m_bound_gradient_map_data.clone();
            }
            this.m_segment_map_width = src.m_segment_map_width;
            this.m_segment_map_height = src.m_segment_map_height;

            this.m_roi_x = src.m_roi_x;
            this.m_roi_y = src.m_roi_y;
            this.m_roi_width = src.m_roi_width;
            this.m_roi_height = src.m_roi_height;

            this.m_median_gray = src.m_median_gray;
            this.m_target_color_r = src.m_target_color_r;
            this.m_target_color_g = src.m_target_color_g;
            this.m_target_color_b = src.m_target_color_b;
            this.m_alpha_adjuster = src.m_alpha_adjuster;
            this.m_shine_ratio = src.m_shine_ratio;
            this.m_salon_mode_only_boundary_improvement = src.m_salon_mode_only_boundary_improvement;
            this.m_mask_center_x = src.m_mask_center_x;
            this.m_mask_center_y = src.m_mask_center_y;


            // The tables are cloned unconditionally; the constructor always allocates them, so
            // they are non-null unless a caller replaces them.
            this.m_gamma_table = src.m_gamma_table.clone();
            this.m_misc_tables = src.m_misc_tables.clone();
            this.m_shine_table = src.m_shine_table.clone();
            this.m_salon_table = src.m_salon_table.clone();
        }

        /**
         * Defaults: disabled, rotation 90, no flip, and zero-filled tables. The maps stay null
         * until AllocByteArray, and updateParameters uploads a 4x4 black texture for a null map.
         */
        public HairDyeData() {
            m_is_enabled = false;
            m_rotation = 90;
            m_is_flip = false;
            m_gamma_table = new byte[256*4];
            m_misc_tables = new byte[256*4];
            m_shine_table = new byte[256*4];
            m_salon_table = new byte[256*4];
        }
    }

    /**
     * Four (s, t) corner pairs at indices 0-1, 2-3, 4-5 and 6-7; rotateTextureCoordinates permutes
     * whole pairs and never changes the values.
     */
    protected static final float[] textureCoordinates = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, };


    /**
     * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side arrays,
     * sized 8 floats * 4 bytes = 32 bytes. updateParameters writes it and onDraw reads it, both
     * under the lock.
     */
    private FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    // input hair texture coordinates
    private int inputHairTextureCoordinateLocation;
    // hair texture map
    private int hairTextureLocation;
    private int hairBoundGradientLocation;
    // gamma table look up
    private int gammaTextureLocation;
    // misc table look up
    private int miscTextureLocation;
    // shine mode look up
    private int shineTextureLocation;
    // salon mode look up
    private int salonTextureLocation;
    /**
     * -1 means the texture has not been created yet or has been deleted; onDraw skips binding any
     * texture whose id is -1.
     */
    private int segmentMapTextureId = -1;
    private int boundGradientTextureId = -1;
    private int gammaTableTextureId = -1;
    private int miscTableTextureId = -1;
    private int shineTableTextureId = -1;
    private int salonTableTextureId = -1;
    // ROI center position in normalized coordinates of shader
    private int centerXLocation;
    private int centerYLocation;
    // background image size
    private int backgroundImageWidthLocation;
    private int backgroundImageHeightLocation;
    // ROI image size
    private int hairWidthLocation;
    private int hairHeightLocation;
    // median gray level value in normalized [0, 1]
    private int medianGrayLocation;
    // target color in normalized [0, 1]
    private int targetColorLocation;
    // alpha adjuster in normalized [0, 1]
    private int alphaAdjusterLocation;
    // shine ratio adjuster in normalized [0, 1]
    private int shineRatioLocation;
    // salon mode only boundary improvement
    private int salonModeOnlyBoundaryImprovementLocation;
    // pixel step for sub-sampling of segment map texture
    private int pixelStepLocation;
    private int maskCenterLocation;
    private int algorithmIndexLocation;

    /**
     * Reference orientation in degrees; rotateTextureCoordinates compares the frame's m_rotation
     * with this value offset by 90, 180 and 270.
     */
    private int rotation = 90;

    /**
     * Size of the storage currently allocated for the segment-map texture. It decides whether the
     * next upload reallocates with glTexImage2D or overwrites with glTexSubImage2D.
     */
    private int cachedSegmentMapWidth = 0;
    private int cachedSegmentMapHeight = 0;

    /**
     * Keeps updateParameters and onDraw from interleaving, so the coordinate buffer and the
     * texture uploads are not changed while onDraw is binding them.
     */
    private Object lock = new Object();

    public CLMakeupLiveHairDyeFilter() {
        // The shader sources are held as char arrays and turned into Strings for the base class
        // here.
        super(StringUtil.fromCharArray(vertexShaderSource), StringUtil.fromCharArray(fragmentShaderSource));
    }

    @Override
    public void onInit() {
        // Runs first because every location lookup below reads getProgramId(), which comes from
        // the base class.
        super.onInit();

        inputHairTextureCoordinateLocation = GLES20.glGetAttribLocation(getProgramId(), "input_hair_texture_coordinate");
        hairTextureLocation = GLES20.glGetUniformLocation(getProgramId(), "hairTexture");
        hairBoundGradientLocation = GLES20.glGetUniformLocation(getProgramId(), "hairBoundGradient");
        gammaTextureLocation = GLES20.glGetUniformLocation(getProgramId(), "gammaTexture");
        miscTextureLocation = GLES20.glGetUniformLocation(getProgramId(), "miscTexture");
        shineTextureLocation = GLES20.glGetUniformLocation(getProgramId(), "shineTexture");
        salonTextureLocation = GLES20.glGetUniformLocation(getProgramId(), "salonTexture");
        centerXLocation = GLES20.glGetUniformLocation(getProgramId(), "center_x");
        centerYLocation = GLES20.glGetUniformLocation(getProgramId(), "center_y");
        backgroundImageWidthLocation = GLES20.glGetUniformLocation(getProgramId(), "background_image_width");
        backgroundImageHeightLocation = GLES20.glGetUniformLocation(getProgramId(), "background_image_height");
        hairWidthLocation = GLES20.glGetUniformLocation(getProgramId(), "hair_width");
        hairHeightLocation = GLES20.glGetUniformLocation(getProgramId(), "hair_height");
        medianGrayLocation = GLES20.glGetUniformLocation(getProgramId(), "median_gray");
        targetColorLocation = GLES20.glGetUniformLocation(getProgramId(), "target_color");
        alphaAdjusterLocation = GLES20.glGetUniformLocation(getProgramId(), "alpha_adjuster");
        shineRatioLocation = GLES20.glGetUniformLocation(getProgramId(), "shine_ratio");
        salonModeOnlyBoundaryImprovementLocation = GLES20.glGetUniformLocation(getProgramId(), "salon_mode_only_boundary_improvement");
        pixelStepLocation = GLES20.glGetUniformLocation(getProgramId(), "pixel_step");
        maskCenterLocation = GLES20.glGetUniformLocation(getProgramId(), "mask_center");

        // Six texture names are created, in this order: segment map, gamma, misc, shine, salon and
        // bound gradient. The four table textures get 256x1 RGBA storage here so that per-frame
        // updates can use glTexSubImage2D. The two map textures get storage only in
        // updateParameters, once their size is known.
        int[] handles = new int[6];
        GLES20.glGenTextures(6 , handles, 0);
        // segment map texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                handles[0]);
        // Linear filtering makes shader lookups interpolate between texels; clamp-to-edge keeps
        // samples near the border from wrapping to the opposite side.
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        segmentMapTextureId = handles[0];
        // Gamma table
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                handles[1]);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates 256x1 storage without contents; the texels are defined only after
        // the first updateParameters upload.
        GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA,
                256, 1,
                0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        gammaTableTextureId = handles[1];
        // misc table
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                handles[2]);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA,
                256, 1,
                0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        miscTableTextureId = handles[2];
        // shine mask table
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                handles[3]);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA,
                256, 1,
                0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        shineTableTextureId = handles[3];
        // salon mask table
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                handles[4]);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA,
                256, 1,
                0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        salonTableTextureId = handles[4];
        // bound gradient map
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                handles[5]);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf (GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // The bound gradient texture gets the same linear, clamped sampling as the segment map, so
        // both maps are read the same way.
        boundGradientTextureId = handles[5];

        // The algorithm_index uniform is set to 0 by default; setAlgorithmIndex can change it
        // later.
        algorithmIndexLocation = GLES20.glGetUniformLocation(getProgramId(), "algorithm_index");

        setAlgorithmIndex(0);
    }

    /**
     * Forwards to the base setInteger with the location found in onInit; if called before onInit,
     * it passes the field's default location 0.
     */
    public void setAlgorithmIndex(int index) {
        setInteger(algorithmIndexLocation, index);
    }


    @Override
    public void onInitialized() {
        // Only delegates to the base class.
        super.onInitialized();
    }

    @Override
    public void onDestroy() {
        // Deletes each texture through a one-element scratch array and resets its id to -1, so a
        // later onDraw skips binding it.
        super.onDestroy();
        int[] tmp = new int[1];
        tmp[0] = segmentMapTextureId;
        GLES20.glDeleteTextures(1, tmp, 0);
        segmentMapTextureId = -1;

        tmp[0] = boundGradientTextureId;
        GLES20.glDeleteTextures(1, tmp, 0);
        boundGradientTextureId = -1;

        tmp[0] = gammaTableTextureId;
        GLES20.glDeleteTextures(1, tmp, 0);
        gammaTableTextureId = -1;
        tmp[0] = miscTableTextureId;
        GLES20.glDeleteTextures(1, tmp, 0);
        miscTableTextureId = -1;
        tmp[0] = shineTableTextureId;
        GLES20.glDeleteTextures(1, tmp, 0);
        shineTableTextureId = -1;
        tmp[0] = salonTableTextureId;
        GLES20.glDeleteTextures(1, tmp, 0);
        salonTableTextureId = -1;
    }

    /**
     * Stored only; it takes effect at the next updateParameters, which is where the coordinates
     * are rebuilt.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Returns a new array with the corner pairs reordered in 90-degree steps relative to
     * this.rotation. Any ori that matches none of rotation+270, +180 or +90 modulo 360, including
     * ori equal to rotation, gives an unchanged copy. Example: rotation 90 and ori 0 match the
     * first branch ((90+270)%360 = 0), giving (0,1),(0,0),(1,1),(1,0).
     */
    protected float[] rotateTextureCoordinates(float[] textureCoordinates, int ori) {
        if (ori == ((rotation + 270) % 360)) {
            return new float[]
                    {
                            textureCoordinates[4], textureCoordinates[5],
                            textureCoordinates[0], textureCoordinates[1],
                            textureCoordinates[6], textureCoordinates[7],
                            textureCoordinates[2], textureCoordinates[3]
                    };
        }
        else if (ori == ((rotation + 180) % 360)) {
            // Reverses the pair order; for the default coordinates this gives
            // (1,1),(0,1),(1,0),(0,0), flipping both axes.
            return new float[]
                    {
                            textureCoordinates[6], textureCoordinates[7],
                            textureCoordinates[4], textureCoordinates[5],
                            textureCoordinates[2], textureCoordinates[3],
                            textureCoordinates[0], textureCoordinates[1]
                    };
        }
        else if (ori == ((rotation + 90) % 360)) {
            // Uses pair order 1,3,0,2; for the default coordinates this gives
            // (1,0),(1,1),(0,0),(0,1).
            return new float[]
                    {
                            textureCoordinates[2], textureCoordinates[3],
                            textureCoordinates[6], textureCoordinates[7],
                            textureCoordinates[0], textureCoordinates[1],
                            textureCoordinates[4], textureCoordinates[5]
                    };
        }
        else {// including rotation % 360 case
            // Still returns a fresh copy, so callers never share the static array.
            return new float[]
                    {
                            textureCoordinates[0], textureCoordinates[1],
                            textureCoordinates[2], textureCoordinates[3],
                            textureCoordinates[4], textureCoordinates[5],
                            textureCoordinates[6], textureCoordinates[7]
                    };
        }
    }

    /**
     * Pushes one frame's data to the GPU, so it must run on the thread that owns the GL context.
     * It sets the scalar uniforms, then the two map textures, then the four tables, and last the
     * texture coordinate buffer.
     */
    public void updateParameters(HairDyeData data) {
        synchronized (lock) {
            // ROI centre normalised to the frame, e.g. roi_x 100 with width 200 in a 640-wide
            // frame gives (100 + 100) / 640 = 0.3125.
            float center_x = (data.m_roi_x + 0.5f*data.m_roi_width) / data.m_analyzing_frame_width;
            float center_y = (data.m_roi_y + 0.5f*data.m_roi_height) / data.m_analyzing_frame_height;

            setFloat(centerXLocation, center_x);
            setFloat(centerYLocation, center_y);

            setFloat(backgroundImageWidthLocation, (float) data.m_analyzing_frame_width);
            setFloat(backgroundImageHeightLocation, (float) data.m_analyzing_frame_height);

            setFloat(hairWidthLocation, (float) data.m_roi_width);
            setFloat(hairHeightLocation, (float) data.m_roi_height);

            // Maps 0-255 to [0, 1], e.g. 128 becomes about 0.502; the target colour, alpha
            // adjuster and shine ratio are scaled the same way.
            setFloat(medianGrayLocation, data.m_median_gray / 255.0f);

            final float[] target_color = new float[3];
            target_color[0] = data.m_target_color_r / 255.0f;
            target_color[1] = data.m_target_color_g / 255.0f;
            target_color[2] = data.m_target_color_b / 255.0f;
            setFloatVec3(targetColorLocation, target_color);

            setFloat(alphaAdjusterLocation, data.m_alpha_adjuster / 255.0f);
            setFloat(shineRatioLocation, data.m_shine_ratio / 255.0f);
            // The boolean is passed as a float uniform, 1.0 or 0.0.
            setFloat(salonModeOnlyBoundaryImprovementLocation, data.m_salon_mode_only_boundary_improvement ? 1.0f : 0.0f);

            // The larger map side divided by the larger frame side. For a 160x120 map and a
            // 640x480 frame this is 0.25, so X gets 0.25 * 2 / 160 = 0.003125 and Y gets 0.25 * 4
            // / 120, about 0.00833, with Y using twice the X multiplier. The cast makes this a
            // float division.
            float pixelStepStreching = Math.max(data.m_segment_map_width, data.m_segment_map_height)/(float)Math.max(data.m_analyzing_frame_width, data.m_analyzing_frame_height);
            float smoothedForX = pixelStepStreching * 2.0f / data.m_segment_map_width;
            float smoothedForY = pixelStepStreching * 4.0f / data.m_segment_map_height;

            setFloatVec2(pixelStepLocation, new float[] {
                smoothedForX,
                smoothedForY
            });

            setFloatVec2(maskCenterLocation, new float[] { data.m_mask_center_x, data.m_mask_center_y });


            GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, segmentMapTextureId);
            // With no map, a 4x4 zero luminance texture is uploaded and the cache is set to 4x4,
            // so a later real map of any other size reallocates the storage.
            if(data.m_segment_map_data == null) {
                // inital with a black image
                int width = 4;
                int height = 4;

                // update texture
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                        GLES20.GL_LUMINANCE,
                        width, height,
                        0, GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(new byte[width*height]));
                cachedSegmentMapWidth = width;
                cachedSegmentMapHeight = height;
            } else if (cachedSegmentMapWidth != data.m_segment_map_width || cachedSegmentMapHeight != data.m_segment_map_height) {
                cachedSegmentMapWidth = data.m_segment_map_width;
                cachedSegmentMapHeight = data.m_segment_map_height;
                // update texture
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                        GLES20.GL_LUMINANCE,
                        cachedSegmentMapWidth, cachedSegmentMapHeight,
                        0, GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(data.m_segment_map_data));
            } else {
                // sub update texture
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0,
                        0, 0,
                        cachedSegmentMapWidth, cachedSegmentMapHeight,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(data.m_segment_map_data));
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, boundGradientTextureId);
            // A null gradient map also gets a 4x4 black texture; this branch leaves the
            // segment-map size cache untouched.
            if(data.m_bound_gradient_map_data == null) {
                // inital with a black image
                int width = 4;
                int height = 4;
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                        GLES20.GL_LUMINANCE,
                        width, height,
                        0, GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(new byte[width*height]));

            } else {
                // Uses the segment map's dimensions, because AllocByteArray allocates both maps
                // with the same size; the storage is reallocated on every call.
                GLES20.glTexImage2D (GLES20.GL_TEXTURE_2D, 0,
                        GLES20.GL_LUMINANCE,
                        data.m_segment_map_width, data.m_segment_map_height,
                        0, GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(data.m_bound_gradient_map_data));
            }

            // gamma table
            GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, gammaTableTextureId);
            // Overwrites the 256x1 storage that onInit allocated; each table array must hold at
            // least 1024 bytes.
            GLES20.glTexSubImage2D (GLES20.GL_TEXTURE_2D, 0, 0, 0, 256, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(data.m_gamma_table));

            // misc table
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, miscTableTextureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 256, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(data.m_misc_tables));

            // shine table
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shineTableTextureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 256, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(data.m_shine_table));

            // salon table
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, salonTableTextureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 256, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, java.nio.ByteBuffer.wrap(data.m_salon_table));

            // clear, then put the 8 floats, then position(0), so the pointer passed in onDraw
            // reads from the first coordinate.
            vertexBuffer.clear();
            vertexBuffer.put(rotateTextureCoordinates(textureCoordinates, data.m_rotation)).position(0);
        }
    }

    @Override
    protected void onDraw() {
        // Binds the hair coordinate attribute and the six textures to units 1 to 6, telling each
        // sampler uniform its unit through glUniform1i; this method does not touch unit 0.
        synchronized (lock) {
            // Two floats per vertex with stride 0, read from the buffer that updateParameters last
            // filled.
            GLES20.glVertexAttribPointer(inputHairTextureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(inputHairTextureCoordinateLocation);

            // segment map texture
            if (segmentMapTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, segmentMapTextureId);
                GLES20.glUniform1i(hairTextureLocation, 1);
            }

            // gamma table
            if (gammaTableTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gammaTableTextureId);
                GLES20.glUniform1i(gammaTextureLocation, 2);
            }

            // misc table
            if (miscTableTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, miscTableTextureId);
                GLES20.glUniform1i(miscTextureLocation, 3);
            }

            // shine table
            if (shineTableTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shineTableTextureId);
                GLES20.glUniform1i(shineTextureLocation, 4);
            }

            // salon table
            if (salonTableTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, salonTableTextureId);
                GLES20.glUniform1i(salonTextureLocation, 5);
            }

            // bound gradient texture
            if (boundGradientTextureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                        boundGradientTextureId);
                GLES20.glUniform1i(hairBoundGradientLocation, 6);
            }
        }
    }

    @Override
    protected void onDrawEnd() {
        // Only delegates to the base class.
        super.onDrawEnd();
    }

    /**
     * Passed through StringUtil.fromCharArray in the constructor to build the vertex shader
     * String.
     */
    private static final char[] vertexShaderSource =
    {
    };

    /**
     * Converted the same way to build the fragment shader String, whose uniform names must match
     * the lookups in onInit.
     */
    private static final char[] fragmentShaderSource =
    {
    };
}
