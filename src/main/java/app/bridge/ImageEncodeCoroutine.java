/*
 * Reads an image from a content Uri, shrinks it so neither side exceeds 1920 pixels, and
 * re-encodes it as JPEG at quality 80. It returns the result as a base64 data URL string. invoke
 * builds a fresh instance through create and returns invokeSuspend's value directly, and the body
 * never suspends. A stream or decode exception is rethrown with its original type. A stream that
 * yields no decodable image returns null after an error log.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class ImageEncodeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CameraInterface cameraInterface;
   public final Uri uri;

   public ImageEncodeCoroutine(CameraInterface cameraInterface, Uri uri, Continuation completion) {
      super(2, completion);
      this.cameraInterface = cameraInterface;
      this.uri = uri;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ImageEncodeCoroutine(this.cameraInterface, this.uri, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);

      InputStream stream;
      Bitmap bitmap;
      try {
         // openInputStream may return null, and decodeStream then returns null too, so a missing
         // stream ends in the null-bitmap branch below rather than an exception.
         stream = this.cameraInterface.activity.getContentResolver().openInputStream(this.uri);
         bitmap = BitmapFactory.decodeStream(stream);
         if (stream != null) {
            stream.close();
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }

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
         // Taking the smaller ratio keeps the aspect ratio and brings the longer side down to
         // 1920. Example: 3840x2160 gives min(0.5, 0.889) = 0.5, so the result is 1920x1080.
         float scale = Math.min(maxSize / originalWidth, maxSize / originalHeight);
         // The int cast truncates, so a side can end one pixel below the exact product.
         width = (int)(originalWidth * scale);
         height = (int)(originalHeight * scale);
         logger.debug("CameraInterface", "缩放后尺寸: " + width + "x" + height);
      }

      // The bitmap is rescaled only when a dimension changed. An image already within 1920x1920 is
      // compressed as decoded.
      if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
         Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
         // The source is no longer needed once the scaled copy exists. From here on only bitmap,
         // now the scaled copy, is used.
         bitmap.recycle();
         bitmap = scaled;
      }

      Intrinsics.checkNotNullExpressionValue(bitmap, "if (width != originalBit…map\n                    }");
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
      // The pixels are freed right after compression. Only the JPEG bytes in output are used from
      // here on.
      bitmap.recycle();
      byte[] bytes = output.toByteArray();
      // Integer division: 1500 bytes logs as 1KB, and anything under 1024 bytes logs as 0KB.
      logger.debug("CameraInterface", "压缩后图片大小: " + bytes.length / 1024 + "KB");
      // Base64.NO_WRAP keeps line breaks out of the data URL.
      String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
      return "data:image/jpeg;base64," + encoded;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // The caller receives the data URL string, or null when decoding failed.
      return ((ImageEncodeCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the original exception escapes unchanged. The
      // RuntimeException return type only lets the call site write throw, which makes the compiler
      // treat bitmap as assigned afterwards.
      throw (T) thrown;
   }
}
