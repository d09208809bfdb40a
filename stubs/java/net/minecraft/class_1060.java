// Stand-in for the game's TextureManager (class_1060): textures by identifier, registered ones first,
// else the image at assets/<namespace>/<path> on the class path, loaded on first use.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1043> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        textures.put(id, texture);
    }

    public void method_4615(class_2960 id) {
        class_1043 texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /** The texture for this identifier, or null when there is none. */
    class_1043 find(class_2960 id) {
        return textures.computeIfAbsent(id, key -> {
            String resource = "assets/" + key.namespace() + "/" + key.path();
            try (InputStream stream = class_1060.class.getClassLoader().getResourceAsStream(resource)) {
                return stream == null ? null : new class_1043(key::toString, class_1011.method_4309(stream));
            } catch (IOException exception) {
                return null;
            }
        });
    }
}
