package no.syrorix.mobillett.utility.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An AnimationDrawable made from an animated GIF: every image of the GIF becomes one frame, drawn
 * over the frames before it as the GIF's disposal methods say, and shown for the GIF's delay. The
 * whole stream is decoded in the constructor and the animation repeats endlessly; call start() to
 * run it.
 */
public class GifAnimationDrawable extends AnimationDrawable {

    /**
     * Frames with no delay (0 or 1 hundredth of a second) are shown this long, as browsers do.
     */
    private static final int DEFAULT_FRAME_DURATION_MILLIS = 100;

    private static final int MAX_LZW_CODES = 4096;

    private byte[] data;
    private int position;

    /**
     * Reads the stream to its end without closing it; throws IOException when it is no GIF, is
     * cut short or holds no image.
     */
    public GifAnimationDrawable(InputStream inputStream) throws IOException {
        data = readAll(inputStream);
        decode();
        data = null;
    }

    private void decode() throws IOException {
        String signature = new String(data, 0, Math.min(6, data.length), "US-ASCII");
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new IOException("Not a GIF");
        }
        position = 6;

        int width = readShort();
        int height = readShort();
        int screenFlags = read();
        read(); // background colour index: disposed areas are cleared to transparent instead
        read(); // pixel aspect ratio
        int[] globalColorTable = (screenFlags & 0x80) != 0 ? readColorTable(screenFlags & 0x07) : null;

        // The screen every image is drawn onto; it starts transparent.
        int[] screen = new int[width * height];
        int[] savedScreen = null;

        // Settings from the latest Graphic Control Extension, which applies to the next image only.
        int disposal = 0;
        int delay = 0;
        int transparentIndex = -1;

        // The previous image's area and disposal, carried out before the next image is drawn.
        int previousDisposal = 0;
        int previousX = 0;
        int previousY = 0;
        int previousWidth = 0;
        int previousHeight = 0;

        while (true) {
            int block = read();
            if (block == 0x3B) { // trailer
                break;
            } else if (block == 0x21) { // extension
                int label = read();
                if (label == 0xF9) { // graphic control
                    int size = read();
                    int start = position;
                    int flags = read();
                    disposal = (flags >> 2) & 0x07;
                    delay = readShort();
                    int index = read();
                    transparentIndex = (flags & 0x01) != 0 ? index : -1;
                    position = start + size;
                }
                skipSubBlocks();
            } else if (block == 0x2C) { // image
                int x = readShort();
                int y = readShort();
                int imageWidth = readShort();
                int imageHeight = readShort();
                int imageFlags = read();
                int[] colorTable = (imageFlags & 0x80) != 0 ? readColorTable(imageFlags & 0x07) : globalColorTable;
                if (colorTable == null) {
                    throw new IOException("GIF image without a colour table");
                }
                boolean interlaced = (imageFlags & 0x40) != 0;
                int minCodeSize = read();
                byte[] pixels = new byte[imageWidth * imageHeight];
                int pixelCount = decodeLzw(readSubBlocks(), minCodeSize, pixels);

                if (previousDisposal == 2) {
                    clear(screen, width, height, previousX, previousY, previousWidth, previousHeight);
                } else if (previousDisposal == 3 && savedScreen != null) {
                    System.arraycopy(savedScreen, 0, screen, 0, screen.length);
                }
                if (disposal == 3) {
                    savedScreen = screen.clone();
                }

                int[] rows = interlaced ? interlacedRows(imageHeight) : null;
                for (int i = 0; i < pixelCount; i++) {
                    int index = pixels[i] & 0xFF;
                    if (index == transparentIndex || index >= colorTable.length) {
                        continue;
                    }
                    int row = i / imageWidth;
                    int screenX = x + i % imageWidth;
                    int screenY = y + (rows != null ? rows[row] : row);
                    if (screenX < width && screenY < height) {
                        screen[screenY * width + screenX] = colorTable[index];
                    }
                }

                Bitmap frame = Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
                addFrame(new BitmapDrawable(Resources.getSystem(), frame),
                        delay <= 1 ? DEFAULT_FRAME_DURATION_MILLIS : delay * 10);

                previousDisposal = disposal;
                previousX = x;
                previousY = y;
                previousWidth = imageWidth;
                previousHeight = imageHeight;
                disposal = 0;
                delay = 0;
                transparentIndex = -1;
            } else {
                throw new IOException("Unknown GIF block 0x" + Integer.toHexString(block));
            }
        }

        if (getNumberOfFrames() == 0) {
            throw new IOException("GIF without images");
        }
    }

    /**
     * Decodes LZW data into colour indices and returns how many pixels it gave; data that ends
     * early leaves the rest of the pixels undrawn.
     */
    private static int decodeLzw(byte[] input, int minCodeSize, byte[] pixels) throws IOException {
        if (minCodeSize < 1 || minCodeSize > 11) {
            throw new IOException("Bad LZW code size " + minCodeSize);
        }
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        short[] prefix = new short[MAX_LZW_CODES];
        byte[] suffix = new byte[MAX_LZW_CODES];
        byte[] stack = new byte[MAX_LZW_CODES + 1];
        for (int code = 0; code < clearCode; code++) {
            suffix[code] = (byte) code;
        }

        int codeSize = minCodeSize + 1;
        int nextCode = clearCode + 2;
        int oldCode = -1;
        int firstByte = 0;
        int bitBuffer = 0;
        int bitCount = 0;
        int inputIndex = 0;
        int pixelCount = 0;

        while (pixelCount < pixels.length) {
            while (bitCount < codeSize) {
                if (inputIndex >= input.length) {
                    return pixelCount;
                }
                bitBuffer |= (input[inputIndex++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            int code = bitBuffer & ((1 << codeSize) - 1);
            bitBuffer >>>= codeSize;
            bitCount -= codeSize;

            if (code == clearCode) {
                codeSize = minCodeSize + 1;
                nextCode = clearCode + 2;
                oldCode = -1;
                continue;
            }
            if (code == endCode) {
                break;
            }
            if (oldCode == -1) {
                if (code >= clearCode) {
                    break; // a first code must be a plain colour index
                }
                pixels[pixelCount++] = (byte) code;
                oldCode = code;
                firstByte = code;
                continue;
            }
            if (code > nextCode) {
                break; // corrupt data
            }

            int inCode = code;
            int top = 0;
            if (code == nextCode) {
                // The code being defined right now: the previous string plus its own first byte.
                stack[top++] = (byte) firstByte;
                code = oldCode;
            }
            while (code >= clearCode) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            firstByte = suffix[code] & 0xFF;
            stack[top++] = (byte) firstByte;

            if (nextCode < MAX_LZW_CODES) {
                prefix[nextCode] = (short) oldCode;
                suffix[nextCode] = (byte) firstByte;
                nextCode++;
                if (nextCode == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            oldCode = inCode;

            while (top > 0 && pixelCount < pixels.length) {
                pixels[pixelCount++] = stack[--top];
            }
        }
        return pixelCount;
    }

    /**
     * Maps the n-th stored row of an interlaced image to its row in the image: every 8th row from
     * 0, every 8th from 4, every 4th from 2, then every 2nd from 1.
     */
    private static int[] interlacedRows(int height) {
        int[] rows = new int[height];
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        int n = 0;
        for (int pass = 0; pass < 4; pass++) {
            for (int row = starts[pass]; row < height; row += steps[pass]) {
                rows[n++] = row;
            }
        }
        return rows;
    }

    private static void clear(int[] screen, int width, int height, int x, int y, int areaWidth, int areaHeight) {
        for (int row = y; row < Math.min(y + areaHeight, height); row++) {
            for (int column = x; column < Math.min(x + areaWidth, width); column++) {
                screen[row * width + column] = 0;
            }
        }
    }

    /**
     * A table of 2^(sizeBits + 1) RGB entries, returned as opaque ARGB colours.
     */
    private int[] readColorTable(int sizeBits) throws IOException {
        int[] table = new int[1 << (sizeBits + 1)];
        for (int i = 0; i < table.length; i++) {
            table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
        }
        return table;
    }

    private byte[] readSubBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = read()) != 0) {
            if (position + size > data.length) {
                throw new EOFException("GIF cut short");
            }
            out.write(data, position, size);
            position += size;
        }
        return out.toByteArray();
    }

    private void skipSubBlocks() throws IOException {
        int size;
        while ((size = read()) != 0) {
            position += size;
        }
    }

    private int readShort() throws IOException {
        return read() | (read() << 8);
    }

    private int read() throws IOException {
        if (position >= data.length) {
            throw new EOFException("GIF cut short");
        }
        return data[position++] & 0xFF;
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
