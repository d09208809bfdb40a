// Stand-in for the game's TextRenderer (class_327): no glyphs; the draw context prints text instead.
package net.minecraft;

public class class_327 {
}
