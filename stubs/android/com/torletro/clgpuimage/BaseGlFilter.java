package com.torletro.clgpuimage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the GPU renderer's shader filter (no OpenGL here). It keeps its shader sources, a
 * program id and the uniform values set on it, so subclasses run their parameter logic; frames
 * pass through unchanged unless a subclass processes them.
 */
public class BaseGlFilter extends RenderFilter {
    private static final AtomicInteger NEXT_PROGRAM = new AtomicInteger(1);

    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private int programId;
    private final Map<Integer, Object> uniforms = new HashMap<>();

    public BaseGlFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseGlFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    @Override
    public void onInit() {
        programId = NEXT_PROGRAM.getAndIncrement();
    }

    @Override
    public void onDestroy() {
        programId = 0;
    }

    public int getProgramId() {
        return programId;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public void setInteger(int location, int value) {
        uniforms.put(location, value);
    }

    public void setFloat(int location, float value) {
        uniforms.put(location, value);
    }

    public void setFloatVec2(int location, float[] value) {
        uniforms.put(location, Arrays.copyOf(value, 2));
    }

    public void setFloatVec3(int location, float[] value) {
        uniforms.put(location, Arrays.copyOf(value, 3));
    }

    /** The value last set at a uniform location, or null. */
    public Object getUniform(int location) {
        return uniforms.get(location);
    }
}
