/*
 * Holds raw GIF bytes and builds an animated drawable from them on first request.
 */
package no.syrorix.mobillett.model;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import no.syrorix.mobillett.utility.gif.GifAnimationDrawable;

public class Gif {

    private byte[] bytes;
    private GifAnimationDrawable animationDrawable;

    public Gif(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * The drawable is created once and cached, so later calls return the same instance. An
     * IOException while decoding surfaces as FileNotFoundException and leaves the cache empty, so
     * the next call tries again.
     */
    public GifAnimationDrawable getAnimationDrawable() throws FileNotFoundException {
        if (animationDrawable == null) {
            try {
                animationDrawable = new GifAnimationDrawable(new ByteArrayInputStream(getBytes()));
            } catch (IOException e) {
                throw new FileNotFoundException("Gif not found");
            }
        }
        return animationDrawable;
    }
}
