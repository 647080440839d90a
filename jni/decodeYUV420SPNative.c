/*
 * CameraSave.decodeYUV420SPNative: turns the camera's NV21 (YUV420SP) preview frame into opaque
 * ARGB pixels. The Y plane (width*height bytes) is followed by one interleaved V,U pair for each
 * 2x2 block of pixels.
 */
#include <jni.h>

static int clamp(int v)
{
	return v < 0 ? 0 : (v > 262143 ? 262143 : v);
}

JNIEXPORT void JNICALL Java_jp_co_belrivik_panocamfree_activity_CameraSave_decodeYUV420SPNative(
		JNIEnv *env, jobject thiz, jintArray rgb, jbyteArray yuv420sp, jint width, jint height)
{
	int frameSize = width * height;
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	jbyte *in = (*env)->GetByteArrayElements(env, yuv420sp, NULL);
	int j, i;

	for (j = 0; j < height; j++) {
		int uvp = frameSize + (j >> 1) * width;
		int u = 0, v = 0;
		for (i = 0; i < width; i++) {
			int yp = j * width + i;
			int y = (0xff & in[yp]) - 16;
			int y1192, r, g, b;
			if (y < 0)
				y = 0;
			if ((i & 1) == 0) {
				v = (0xff & in[uvp++]) - 128;
				u = (0xff & in[uvp++]) - 128;
			}
			y1192 = 1192 * y;
			r = clamp(y1192 + 1634 * v);
			g = clamp(y1192 - 833 * v - 400 * u);
			b = clamp(y1192 + 2066 * u);
			out[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
		}
	}
	(*env)->ReleaseByteArrayElements(env, yuv420sp, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}
