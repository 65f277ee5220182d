package com.bridaren.capture.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.bridaren.capture.R;
import com.bridaren.capture.gl.efx.shade.Enhancement;
import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.gl.efx.shade.Shades;
import com.bridaren.capture.gl.efx.shade.ShadesCurve;
import com.bridaren.capture.gl.efx.shade.ShadesLeak;
import com.bridaren.capture.gl.efx.shade.ShadesNoFilter;
import com.bridaren.capture.gl.efx.shade.TextGenerator;
import com.bridaren.capture.gl.efx.spline.*;
import com.bridaren.capture.helper.Helper;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws the video texture through the current filter's shader, with the title bitmap, the light
 * leak animation and the watermark logo on top. Every GL call must run on the thread that holds
 * the GL context.
 */
public abstract class AbstractTextureRenderer {
    private static final String TAG = "TextureRenderer";

    private static final int UNIT_VIDEO = 0;
    private static final int UNIT_CURVE = 1;
    private static final int UNIT_LOGO = 2;
    private static final int UNIT_BITMAP = 3;
    private static final int UNIT_ANIM = 4;
    /** How many frames each light leak image shows. */
    private static final int ANIM_FRAMES_PER_IMAGE = 45;

    private static final float[] SQUARE = {-1f, 1f, -1f, -1f, 1f, -1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 0f, 0f, 1f, 0f, 1f, 1f};
    private static final short[] ORDER = {0, 1, 2, 0, 2, 3};

    protected final Context _context;
    protected Filters.Filter _currentFilter = Filters.noFilter();
    protected TextGenerator _textGenerator;
    protected Enhancement _enhancement;
    public SurfaceTexture videoTexture;
    protected int _width = 1280;
    protected int _height = 720;
    protected long _frameNo = 0;
    private float _cropX = 1f;
    private float _cropY = 1f;

    private Shades _shades;
    private int _program;
    private boolean _logoEnabled = false;
    private boolean _hasTextTexture = false;
    private int[] _textures = new int[5];
    private int[] _animTextures = new int[0];
    private final float[] _videoTextureTransform = new float[16];
    private final float[] _identity = new float[16];
    private FloatBuffer _vertexBuffer;
    private FloatBuffer _textureBuffer;
    private ShortBuffer _drawListBuffer;

    public AbstractTextureRenderer(Context context) {
        _context = context;
        _textGenerator = new TextGenerator(context);
        Matrix.setIdentityM(_identity, 0);
        Matrix.setIdentityM(_videoTextureTransform, 0);
    }

    public abstract void changeFilter(Filters.Filter filter);

    public abstract void changeTextGenerator(String text, int color, Typeface tf);

    public void setLogoEnabled(boolean enabled) {
        _logoEnabled = enabled;
    }

    public void setEnhancement(Enhancement enhancement) {
        _enhancement = enhancement;
    }

    /** Crops a source of another shape to the centre of the output's shape. */
    public void setCrop(int sourceWidth, int sourceHeight) {
        float source = (float) sourceWidth / sourceHeight;
        float target = (float) _width / _height;
        _cropX = source > target ? target / source : 1f;
        _cropY = source > target ? 1f : source / target;
    }

    public void setSize(int width, int height) {
        _width = width;
        _height = height;
    }

    /** Sets up buffers, textures and the filter's program; needs the current GL context. */
    protected void initGLComponents() {
        _vertexBuffer = floatBuffer(SQUARE);
        _textureBuffer = floatBuffer(TEXTURE);
        ByteBuffer order = ByteBuffer.allocateDirect(ORDER.length * 2).order(ByteOrder.nativeOrder());
        _drawListBuffer = order.asShortBuffer();
        _drawListBuffer.put(ORDER);
        ((Buffer) _drawListBuffer).position(0);

        setupTexture(_context);
        if (_logoEnabled) {
            Bitmap logo = BitmapFactory.decodeResource(_context.getResources(), R.drawable.capture_watermark);
            loadBitmap(_textures[UNIT_LOGO], logo);
        }
        changeFilterInternal(_currentFilter);
        if (_textGenerator.hasText()) {
            generateTextTexture();
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /** Creates the textures, the video one as an external texture behind videoTexture. */
    protected void setupTexture(Context context) {
        GLES20.glGenTextures(_textures.length, _textures, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + UNIT_VIDEO);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textures[UNIT_VIDEO]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        videoTexture = new SurfaceTexture(_textures[UNIT_VIDEO]);
    }

    private static void loadBitmap(int texture, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    /** Uploads the title, rendered by the TextGenerator, as the bitmap texture. */
    protected void generateTextTexture() {
        Object result = _textGenerator.generateBitmapFromText();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + UNIT_BITMAP);
        if (result instanceof Object[]) {
            Object[] pixels = (Object[]) result;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textures[UNIT_BITMAP]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, (Integer) pixels[1], (Integer) pixels[2], 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, (ByteBuffer) pixels[0]);
        } else if (result instanceof Bitmap) {
            loadBitmap(_textures[UNIT_BITMAP], (Bitmap) result);
        }
        _hasTextTexture = result != null;
    }

    /**
     * Builds and links the shader for the filter: no filter, the light leaks with their animation
     * images, or a tone curve.
     */
    protected void changeFilterInternal(Filters.Filter filter) {
        int id = filter == null ? Filters.NO_FILTER : filter.getId();
        if (id >= Filters.LK_1 && id <= Filters.LK_6) {
            _shades = new ShadesLeak();
            loadAnimTextures(filter);
        } else {
            Spline spline = splineFor(id);
            if (spline == null) {
                _shades = new ShadesNoFilter();
            } else {
                float saturation = (id >= Filters.BW_1 && id <= Filters.BW_8) ? 0f
                        : (id >= Filters.S_1 && id <= Filters.S_6) ? 0.35f : 1f;
                _shades = new ShadesCurve(_textures[UNIT_CURVE], spline, saturation);
            }
            _animTextures = new int[0];
        }
        if (_program != 0) {
            GLES20.glDeleteProgram(_program);
        }
        _program = createProgram(_shades.getVertexCode(), _shades.getShaderCode());
    }

    /**
     * Which curve preset each filter uses is not recorded anywhere; this table is a choice. Filters
     * whose names agree with a preset (C1, C2, C3, C5, C9) use it; the rest are spread over the
     * other presets. Monotone filters use their curve without colour, selective ones with little.
     */
    private static Spline splineFor(int id) {
        switch (id) {
            case Filters.C_1: case Filters.P_1: return new SplineC1();
            case Filters.C_2: case Filters.P_2: return new SplineC2();
            case Filters.C_3: case Filters.P_3: return new SplineC3();
            case Filters.C_5: case Filters.L_5: return new SplineC5();
            case Filters.C_9: case Filters.F_7: return new SplineC9();
            case Filters.C_4: return new SplineC5W();
            case Filters.C_6: case Filters.V_9: case Filters.F_6: return new SplineE8();
            case Filters.C_7: case Filters.L_3: return new SplineM3();
            case Filters.C_8: case Filters.L_4: return new SplineM4();
            case Filters.W_1: case Filters.BW_1: return new SplineA1();
            case Filters.W_2: case Filters.BW_2: return new SplineA2();
            case Filters.W_3: case Filters.BW_3: case Filters.L_6: return new SplineA3();
            case Filters.W_4: case Filters.BW_4: case Filters.L_7: return new SplineA4();
            case Filters.W_5: case Filters.BW_5: case Filters.L_8: return new SplineA5();
            case Filters.W_6: case Filters.L_1: case Filters.S_1: return new SplineH1();
            case Filters.W_7: case Filters.L_2: case Filters.S_2: return new SplineH2();
            case Filters.W_8: case Filters.BW_8: case Filters.F_5: case Filters.S_3: return new SplineT1();
            case Filters.N_1: case Filters.BW_6: case Filters.S_4: return new SplineM1();
            case Filters.N_2: case Filters.BW_7: case Filters.F_2: case Filters.S_5: return new SplineP4();
            case Filters.N_3: case Filters.V_7: case Filters.F_3: case Filters.S_6: return new SplineP6();
            case Filters.N_4: case Filters.V_8: case Filters.F_4: return new SplineP9();
            case Filters.N_5: case Filters.V_2: return new SplineSX70();
            case Filters.N_6: case Filters.V_3: return new SplineSX90C();
            case Filters.N_7: case Filters.V_4: return new SplinePolaChrome();
            case Filters.N_8: case Filters.V_5: return new SplineColorMeVintage();
            case Filters.N_9: case Filters.V_6: return new SplineLilyPastelInnocence();
            case Filters.V_1: case Filters.F_1: return new SplineFujiPro400H();
            default: return null;
        }
    }

    /**
     * The leak's animation images come from the downloaded pack; while it is missing a plain
     * placeholder stands in for each.
     */
    private void loadAnimTextures(Filters.Filter filter) {
        String[] paths = filter.getResPaths();
        File folder = Helper.getInternalFilterResFolder(_context, filter.getId());
        boolean downloaded = Helper.isFilterResDownloaded(folder, paths);
        _animTextures = new int[paths.length];
        GLES20.glGenTextures(paths.length, _animTextures, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + UNIT_ANIM);
        for (int i = 0; i < paths.length; i++) {
            Bitmap bitmap = downloaded
                    ? BitmapFactory.decodeFile(new File(folder, paths[i]).getAbsolutePath())
                    : BitmapFactory.decodeResource(_context.getResources(), R.drawable.leak_placeholder);
            loadBitmap(_animTextures[i], bitmap);
        }
    }

    private static int loadShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Shader did not compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static int createProgram(String vertexCode, String fragmentCode) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexCode));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode));
        GLES20.glLinkProgram(program);
        return program;
    }

    /** Latches the newest video frame and its transform. */
    protected void drawPreTransform() {
        videoTexture.updateTexImage();
        videoTexture.getTransformMatrix(_videoTextureTransform);
        if (_cropX != 1f || _cropY != 1f) {
            Matrix.translateM(_videoTextureTransform, 0, 0.5f, 0.5f, 0f);
            Matrix.scaleM(_videoTextureTransform, 0, _cropX, _cropY, 1f);
            Matrix.translateM(_videoTextureTransform, 0, -0.5f, -0.5f, 0f);
        }
    }

    /** Draws one frame of the video through the filter. */
    protected void drawTextures() {
        GLES20.glViewport(0, 0, _width, _height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(_program);

        bindTexture(UNIT_VIDEO, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textures[UNIT_VIDEO], "texture");
        bindTexture(UNIT_LOGO, GLES20.GL_TEXTURE_2D, _textures[UNIT_LOGO], "logoTexture");
        bindTexture(UNIT_BITMAP, GLES20.GL_TEXTURE_2D, _textures[UNIT_BITMAP], "bitmapTexture");
        boolean anim = _animTextures.length > 0;
        if (anim) {
            int image = (int) ((_frameNo / ANIM_FRAMES_PER_IMAGE) % _animTextures.length);
            bindTexture(UNIT_ANIM, GLES20.GL_TEXTURE_2D, _animTextures[image], "animTexture");
        }
        GLES20.glUniform1f(GLES20.glGetUniformLocation(_program, "logoEnabled"), _logoEnabled ? 1f : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(_program, "animEnabled"), anim ? 1f : 0f);

        setMatrix("textureTransform", _videoTextureTransform);
        setMatrix("logoTextureTransform", _identity);
        setMatrix("bitmapTextureTransform", _identity);
        setMatrix("animTextureTransform", _identity);
        setAttribute("vPosition", _vertexBuffer);
        setAttribute("vTexCoordinate", _textureBuffer);
        setAttribute("vLogoTexCoordinate", _textureBuffer);
        setAttribute("vBitmapTexCoordinate", _textureBuffer);
        setAttribute("vAnimTexCoordinate", _textureBuffer);

        _shades.draw(_program, _frameNo, _enhancement, _hasTextTexture && _textGenerator.hasText());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, ORDER.length, GLES20.GL_UNSIGNED_SHORT, _drawListBuffer);
        _frameNo++;
    }

    private void bindTexture(int unit, int target, int texture, String uniform) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(_program, uniform), unit);
    }

    private void setMatrix(String uniform, float[] matrix) {
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(_program, uniform), 1, false, matrix, 0);
    }

    private void setAttribute(String name, FloatBuffer buffer) {
        int handle = GLES20.glGetAttribLocation(_program, name);
        GLES20.glEnableVertexAttribArray(handle);
        GLES20.glVertexAttribPointer(handle, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }

    /** Frees the textures and the program; needs the GL context. */
    public void release() {
        if (videoTexture != null) {
            videoTexture.release();
        }
        GLES20.glDeleteTextures(_textures.length, _textures, 0);
        if (_animTextures.length > 0) {
            GLES20.glDeleteTextures(_animTextures.length, _animTextures, 0);
        }
        GLES20.glDeleteProgram(_program);
    }
}
