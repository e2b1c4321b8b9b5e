package no.syrorix.mobillett.utility.gif;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifAnimationDrawableTest {

    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    private static final int GREEN = 0xFF00FF00;

    @Test
    public void decodesEveryFrameWithItsDelay() throws IOException {
        BufferedImage first = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_INDEXED);
        BufferedImage second = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_INDEXED);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                first.setRGB(x, y, x < 8 ? RED : BLUE);
                second.setRGB(x, y, GREEN);
            }
        }
        byte[] gif = writeGif(new BufferedImage[]{first, second}, new int[]{20, 50});

        GifAnimationDrawable drawable = new GifAnimationDrawable(new ByteArrayInputStream(gif));

        assertEquals(2, drawable.getNumberOfFrames());
        assertEquals(200, drawable.getDuration(0));
        assertEquals(500, drawable.getDuration(1));
        Bitmap firstFrame = ((BitmapDrawable) drawable.getFrame(0)).getBitmap();
        assertEquals(16, firstFrame.getWidth());
        assertEquals(RED, firstFrame.getPixel(0, 7));
        assertEquals(BLUE, firstFrame.getPixel(15, 7));
        assertEquals(GREEN, ((BitmapDrawable) drawable.getFrame(1)).getBitmap().getPixel(8, 4));
    }

    /**
     * An animated GIF from the JDK's writer; delays are in hundredths of a second.
     */
    private static byte[] writeGif(BufferedImage[] frames, int[] delays) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames.length; i++) {
                IIOMetadata metadata = writer.getDefaultImageMetadata(
                        ImageTypeSpecifier.createFromRenderedImage(frames[i]), null);
                String format = metadata.getNativeMetadataFormatName();
                Node root = metadata.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", Integer.toString(delays[i]));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frames[i], null, metadata), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();
        return bytes.toByteArray();
    }
}
