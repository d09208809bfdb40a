// Stand-in for the Fabric Loader API's EnvType: the side a class belongs to.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
