/*
 * Holds the latest planar YUV frame and draws it with OpenGL ES 2.0: SetYUV stores it under the
 * object's lock, and each onDrawFrame uploads the three planes as textures that the fragment
 * shader turns into RGB. Touch calls change the shared scale and pixel offset, which drawQuad
 * turns into quad corners. onSurfaceCreated must run before drawing, and onSurfaceChanged gives
 * the view size that offsets are measured against.
 */
package com.example.yeelens.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.example.yeelens.other.BitMapUtils;
import com.example.yeelens.other.DecodeBitmapUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the last I420 frame that SetYUV gave, one luminance texture a plane, moved by
 * AddCenterOffset and scaled by AddScale; in 3D mode the picture is shown twice side by side.
 */
public class OpenGLRender implements GLSurfaceView.Renderer {
	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  vTexCoord = aTexCoord;\n" +
			"}\n";
	/**
	 * The U and V textures are half size in each axis, so the shared coordinate makes one chroma
	 * texel cover a 2 by 2 block of pixels.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTexCoord;\n" +
			"uniform sampler2D tY;\n" +
			"uniform sampler2D tU;\n" +
			"uniform sampler2D tV;\n" +
			"void main() {\n" +
			"  float y = 1.164 * (texture2D(tY, vTexCoord).r - 0.0625);\n" +
			"  float u = texture2D(tU, vTexCoord).r - 0.5;\n" +
			"  float v = texture2D(tV, vTexCoord).r - 0.5;\n" +
			"  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
			"}\n";
	/**
	 * Pairs with vertices ordered bottom-left, bottom-right, top-left, top-right: the bottom
	 * corners take t = 1, the last uploaded row, so the frame's first row is drawn at the top.
	 */
	private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

	private final Context m_context;

	/**
	 * Null until the first SetYUV, which onDrawFrame treats as nothing to draw; shared with the
	 * save methods under the lock.
	 */
	byte[] m_yuv;
	int m_nWidth;
	private int m_nHeight;

	boolean m_b3Dmode = false;
	float m_fScale = 1f;
	float m_fOffsetX = 0f;
	float m_fOffsetY = 0f;
	private int m_nViewWidth = 1;
	private int m_nViewHeight = 1;

	public boolean isShortBmp = false;

	private int m_program;
	private final int[] m_textures = new int[3];
	private final FloatBuffer m_texBuffer = floatBuffer(TEX_COORDS);

	public OpenGLRender(int nIndex, Context context, int nRGBOffset) {
		m_context = context;
	}

	/**
	 * Keeps the caller's array, not a copy, so refilling it later changes what the next draw or
	 * save shows.
	 */
	public synchronized void SetYUV(byte[] yuv, int nWidth, int nHeight) {
		m_yuv = yuv;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}

	public void set3Dmode(boolean b) {
		m_b3Dmode = b;
	}

	/**
	 * Moves the picture by the given pixels.
	 */
	public void AddCenterOffset(int offsetX, int offsetY) {
		m_fOffsetX += offsetX;
		m_fOffsetY += offsetY;
	}

	/**
	 * Scales the picture by the factor, keeping the point under the fingers in place.
	 */
	public void AddScale(float scaleFactor, PointF originPoint) {
		// Measures the touch point from the view centre, the origin of the offset, then scales the
		// offset about it. Example: view 1000 by 800, touch (700, 400) gives (200, 0); offset 0
		// and factor 2 give 200 + (0 − 200)·2 = −200, so the picture point once 200 px right of
		// centre, drawn at 400 after doubling, is pulled back to 200.
		float fPointX = originPoint.x - m_nViewWidth / 2f;
		float fPointY = originPoint.y - m_nViewHeight / 2f;
		m_fOffsetX = fPointX + (m_fOffsetX - fPointX) * scaleFactor;
		m_fOffsetY = fPointY + (m_fOffsetY - fPointY) * scaleFactor;
		m_fScale *= scaleFactor;
	}

	/**
	 * Saves the frame on screen as external storage + fileName + bitName + type.
	 */
	public synchronized void imageShort(String fileName, String bitName, String type) {
		DecodeBitmapUtils.imageShort(m_yuv, m_nWidth, m_nHeight, fileName, bitName, type);
	}

	/**
	 * The frame on screen as a bitmap, or null before the first frame.
	 */
	public synchronized Bitmap getBitmap() {
		return m_yuv == null ? null : BitMapUtils.createMyBitmap(m_yuv, m_nWidth, m_nHeight);
	}

	/**
	 * Saves the frame on screen as the device's last picture.
	 */
	public synchronized void saveImg(String uuid) {
		DecodeBitmapUtils.saveImg(m_context, uuid, m_yuv, m_nWidth, m_nHeight);
	}

	/**
	 * Saves the frame on screen as shot number num; isShortBmp tells whether there was one.
	 */
	public synchronized void imageShortNum(int num) {
		isShortBmp = m_yuv != null;
		imageShort("/AuviLink/", String.valueOf(num), ".jpg");
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		m_program = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(m_program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(m_program);
		GLES20.glGenTextures(3, m_textures, 0);
		for (int texture : m_textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		// Rows are packed byte by byte; with the default 4-byte alignment a chroma row of 6 bytes,
		// as in a 12-wide frame, would be read with the wrong stride.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		m_nViewWidth = width;
		m_nViewHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Locked so SetYUV cannot swap the array or size halfway through the upload; clearing
		// first leaves the view black until a frame exists.
		synchronized (this) {
			if (m_yuv == null) {
				return;
			}
			GLES20.glUseProgram(m_program);
			// Y takes width·height bytes, then U and V a quarter each. For 16 by 12: Y at 0 (192
			// bytes), U at 192 and V at 240 (48 bytes each), 288 in all.
			int nYSize = m_nWidth * m_nHeight;
			upload(0, "tY", 0, m_nWidth, m_nHeight);
			upload(1, "tU", nYSize, m_nWidth / 2, m_nHeight / 2);
			upload(2, "tV", nYSize + nYSize / 4, m_nWidth / 2, m_nHeight / 2);
		}
		if (m_b3Dmode) {
			int nHalf = m_nViewWidth / 2;
			drawQuad(0, nHalf);
			drawQuad(nHalf, nHalf);
		} else {
			drawQuad(0, m_nViewWidth);
		}
	}

	private void upload(int nUnit, String name, int nStart, int width, int height) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + nUnit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_textures[nUnit]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(m_yuv, nStart, width * height));
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_program, name), nUnit);
	}

	/**
	 * Draws the picture in a viewport of the given width, its size and centre taken from the scale
	 * and the offset in pixels.
	 */
	private void drawQuad(int nLeft, int nWidth) {
		GLES20.glViewport(nLeft, 0, nWidth, m_nViewHeight);
		// Converts pixels to normalized coordinates, where 2 spans the view: an X offset of 100 on
		// a 1000-wide view moves the quad by 0.2; Y is negated because screen Y grows downward and
		// GL Y upward.
		float x = 2f * m_fOffsetX / m_nViewWidth;
		float y = -2f * m_fOffsetY / m_nViewHeight;
		// At scale 1 and no offset the corners are ±1, filling the viewport; scale 2 makes them
		// ±2, so the picture doubles and its edges fall outside.
		float[] vertices = {
				x - m_fScale, y - m_fScale, x + m_fScale, y - m_fScale,
				x - m_fScale, y + m_fScale, x + m_fScale, y + m_fScale};
		int position = GLES20.glGetAttribLocation(m_program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(m_program, "aTexCoord");
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(vertices));
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, m_texBuffer);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinds to 0 after put so GL reads the values from the first one.
		buffer.put(values).position(0);
		return buffer;
	}
}
