package app.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the image at uri, shrinks it so neither side exceeds 1920 pixels, and returns it as a JPEG
 * (quality 80) base64 data URL. Returns null when the image cannot be decoded.
 */
public final class ImageEncodeCoroutine extends d5.g_2 implements k5.p {
   public final CameraInterface cameraInterface;
   public final Uri uri;

   public ImageEncodeCoroutine(CameraInterface cameraInterface, Uri uri, b5.e_2 completion) {
      super(2, completion);
      this.cameraInterface = cameraInterface;
      this.uri = uri;
   }

   @Override
   public final b5.e_2 a(Object value, b5.e_2 completion) {
      return new ImageEncodeCoroutine(this.cameraInterface, this.uri, completion);
   }

   @Override
   public final Object c(Object result) {
      c5.a_2 suspended = c5.a_2.COROUTINE_SUSPENDED;
      b3.a_2.J0(result);

      InputStream stream;
      Bitmap bitmap;
      try {
         stream = this.cameraInterface.activity.getContentResolver().openInputStream(this.uri);
         bitmap = BitmapFactory.decodeStream(stream);
         if (stream != null) {
            stream.close();
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }

      // Also reached when openInputStream returned null, because decoding then produces no bitmap.
      if (bitmap == null) {
         FileLogger.INSTANCE.error("CameraInterface", "解码图片失败", null);
         return null;
      }

      FileLogger logger = FileLogger.INSTANCE;
      logger.debug("CameraInterface", "原始图片尺寸: " + bitmap.getWidth() + "x" + bitmap.getHeight());
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      // Downscale so that neither side exceeds 1920 pixels
      if (width > 1920 || height > 1920) {
         float maxSize = (float)1920;
         float originalWidth = (float)width;
         float originalHeight = (float)height;
         // One scale factor keeps the aspect ratio. For 4000x3000, scale = min(0.48, 0.64) = 0.48,
         // giving 1920x1440. The int cast truncates.
         float scale = Math.min(maxSize / originalWidth, maxSize / originalHeight);
         width = (int)(originalWidth * scale);
         height = (int)(originalHeight * scale);
         logger.debug("CameraInterface", "缩放后尺寸: " + width + "x" + height);
      }

      // The original is recycled only when a scaled copy replaced it.
      if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
         Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
         bitmap.recycle();
         bitmap = scaled;
      }

      y3.b_2.E(bitmap, "if (width != originalBit…map\n                    }");
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
      // Safe to recycle here because the compressed bytes are already in output.
      bitmap.recycle();
      byte[] bytes = output.toByteArray();
      logger.debug("CameraInterface", "压缩后图片大小: " + bytes.length / 1024 + "KB");
      // Flag 2 is Base64.NO_WRAP, so the data URL contains no line breaks.
      String encoded = Base64.encodeToString(bytes, 2);
      return a0.b_2.t("data:image/jpeg;base64,", encoded);
   }

   @Override
   public final Object e(Object scope, Object completion) {
      return ((ImageEncodeCoroutine)this.a((s5.s_2)scope, (b5.e_2)completion)).c(w4.k_2.a);
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
