// Stand-in for the game's NativeImageBackedTexture (class_1043): a texture over an image. No GPU here,
// so closing it closes the image and prints a line saying which texture was released.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 implements AutoCloseable {
    private final Supplier<String> name;
    private final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name;
        this.image = image;
    }

    @Override
    public void close() {
        image.close();
        System.out.println("closed texture " + name.get());
    }
}
