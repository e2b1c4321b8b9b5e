package no.syrorix.mobillett.utility.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * An AnimationDrawable made from an animated GIF, decoded by Glide's GIF decoder: every image of
 * the GIF becomes one frame, shown for the GIF's delay. The whole stream is decoded (and closed) in
 * the constructor, which throws IOException when it holds no image; call start() to run it.
 */
public class GifAnimationDrawable extends AnimationDrawable {

    public GifAnimationDrawable(InputStream inputStream) throws IOException {
        // Nothing is pooled: each obtain allocates a new bitmap or array and each release leaves
        // it to the garbage collector, because every frame bitmap is kept as a drawable.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
        // Decoding happens here; when the stream holds no image, getFrameCount() is 0 and the loop
        // below adds nothing.
        decoder.read(inputStream, 0);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance() comes first because the decoder starts before frame 0; each call moves to
            // the frame that getNextFrame() and getNextDelay() then read.
            decoder.advance();
            // System resources need no context, and density scaling follows the system display
            // metrics.
            addFrame(new BitmapDrawable(Resources.getSystem(), decoder.getNextFrame()), decoder.getNextDelay());
        }
        // Zero frames raises an exception rather than producing a drawable with nothing to show.
        if (getNumberOfFrames() == 0) {
            throw new IOException("GIF without images");
        }
    }
}
