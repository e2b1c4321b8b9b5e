/*
 * Stand-in for the operator's backend, for running and testing the app on this machine.
 * This file: the images it serves, made in code: icons and logos (PNG), a ticket's QR code (PNG)
 * and its security animation (animated GIF in the ticket's control colour).
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

final class Images {

    private Images() {
    }

    /**
     * A 64×64 icon for a name: a rounded square in a colour taken from the name, with a white dot.
     */
    static byte[] icon(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.75f));
        g.fillRoundRect(2, 2, 60, 60, 16, 16);
        g.setColor(Color.WHITE);
        g.fillOval(20, 20, 24, 24);
        g.dispose();
        return png(image);
    }

    /**
     * A QR code of the text, black on white.
     */
    static byte[] qrCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Map.of(EncodeHintType.MARGIN, 2));
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            return png(image);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * An endlessly looping GIF of eight frames: a white dot going round on the control colour.
     */
    static byte[] securityAnimation(String controlColor) {
        Color color = new Color(Integer.parseInt(controlColor, 16));
        IndexColorModel palette = new IndexColorModel(1, 2,
                new byte[]{(byte) color.getRed(), (byte) 255},
                new byte[]{(byte) color.getGreen(), (byte) 255},
                new byte[]{(byte) color.getBlue(), (byte) 255});
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            int frames = 8;
            for (int i = 0; i < frames; i++) {
                BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_BYTE_BINARY, palette);
                Graphics2D g = image.createGraphics();
                g.setColor(color);
                g.fillRect(0, 0, 96, 96);
                g.setColor(Color.WHITE);
                double angle = 2 * Math.PI * i / frames;
                int x = (int) Math.round(48 + 28 * Math.cos(angle)) - 10;
                int y = (int) Math.round(48 + 28 * Math.sin(angle)) - 10;
                g.fillOval(x, y, 20, 20);
                g.dispose();
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = node(root, "GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "12");
                control.setAttribute("transparentColorIndex", "0");
                IIOMetadataNode colors = node(root, "LocalColorTable");
                colors.setAttribute("sizeOfLocalColorTable", "2");
                colors.setAttribute("sortFlag", "FALSE");
                for (int index = 0; index < 2; index++) {
                    IIOMetadataNode entry = new IIOMetadataNode("ColorTableEntry");
                    entry.setAttribute("index", String.valueOf(index));
                    entry.setAttribute("red", String.valueOf(palette.getRed(index)));
                    entry.setAttribute("green", String.valueOf(palette.getGreen(index)));
                    entry.setAttribute("blue", String.valueOf(palette.getBlue(index)));
                    colors.appendChild(entry);
                }
                if (i == 0) {
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    loop.setUserObject(new byte[]{1, 0, 0});
                    node(root, "ApplicationExtensions").appendChild(loop);
                }
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    private static IIOMetadataNode node(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) root.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
