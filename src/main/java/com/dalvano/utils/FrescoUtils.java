/*
 * Points a SimpleDraweeView at an image through Fresco, with a hint for the decode size. Both
 * methods build an ImageRequest with ResizeOptions, so the pipeline downsamples large images
 * toward the given size. They then build a controller that takes the view's current controller as
 * its old one, which lets Fresco reuse it instead of allocating a new one.
 */
package com.dalvano.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtils {
    /**
     * Width and height are the target decode size in pixels; the view's own size is not changed.
     */
    public static void setResizeController(SimpleDraweeView drawee, Uri uri, int width, int height) {
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();

        PipelineDraweeControllerBuilder controllerBuilder =
                Fresco.newDraweeControllerBuilder()
                        .setOldController(drawee.getController());
        DraweeController controller = controllerBuilder
                .setImageRequest(request)
                .build();
        drawee.setController(controller);
    }

    /**
     * Square variant that takes a string; a null string leaves the view and its current image
     * untouched.
     */
    public static void setResizeController(SimpleDraweeView drawee, String uriStr, int targetSize) {
        if(uriStr != null) {
            Uri uri = Uri.parse(uriStr);

            ImageRequest request =
                    ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(targetSize, targetSize))
                            .build();

            PipelineDraweeControllerBuilder controllerBuilder =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(drawee.getController());
            DraweeController controller = controllerBuilder
                    .setImageRequest(request)
                    .build();
            drawee.setController(controller);
        }
    }
}
