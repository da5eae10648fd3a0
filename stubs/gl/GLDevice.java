// Stand-in for the device's GPU: GPUImage's GL and EGL calls go to the machine's Mesa through LWJGL.
package gl;

import static org.lwjgl.egl.EGL14.*;
import static org.lwjgl.opengles.GLES20.*;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.opengles.GLES;
import org.lwjgl.opengles.GLES20;
import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

public class GLDevice {
	@Implements(android.opengl.GLES20.class)
	public static class ShadowGLES20 {
		@Implementation protected static void glActiveTexture(int t) { GLES20.glActiveTexture(t); }
		@Implementation protected static void glAttachShader(int p, int s) { GLES20.glAttachShader(p, s); }
		@Implementation protected static void glBindFramebuffer(int t, int f) { GLES20.glBindFramebuffer(t, f); }
		@Implementation protected static void glBindTexture(int t, int x) { GLES20.glBindTexture(t, x); }
		@Implementation protected static void glClear(int m) { GLES20.glClear(m); }
		@Implementation protected static void glClearColor(float r, float g, float b, float a) { GLES20.glClearColor(r, g, b, a); }
		@Implementation protected static void glCompileShader(int s) { GLES20.glCompileShader(s); }
		@Implementation protected static int glCreateProgram() { return GLES20.glCreateProgram(); }
		@Implementation protected static int glCreateShader(int t) { return GLES20.glCreateShader(t); }
		@Implementation protected static void glDeleteProgram(int p) { GLES20.glDeleteProgram(p); }
		@Implementation protected static void glDeleteShader(int s) { GLES20.glDeleteShader(s); }
		@Implementation protected static void glDisable(int c) { GLES20.glDisable(c); }
		@Implementation protected static void glDisableVertexAttribArray(int i) { GLES20.glDisableVertexAttribArray(i); }
		@Implementation protected static void glDrawArrays(int m, int f, int c) { GLES20.glDrawArrays(m, f, c); }
		@Implementation protected static void glEnableVertexAttribArray(int i) { GLES20.glEnableVertexAttribArray(i); }
		@Implementation protected static void glFramebufferTexture2D(int t, int a, int tt, int x, int l) { GLES20.glFramebufferTexture2D(t, a, tt, x, l); }
		@Implementation protected static int glGetAttribLocation(int p, String n) { return GLES20.glGetAttribLocation(p, n); }
		@Implementation protected static int glGetUniformLocation(int p, String n) { return GLES20.glGetUniformLocation(p, n); }
		@Implementation protected static void glLinkProgram(int p) { GLES20.glLinkProgram(p); }
		@Implementation protected static void glShaderSource(int s, String src) { GLES20.glShaderSource(s, src); }
		@Implementation protected static void glTexParameterf(int t, int n, float v) { GLES20.glTexParameterf(t, n, v); }
		@Implementation protected static void glUniform1f(int l, float v) { GLES20.glUniform1f(l, v); }
		@Implementation protected static void glUniform1i(int l, int v) { GLES20.glUniform1i(l, v); }
		@Implementation protected static void glUseProgram(int p) { GLES20.glUseProgram(p); }
		@Implementation protected static void glViewport(int x, int y, int w, int h) { GLES20.glViewport(x, y, w, h); }
		@Implementation protected static void glGetProgramiv(int p, int n, int[] a, int o) { a[o] = GLES20.glGetProgrami(p, n); }
		@Implementation protected static void glGetShaderiv(int s, int n, int[] a, int o) { a[o] = GLES20.glGetShaderi(s, n); }
		@Implementation protected static void glGenTextures(int n, int[] a, int o) { for (int i = 0; i < n; i++) a[o + i] = GLES20.glGenTextures(); }
		@Implementation protected static void glGenFramebuffers(int n, int[] a, int o) { for (int i = 0; i < n; i++) a[o + i] = GLES20.glGenFramebuffers(); }
		@Implementation protected static void glDeleteTextures(int n, int[] a, int o) { GLES20.glDeleteTextures(Arrays.copyOfRange(a, o, o + n)); }
		@Implementation protected static void glDeleteFramebuffers(int n, int[] a, int o) { GLES20.glDeleteFramebuffers(Arrays.copyOfRange(a, o, o + n)); }

		@Implementation protected static void glTexImage2D(int t, int l, int i, int w, int h, int b, int f, int y, Buffer p) { GLES20.nglTexImage2D(t, l, i, w, h, b, f, y, p == null ? 0 : MemoryUtil.memAddress(p)); }
		@Implementation protected static void glVertexAttribPointer(int i, int s, int t, boolean n, int d, Buffer p) { GLES20.nglVertexAttribPointer(i, s, t, n, d, MemoryUtil.memAddress(p)); }
	}

	@Implements(ActivityManager.class)
	public static class ShadowDevice extends ShadowActivityManager {
		@Implementation
		protected ConfigurationInfo getDeviceConfigurationInfo() {
			ConfigurationInfo info = new ConfigurationInfo();
			// Always reports OpenGL ES 2.0, where Android's ActivityManager reports the device's
			// own GL ES version.
			info.reqGlEsVersion = 0x20000;
			return info;
		}
	}

	@Implements(PixelBuffer.class)
	public static class ShadowPixelBuffer {
		@RealObject private PixelBuffer real;
		private long display, surface, context;

		@Implementation
		protected void __constructor__(int width, int height) {
			// Sets only width, height and mThreadOwner on the real PixelBuffer; its EGL10 and GL10
			// fields stay unset, and the display, surface and context live in this shadow instead.
			ReflectionHelpers.setField(real, "width", width);
			ReflectionHelpers.setField(real, "height", height);
			ReflectionHelpers.setField(real, "mThreadOwner", Thread.currentThread().getName());
			// EGL_PLATFORM_SURFACELESS_MESA, EGL_DEFAULT_DISPLAY, no attributes
			display = JNI.callPPP(0x31DD, 0L, 0L, EGL.getCapabilities().eglGetPlatformDisplayEXT);
			eglInitialize(display, new int[1], new int[1]);
			PointerBuffer config = PointerBuffer.allocateDirect(1);
			eglChooseConfig(display, new int[] {EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL_ALPHA_SIZE, 8, EGL_NONE}, config, new int[1]);
			context = eglCreateContext(display, config.get(0), EGL_NO_CONTEXT, new int[] {EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE});
			surface = eglCreatePbufferSurface(display, config.get(0), new int[] {EGL_WIDTH, width, EGL_HEIGHT, height, EGL_NONE});
			eglMakeCurrent(display, surface, surface, context);
			GLES.createCapabilities();
		}

		@Implementation
		protected void destroy() {
			GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(real, "renderer");
			// Passes null where the real destroy hands the renderer its GL10 object.
			renderer.onDrawFrame(null);
			renderer.onDrawFrame(null);
			eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
			eglDestroySurface(display, surface);
			eglDestroyContext(display, context);
			eglTerminate(display);
		}
	}

	// ARGB ints and little-endian ints of RGBA bytes differ by red and blue swapped
	static int[] swapRedBlue(int[] pixels) {
		for (int i = 0; i < pixels.length; i++) pixels[i] = pixels[i] & 0xFF00FF00 | (pixels[i] & 0xFF) << 16 | pixels[i] >> 16 & 0xFF;
		return pixels;
	}

	@Implements(GLUtils.class)
	public static class ShadowGLUtils {
		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			// Always uploads RGBA unsigned bytes, where Android's GLUtils.texImage2D takes the
			// format and type from the bitmap's config.
			glTexImage2D(target, level, GL_RGBA, w, h, border, GL_RGBA, GL_UNSIGNED_BYTE, swapRedBlue(pixels));
		}
	}

	@Implements(GPUImageNativeLibrary.class)
	public static class ShadowNativeLibrary {
		@Implementation
		protected static void adjustBitmap(Bitmap bitmap) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
			// GL gives the bottom row first
			bitmap.setPixels(swapRedBlue(pixels), (h - 1) * w, -w, 0, 0, w, h);
		}
	}
}
